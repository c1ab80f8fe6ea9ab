package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taotao.powersave.R;

import java.util.List;

/**
 * Placeholder rows, one per scanned item name with a spinning loading icon, shown while the scan
 * runs.
 */
public class FakeListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> names;

    public FakeListAdapter(Context context) {
        this.context = context;
        this.names = TrashDisplayUtils.loadScanItems(context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.clear_trash_clear_list_cate_item, parent, false);
            ImageView loading = (ImageView) convertView.findViewById(R.id.title_loading);
            loading.startAnimation(AnimationUtils.loadAnimation(context, R.anim.optimize_progress_loading));
        }
        ((TextView) convertView.findViewById(R.id.group_title)).setText(names.get(position));
        return convertView;
    }
}
