/*
 * Popup window that wraps each content view in a PopLayout, built from the current focusable flag
 * and background. The background is given to the PopLayout and is never set on the window itself.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupWindow;

import com.taotao.antivirus.ui.widget.PopLayout;

public class PopupContainer extends PopupWindow {

    public View contentView;
    private boolean focusable;
    private Drawable background;
    private PopLayout popLayout;

    @Override
    public void setContentView(View contentView) {
        // Clears the old content and its wrapper's children before wrapping the new view. Set
        // focusable and background before this call, because the new PopLayout takes their values
        // now.
        super.setContentView(null);
        if (popLayout != null)
            popLayout.removeAllViews();
        popLayout = new PopLayout(contentView, this, focusable, background);
        super.setContentView(popLayout);
    }

    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        super.setFocusable(focusable);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
