package com.neusoft.airmacau.activity;

import android.util.Log;

import com.neusoft.airmacau.R;

/**
 * Alipay payment web screen: the WeChat screen's flow for alipays:// and alipay:// links.
 */
public class AliWebPayActivity extends WxWebPayActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alipay_web;
    }

    @Override
    protected boolean isWalletScheme(String url) {
        return url.startsWith("alipays://") || url.startsWith("alipay://");
    }

    @Override
    protected void onWalletMissing() {
        Log.d("AliWebPayActivity", "No app takes the Alipay scheme");
    }
}
