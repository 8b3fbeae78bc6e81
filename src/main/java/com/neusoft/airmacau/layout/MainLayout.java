/*
 * Root layout that strips system window insets for its children, except for growth at the bottom.
 * The first insets seen are stored once. Later insets keep only a bottom inset larger than that
 * stored value, such as one raised by an on-screen keyboard, and pass zero for the other sides. If
 * this throws, the layout stops fitting system windows and returns the insets unchanged.
 */
package com.neusoft.airmacau.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public class MainLayout extends RelativeLayout {

    private int[] initInsets = null;

    public MainLayout(Context context) {
        super(context);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        try {
            if (initInsets == null) {
                initInsets = new int[4];
                initInsets[0] = insets.getSystemWindowInsetLeft();
                initInsets[1] = insets.getSystemWindowInsetTop();
                initInsets[2] = insets.getSystemWindowInsetRight();
                initInsets[3] = insets.getSystemWindowInsetBottom();
            }
            // For example, an initial bottom of 48 and a current bottom of 800 gives 800, while a
            // current bottom of 48 gives 0.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0,
                    insets.getSystemWindowInsetBottom() > initInsets[3] ? insets.getSystemWindowInsetBottom() : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setFitsSystemWindows(false);
        return insets;
    }
}
