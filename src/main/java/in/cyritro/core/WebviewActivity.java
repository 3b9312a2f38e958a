package in.cyritro.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bros.block.R;

/**
 * Shows the web page of the "webviewUrl" extra (FAQ, certificates, links from the server) inside
 * the app. Back goes back through the page's history first. Without a URL the screen closes.
 */
public class WebviewActivity extends BaseActivityCompat {
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.webviewBackButton).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webviewUrl");
        if (TextUtils.isEmpty(url)) {
            logDebug("no webviewUrl, closing");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
