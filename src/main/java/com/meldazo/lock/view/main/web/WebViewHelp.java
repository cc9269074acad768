/*
 * Displays one web page whose address arrives in the "link" intent extra, with the "link_title"
 * extra used as the toolbar title. onCreate runs initWebView before setupToolbar, because
 * initWebView fills the title field that the toolbar reads. initWebView configures the WebView and
 * picks a cache mode from the current connectivity. It then loads the page and attaches a client
 * that shows a progress bar while loading and closes the screen on errors when offline. onStart
 * and onStop resume and pause the WebView when one was created.
 */
package com.meldazo.lock.view.main.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldazo.lock.R;
import com.meldazo.lock.constants.PageType;
import com.meldazo.lock.util.NetworkUtils;
import com.meldazo.lock.view.activity.BaseActivity;

public class WebViewHelp extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String title = "";

    private void setupWebViewClient(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once a load ends; onPageStarted shows it again for every new
                // page, including followed links.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, final WebResourceRequest request,
                                        final WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error ends the screen only when the device has no network. With a
                // connection, the error goes to the WebView's default handling and the screen
                // stays open.
                if (!NetworkUtils.isNetworkAvailable(WebViewHelp.this)) {
                    Toast.makeText(app, R.string.error_network, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void initWebView() {
        Intent intent = getIntent();
        if (intent != null) {
            String link = intent.getStringExtra("link");
            title = intent.getStringExtra("link_title");
            // With an empty link none of the views below are looked up, so webView and progressBar
            // stay null and the lifecycle methods skip the WebView.
            if (!link.equals("")) {
                progressBar = (ProgressBar) findViewById(R.id.pb_help);
                webView = (WebView) findViewById(R.id.wv_help);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().supportZoom();
                webView.getSettings().setAllowFileAccess(true);
                // Online, the cache is cleared and the default mode fetches fresh content.
                // Offline, LOAD_CACHE_ELSE_NETWORK lets a copy cached on an earlier visit still
                // display.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    webView.clearCache(true);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(false);
                webView.loadUrl(link);
                setupWebViewClient(link);
            } else {
                Toast.makeText(getApplicationContext(), "Please Access The Interner ",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void setupToolbar() {
        // Uses the title stored by initWebView, so it must run after it.
        setToolbarTitle(title);
        setToolbarLeftIcon(PageType.BACK);
        setToolbarLeftClickListener(view -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_help);
        initWebView();
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the page paused in onStop; webView is still null when the link was empty.
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null)
            webView.onPause();
    }
}
