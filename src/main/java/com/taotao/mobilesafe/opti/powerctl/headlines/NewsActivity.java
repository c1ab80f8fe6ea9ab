package com.taotao.mobilesafe.opti.powerctl.headlines;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taotao.mobilesafe.opti.powerctl.R;
import com.taotao.mobilesafe.opti.powerctl.base.BaseActivity;
import com.taotao.mobilesafe.opti.powerctl.base.view.NewTitleBar;
import com.taotao.mobilesafe.opti.powerctl.ui.activity.LudashiBrowserActivity;

import unnamed.NewsAdapter;
import unnamed.NewsItem;
import unnamed.NewsLoader;
import unnamed.NewsUrls;

/**
 * The news list (from the result page's news header); a row opens its page in the in-app browser.
 */
public class NewsActivity extends BaseActivity {
    private NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        NewTitleBar titleBar = (NewTitleBar) findViewById(R.id.news_title_bar);
        titleBar.setTitle(getString(R.string.news_title));
        titleBar.setLeftFirstBtnDrawable(R.drawable.new_back);
        titleBar.setLeftFirstBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.news_list);
        adapter = new NewsAdapter(getLayoutInflater(), null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem item = (NewsItem) parent.getAdapter().getItem(position);
                startActivity(LudashiBrowserActivity.createIntent(item.getUrl(), false));
            }
        });
        final NewsLoader loader = new NewsLoader(NewsUrls.getBaseUrl()) {
            @Override
            protected void onLoaded() {
                if (!destroyed) {
                    adapter.updateNews(getNews());
                }
            }
        };
        loader.load();
    }
}
