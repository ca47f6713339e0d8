package net.drabeno.chat.utils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.drabeno.chat.R;
import net.drabeno.chat.appdata.ContextData;

/**
 * Shows one of the site's pages inside the app. The extra "ARG_ACTION" holds the name of a
 * {@link WebSite}.
 */
public class WebActivity extends AppCompatActivity {

    public enum WebSite {
        PHOTO_GUIDLINES
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.wv_web);
        // Links stay inside this view instead of opening the browser.
        webView.setWebViewClient(new WebViewClient());

        if (WebSite.PHOTO_GUIDLINES.name().equals(getIntent().getStringExtra("ARG_ACTION"))) {
            webView.loadUrl(ContextData.getPhotoGuidlinesUrl());
        }
    }
}
