package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds the content of ThemedAlertDialog: an optional title (with icon), then a custom view or a
 * list whose taps go to the click listener.
 */
public class AlertController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    private CharSequence title;
    private Drawable icon;
    private View customView;
    private ListAdapter adapter;
    private DialogInterface.OnClickListener onClickListener;
    private TextView titleView;
    private ListView listView;

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public void installContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(18);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        root.addView(titleView);
        setTitle(title);
        if (customView != null) {
            root.addView(customView);
        } else if (adapter != null) {
            listView = new ListView(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                }
            });
            root.addView(listView);
        }
        window.setContentView(root);
    }

    /** Keys go to the list when there is one, so it can be used without touch. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return listView != null && listView.hasFocus() && listView.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return listView != null && listView.hasFocus() && listView.onKeyUp(keyCode, event);
    }

    public static class AlertParams {
        public final Context context;
        public CharSequence title;
        public Drawable icon;
        public View customView;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public boolean cancelable = true;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(AlertController controller) {
            controller.title = title;
            controller.icon = icon;
            controller.customView = customView;
            controller.adapter = adapter;
            controller.onClickListener = onClickListener;
        }
    }
}
