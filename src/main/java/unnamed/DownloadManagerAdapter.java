/*
 * Lists download tasks and history in one list, with header labels at section starts, an operator
 * bar for at most one selected row, and per-row install or download state. getView inflates or
 * reuses a row, wires its click handlers, then calls bindTask on the row's task_content area, so
 * the getters below search only within it. Selection lives in selectedIds and is redrawn through
 * notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.base.ui.tool.AnimatingProgressBar;
import com.taotao.powersave.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadManagerAdapter extends BaseDownloadAdapter {

    public interface DownloadDeleteListener{
        public void onConfirm(boolean isDeleteFile);
    }

    /**
     * When set, the clear button on the history header asks to delete all and forwards the answer
     * here. When null, that button deletes only its row's task.
     */
    DownloadDeleteListener listener;

    ArrayList<DownloadTask> historyList = new ArrayList<DownloadTask>();

    ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();

    /**
     * Rows come from items by position, while the sizes of taskList and historyList decide only
     * where headers go. Headers line up only if items holds the task entries first and then the
     * history entries.
     */
    ArrayList<DownloadTask> items = null;

    public DownloadManagerAdapter(Activity activity,ArrayList<DownloadTask> items,ArrayList<DownloadTask> taskList,ArrayList<DownloadTask> historyList) {
        this.activity = activity;
        this.items = items;
        this.taskList = taskList;
        this.historyList = historyList;
    }

    public void setListener(DownloadDeleteListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null items list shows an empty list.
        return items == null ? 0 : items.size();
    }

    /**
     * getItem returns the position itself and getItemId always returns 0; rows are read from items
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Used as a set of task urls. A row click clears it before adding, so it holds at most one
     * entry.
     */
    HashMap<String,String>selectedIds = new HashMap<String,String>();

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in a ViewHolder stored as the row's
        // tag, which recycled rows reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_manager_item, null);
            holder = new ViewHolder();
            holder.classificationText = (TextView)convertView.findViewById(R.id.task_classification);
            holder.clearButton = (Button)convertView.findViewById(R.id.task_clear_history);
            holder.icon = (ImageView)convertView.findViewById(R.id.task_icon);
            holder.nameText = (TextView)convertView.findViewById(R.id.task_name);
            holder.sizeText = (TextView)convertView.findViewById(R.id.task_size);
            holder.itemButton = (Button)convertView.findViewById(R.id.item_btn);
            holder.showLayout = (LinearLayout)convertView.findViewById(R.id.download_show);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.download_progress);
            holder.downloadedSizeText = (TextView)convertView.findViewById(R.id.download_size);
            holder.totalSizeText = (TextView)convertView.findViewById(R.id.download_total_size);
            holder.percentText = (TextView)convertView.findViewById(R.id.download_percent);
            holder.statusText = (TextView)convertView.findViewById(R.id.download_status_or_speed);
            holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.task_content);
            holder.operatorLayout = (RelativeLayout)convertView.findViewById(R.id.task_operator);
            holder.deleteButton = (ImageView)convertView.findViewById(R.id.task_delete);
            holder.itemContainer = convertView.findViewById(R.id.item_container);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder)convertView.getTag();

        }

        final DownloadTask task = items.get(position);
        // Selection is reapplied on every bind because a recycled row may still show another
        // task's expanded bar.
        if(selectedIds.containsKey(task.getUrl())){
            holder.operatorLayout.setVisibility(View.VISIBLE);
            holder.itemContainer.setSelected(true);
        }else{
            holder.operatorLayout.setVisibility(View.GONE);
            holder.itemContainer.setSelected(false);
        }

        // Listeners are reset on every bind so they capture this position's task rather than the
        // one a recycled row showed before.
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDeleteTaskDialog(activity, task, listener);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row delete icon removes the task and its file without asking.
                DownloadTaskManager.removeTask(task.getUrl(), true);
            }
        });

        final ViewHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a row first clears any other selection. notifyDataSetChanged then
                // rebinds the visible rows so a previously expanded row collapses. Clicking an
                // open row collapses it.
                if(clickHolder.operatorLayout.getVisibility() == View.GONE) {
                    selectedIds.clear();
                    selectedIds.put(task.getUrl(), task.getUrl());
                    clickHolder.operatorLayout.setVisibility(View.VISIBLE);
                    clickHolder.itemContainer.setSelected(true);
                    notifyDataSetChanged();
                }else{
                    selectedIds.remove(task.getUrl());
                    clickHolder.operatorLayout.setVisibility(View.GONE);
                    clickHolder.itemContainer.setSelected(false);
                    notifyDataSetChanged();
                }
            }
        });

        if(selectedIds.containsKey(task.getUrl())){
            holder.operatorLayout.setVisibility(View.VISIBLE);
        }else{
            holder.operatorLayout.setVisibility(View.GONE);
        }

        // The header text is set only at position 0 and, when both lists are non-empty, at
        // position taskList.size(), which is the first history row. The clear button appears only
        // on the history header; other rows hide both.
        holder.classificationText.setVisibility(View.GONE);
        holder.clearButton.setVisibility(View.GONE);
        if (taskList.size() > 0 && historyList.size() == 0) {//全部下载任务，没有下载历史
            if (position == 0) {
                holder.classificationText.setVisibility(View.VISIBLE);
                holder.classificationText.setText(activity.getString(R.string.download_task,
                        taskList.size()));
                holder.clearButton.setVisibility(View.GONE);
            }
        } else if (taskList.size() == 0 && historyList.size() > 0) {//没有下载任务，全部是下载历史
            if (position == 0) {
                holder.classificationText.setVisibility(View.VISIBLE);
                holder.classificationText.setText(activity.getString(R.string.download_history,
                        historyList.size()));
                holder.clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (position == 0) {
                holder.classificationText.setVisibility(View.VISIBLE);
                holder.classificationText.setText(activity.getString(R.string.download_task,
                        taskList.size()));
                holder.clearButton.setVisibility(View.GONE);
            } else if (position == taskList.size()) {
                holder.classificationText.setVisibility(View.VISIBLE);
                holder.classificationText.setText(activity.getString(R.string.download_history,
                        historyList.size()));
                holder.clearButton.setVisibility(View.VISIBLE);
            }
        }
        holder.nameText.setText(task.getName());
        if(!TextUtils.isEmpty(task.getIconPath())){
            ImageLoader.with(activity).load(task.getIconPath()).placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(holder.icon);
        }else{
            holder.icon.setImageResource(R.drawable.default_icon );
        }

        // The size line gains a prefix only for status 200 or 490. An installed app with a higher
        // record version, or an app not installed whose file at getEtag() exists, gives the
        // complete label. An installed app at an equal or lower version gives the installed label.
        // Otherwise the bare size shows, e.g. "1.5M" for 1,572,864 bytes, or "X：1.5M" with prefix
        // X.
        String prefix = null;
        final int state = task.getStatusCode();
        if (state == 200 || state == 490) {
            if (InstalledAppRegistry.containsApp(task.getUrl())) {
                if (task.info.getRetryCount() > InstalledAppRegistry.getAppVersionCode(task.getUrl())) {
                    prefix = activity.getString(R.string.download_complete);
                } else {
                    prefix = activity.getString(R.string.already_installed);
                }
            } else if (DeviceUtils.pathExists(task.getEtag())) {
                prefix = activity.getString(R.string.download_complete);
            }
        }

        String sizeText = FileSizeUtils.formatSize(task.info.getSize(), false);
        String text = prefix != null ? prefix + "：" + sizeText : sizeText;
        holder.sizeText.setText(text);

        // bindTask receives only the content layout, so the action button, size line and progress
        // block must sit inside task_content or it throws.
        bindTask(activity, holder.contentLayout, task.info);

        return  convertView;
    }

    /**
     * The normal layout is the task_size text and the progress layout is download_show, so
     * updateView toggles between the size line and the progress block.
     */
    @Override
    public View getNormalLayout(View collaspedView) {
        return collaspedView.findViewById(R.id.task_size);
    }

    @Override
    public View getProgressLayout(View collaspedView) {
        return collaspedView.findViewById(R.id.download_show);
    }

    @Override
    public Button getActionButton(View collaspedView) {
        return (Button)collaspedView.findViewById(R.id.item_btn);
    }

    @Override
    public AnimatingProgressBar getProgressBar(View collaspedView) {
        return (AnimatingProgressBar)collaspedView.findViewById(R.id.download_progress);
    }

    @Override
    public TextView getStatusText(View collaspedView) {
        return (TextView)collaspedView.findViewById(R.id.download_status_or_speed);
    }

    @Override
    public TextView getSizeText(View collaspedView) {
        return (TextView)collaspedView.findViewById(R.id.download_size);
    }

    @Override
    public TextView getTotalSizeText(View collaspedView) {
        return (TextView)collaspedView.findViewById(R.id.download_total_size);
    }

    @Override
    public TextView getPercentText(View collaspedView) {
        return (TextView)collaspedView.findViewById(R.id.download_percent);
    }

    /**
     * Caches the views found in getView so a recycled row skips the lookups.
     */
    static class ViewHolder {

        ImageView icon;
        TextView  nameText;
        TextView  sizeText;
        TextView  classificationText;
        Button    clearButton;
        View      itemContainer;
        Button    itemButton;
        RelativeLayout  contentLayout;
        RelativeLayout  operatorLayout;
        ImageView deleteButton;

        LinearLayout showLayout;
        ProgressBar progressBar;
        TextView    statusText;
        TextView    totalSizeText;
        TextView    downloadedSizeText;
        TextView    percentText;
    }

    /**
     * Absent urls are ignored. The list is not redrawn here, so callers refresh it for the change
     * to show.
     */
    public void removeSelection(String url){
        if(selectedIds.containsKey(url)){
            selectedIds.remove(url);
        }
    }
}
