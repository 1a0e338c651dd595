/*
 * Shows a web page in a WebView that fills the fragment; the URL is AppCache's miscellaneous about
 * entry. onCreateView inflates the WebView, and onActivityCreated configures and loads it once the
 * view exists. A custom WebViewClient keeps the first page inside the WebView and sends later link
 * navigations out through an ACTION_VIEW intent. newInstance stores a building id in the
 * arguments, which onCreate reads back.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;

public class FragmentBottomMenuHTML extends Fragment {

    private WebView mWebView;

    private static final String ARG_BUILDING_ID = "arg_bulding_id";
    private String mBuilding;

    public static FragmentBottomMenuHTML newInstance(String buildingId) {
        Bundle args = new Bundle();
        args.putString(ARG_BUILDING_ID, buildingId);
        FragmentBottomMenuHTML fragment = new FragmentBottomMenuHTML();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built with the plain constructor instead of
        // newInstance; mBuilding then stays null.
        if (getArguments() != null) {
            mBuilding = getArguments().getString(ARG_BUILDING_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = (WebView) inflater.inflate(R.layout.fragment_bottom_menu_html, container, false);

        return mWebView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mWebView is already inflated when it is configured.
        setupWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        String url = AppCache.getInstance().getMiscellaneous().about;

        WebViewClient webClient = new WebViewClient() {
            // False until the first onPageFinished. Each setupWebView call creates a new client,
            // so the flag starts false again.
            private boolean mLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // once the initial page is loaded, open further links in an external viewer
                if (mLoaded) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Before the first page finishes, returning false lets the WebView follow
                // redirects itself, so the initial URL can resolve through them.
                return false;
            }
        };

        // JavaScript is turned on before loadUrl, so scripts on the first page run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(webClient);
        mWebView.loadUrl(url);
    }
}
