/*
 * Adds a vertical gap above every RecyclerView item except the one at layout position 0. The gap
 * is 7dp, converted to pixels once when the decoration is built.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CardSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public CardSpacingDecoration(Context context) {
        // The gap is computed once from this context's density. For example, a density of 2.0
        // gives 7 * 2 + 0.5 = 14.5, which truncates to 14 px.
        spacing = dpToPx(context, 7f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Position 0 gets no top offset, so the first item sits flush with the top of the list.
        if (position != 0) {
            outRect.set(0, spacing, 0, 0);
        }

    }

    /**
     * Converts dp measurement to px - scales by device density
     *
     * @param dp density-independent pixel value
     */
    public static int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 7dp at density 1.5 is 10.5, plus 0.5 is 11.0, which gives 11.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

}
