/*
 * Shows the page named by the launching intent's "url" extra in a full-screen WebView with
 * JavaScript on, in landscape unless the "flag" extra is false.
 */
package com.talbemex.voice2mail;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpVideoContainer extends AppCompatActivity {

    private WebView webView;
    private boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras come from getExtras(), so the intent must carry a bundle with "url"; without
        // one this line throws.
        String url = getIntent().getExtras().get("url").toString();
        // "flag" defaults to true, so an intent without it opens in landscape.
        landscape = getIntent().getExtras().getBoolean("flag", true);
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_dash_board);

        webView = (WebView) this.findViewById(R.id.webViewURL);
        // Together with overview mode and wide viewport below, this opens the page zoomed out to
        // fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getTouchables();
        webView.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        finish();
        webView.loadUrl("about:blank");
        super.onBackPressed();
    }
}
