/*
 * Opens a screen that loads the URL from EXTRA_URL into a WebView with JavaScript enabled and
 * offers a back button that calls onBackPressed.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;

/**
 * Shows the page of EXTRA_URL. Links on it open in the same WebView.
 */
public class WebViewActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the WebView load clicked links itself rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
