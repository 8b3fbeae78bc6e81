/*
 * Base activity that wraps each subclass screen in a shared layout with a title bar holding a
 * title and left and right buttons. onCreate installs the base layout and looks up the header
 * views. The overridden setContentView methods then place the subclass's content inside the
 * container instead of replacing the window, so subclasses must call super.onCreate before setting
 * content. Titles toggle a back-arrow drawable on the left button. The class also hides the soft
 * keyboard when a touch is released and forces the font scale back to the default.
 */
package com.neusoft.airmacau.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.neusoft.airmacau.R;

public abstract class TitleBarActivity extends BaseActivity {

    protected Context mContext;
    private ViewFlipper mContentView;
    protected LinearLayout mHeadLayout;
    protected Button mBtnLeft;
    protected Button mBtnRight;
    protected TextView mTitle;
    private Drawable mBtnBackDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is called directly because this class's own setContentView
        // overrides add to the container, which does not exist yet.
        super.setContentView(R.layout.layout_base);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mContext = this;
        mContentView = super.findViewById(R.id.layout_container);
        mHeadLayout = super.findViewById(R.id.layout_head);
        mBtnLeft = super.findViewById(R.id.btn_left);
        mBtnRight = super.findViewById(R.id.btn_right);
        mTitle = super.findViewById(R.id.tv_title);
        mBtnBackDrawable = getResources().getDrawable(R.mipmap.ac_back_icon);
        // Bounds are set to the minimum size because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws nothing without them.
        mBtnBackDrawable.setBounds(0, 0, mBtnBackDrawable.getMinimumWidth(), mBtnBackDrawable.getMinimumHeight());
    }

    @Override
    public void setContentView(View v) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Each call adds another child to the ViewFlipper container, and nothing added earlier is
        // removed.
        mContentView.addView(v, lp);
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The view is inflated with no parent, so the root's layout_ attributes are dropped and
        // the match-parent params from setContentView(View) apply instead.
        View view = inflater.inflate(layoutResID, null);
        this.setContentView(view);
    }

    public void setHeadVisibility(int visibility) {
        mHeadLayout.setVisibility(visibility);
    }

    public void setHeadLeftButtonVisibility(int visibility) {
        mBtnLeft.setVisibility(visibility);
    }
    public void setHeadRightButtonVisibility(int visibility) {
        mBtnRight.setVisibility(visibility);
    }

    public void onHeadLeftButtonClick(View v) {
        finish();
    }

    public void onHeadRightButtonClick(View v) {
    }

    @Override
    public void setTitle(int resId) {
        this.setTitle(getString(resId), false);
    }

    public void setTitle(int resId, boolean hideBack) {
        this.setTitle(getString(resId), hideBack);
    }

    public void setTitle(String title) {
        this.setTitle(title, false);
    }

    /**
     * The back arrow shows unless hideBack is true, and the overloads without that flag pass
     * false.
     */
    public void setTitle(String title, boolean hideBack) {
        mTitle.setText(title);
        if (hideBack) {
            mBtnLeft.setCompoundDrawables(null, null, null, null);
        } else {
            mBtnLeft.setCompoundDrawables(mBtnBackDrawable, null, null, null);
        }
    }

    public Button getHeadLeftButton() {
        return mBtnLeft;
    }
    /**
     * This only replaces the field and does not add the button to the layout; later setTitle and
     * visibility calls act on the new button.
     */
    public void setHeadLeftButton(Button mBtnLeft) {
        this.mBtnLeft = mBtnLeft;
    }

    public Button getHeadRightButton() {
        return mBtnRight;
    }
    public void setHeadRightButton(Button mBtnRight) {
        this.mBtnRight = mBtnRight;
    }

    public Drawable getHeadBackButtonDrawable() {
        return mBtnBackDrawable;
    }
    /**
     * Takes effect on the next setTitle call. Bounds are not set here, so the drawable needs its
     * own bounds to be drawn.
     */
    public void setBackButtonDrawable(Drawable drawable) {
        this.mBtnBackDrawable = drawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a finger lifts while some view has focus, the keyboard is hidden and the hide
        // result is returned in place of default handling. Activity only receives touches that no
        // child view consumed.
        if (getCurrentFocus() != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

                return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 重写这个方法，在加载了本地化时，字体不会被放大
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources resets the configuration as a side effect, and its return value is
        // unused.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 重写这个方法，在加载了本地化时，字体不会被放大
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A non-default font scale, such as 1.3 from system settings, is replaced by a fully
        // default Configuration, which also resets the other configuration fields.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
