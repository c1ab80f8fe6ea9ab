package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taotao.powersave.R;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows (title and summary); getItem gives the NewsItem.
 */
public class NewsAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<NewsItem> news = new ArrayList<NewsItem>();

    public NewsAdapter(LayoutInflater inflater, List<NewsItem> news) {
        this.inflater = inflater;
        if (news != null) {
            this.news.addAll(news);
        }
    }

    public void updateNews(List<NewsItem> items) {
        news.clear();
        if (items != null) {
            news.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.news_list_item, parent, false);
        NewsItem item = news.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.news_item_summary)).setText(item.getSummary());
        return view;
    }
}
