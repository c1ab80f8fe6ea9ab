package com.taotao.mobilesafe.opti.powerctl.base.ui.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.powersave.R;

import java.util.ArrayList;

import unnamed.DownloadManagerAdapter;
import unnamed.DownloadStatusHelper;
import unnamed.DownloadTask;
import unnamed.DownloadTaskManager;

/**
 * Download manager: the running and paused tasks first, then the history (finished downloads),
 * kept up to date from DownloadTaskManager's listeners. "Clear history" removes every finished
 * task, with its file when the dialog's box is ticked.
 */
public class DownloadManagerActivity extends BaseActivity implements DownloadTaskManager.TaskListener {
    private final ArrayList<DownloadTask> items = new ArrayList<DownloadTask>();
    private final ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
    private final ArrayList<DownloadTask> historyList = new ArrayList<DownloadTask>();
    private DownloadManagerAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.download_manager_title_bar);
        titleBar.setTitle(getString(R.string.download_manager_title));
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.download_manager_empty);
        ListView listView = (ListView) findViewById(R.id.download_manager_list);
        adapter = new DownloadManagerAdapter(this, items, taskList, historyList);
        adapter.setListener(new DownloadManagerAdapter.DownloadDeleteListener() {
            @Override
            public void onConfirm(boolean isDeleteFile) {
                for (DownloadTask task : new ArrayList<DownloadTask>(historyList)) {
                    DownloadTaskManager.removeTask(task.getUrl(), isDeleteFile);
                }
                reload();
            }
        });
        listView.setAdapter(adapter);
        DownloadTaskManager.addListener(this);
        reload();
    }

    @Override
    protected void onDestroy() {
        DownloadTaskManager.removeListener(this);
        super.onDestroy();
    }

    private void reload() {
        taskList.clear();
        historyList.clear();
        for (DownloadTask task : DownloadTaskManager.getSortedTasks()) {
            if (DownloadStatusHelper.isSuccessCode(task.getStatusCode())) {
                historyList.add(task);
            } else {
                taskList.add(task);
            }
        }
        items.clear();
        items.addAll(taskList);
        items.addAll(historyList);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChanged() {
        reload();
    }

    /**
     * Every state change of a task redraws the list; the screen keeps listening until it closes.
     */
    @Override
    public boolean shouldRemove(DownloadTask task, boolean keepAlive) {
        if (!isFinishing()) {
            reload();
        }
        return false;
    }
}
