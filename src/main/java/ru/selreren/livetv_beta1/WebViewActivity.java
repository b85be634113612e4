/*
 * Shows one page full screen in a WebView with JavaScript enabled. getStartIntent puts the address
 * under a private extra key, and onCreate reads it back and loads it.
 */
package ru.selreren.livetv_beta1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Private, so callers must build the intent through getStartIntent to get the key right.
     */
    private static final String EXTRA_URL = "url";

    public static Intent getStartIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
