/*
 * Paints one horizontal divider below each attached row. onDrawOver runs after the rows are drawn,
 * so the line sits on top of them.
 */
package custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valsatro.android.R;

/**
 * Draws the line_divider drawable under every row of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public SimpleDividerItemDecoration(Resources resources, Context context) {
        divider = ResourcesCompat.getDrawable(resources, R.drawable.line_divider, context.getTheme());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts below the row's bottom margin and is as tall as the drawable's intrinsic
            // height. For example, a row ending at 120 px with a 4 px margin and a 1 px line draws
            // from 124 to 125.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
