/*
 * Measures a chat row as its first three children laid side by side, with 12.667 dp of extra width
 * after the third. With fewer than three children, the standard RelativeLayout measurement is
 * kept.
 */
package com.ellavel.user.Chat;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class ChatLayout extends RelativeLayout {

    public ChatLayout (Context context) {
        super(context);
    }

    public ChatLayout (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width is the sum of the first three children plus a margin; height is the third child's
        if (getChildCount() < 3){
            // Returns with the size from super.onMeasure, as the three-child rule cannot apply.
            return;
        }

        View view1 = getChildAt(0);
        int width1 = view1.getMeasuredWidth();

        View view2 = getChildAt(1);
        int width2 = view2.getMeasuredWidth();

        View view3 = getChildAt(2);
        int height1 = view3.getMeasuredHeight();
        int width3 = view3.getMeasuredWidth();

        // The margin is scaled by screen density and the sum truncated: at 320 dpi 12.667 dp is
        // 25.334 px, so a 100 px child gives 125 px; with first two widths 40 and 60 the total is
        // 225.
        int view3_with_margin = (int) (width3 + convertDpToPixel(12.667f, getContext()));

        setMeasuredDimension(width1+width2+view3_with_margin, height1);

    }

    /**
     * Multiplies by densityDpi / 160, so 160 dpi maps 1 dp to 1 px and 480 dpi maps it to 3 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
