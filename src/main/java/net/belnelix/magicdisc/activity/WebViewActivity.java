package net.belnelix.magicdisc.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;

/**
 * Shows a web page or a local HTML file. Extras: "TITLE" for the title bar (the page's own title
 * when it is empty) and "IETM", the address: a URL, a bare local path such as
 * "/sdcard/a/index.html" (loaded as a file:// URL), or a scanned web address without a scheme
 * such as "www.example.com" (loaded over http).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private boolean hasTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.webViewActivity_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.webViewActivity_title);
        progressBar = (ProgressBar) findViewById(R.id.webViewActivity_progress);
        webView = (WebView) findViewById(R.id.webViewActivity_webView);

        String title = getIntent().getStringExtra("TITLE");
        hasTitle = !TextUtils.isEmpty(title);
        tvTitle.setText(title);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Local HTML files are loaded through file:// URLs.
        webSettings.setAllowFileAccess(true);
        // Links open in this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!hasTitle) tvTitle.setText(title);
            }
        });

        String item = getIntent().getStringExtra("IETM");
        if (!TextUtils.isEmpty(item)) {
            webView.loadUrl(toUrl(item));
        }
    }

    private static String toUrl(String item) {
        if (item.startsWith("/")) {
            // Uri.fromFile escapes characters such as '#' or spaces in the file name.
            return Uri.fromFile(new File(item)).toString();
        }
        if (item.contains("://")) {
            return item;
        }
        return "http://" + item;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webViewActivity_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detached and destroyed so the page stops running scripts and playing media.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
