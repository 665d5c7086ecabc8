package com.face2face;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the WebView engine, which Robolectric only records: a page loaded over http is fetched from its
 * server, then the view's client hears that it finished, as Android tells it.
 */
@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
    /** The pages the app's web views loaded, by URL: what their server sent. */
    public static final Map<String, String> PAGES = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("http")) {
            try (InputStream in = new URL(url).openStream()) {
                PAGES.put(url, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                PAGES.put(url, e.toString());
            }
        }
        WebViewClient client = getWebViewClient();
        if (client != null) MAIN.post(() -> client.onPageFinished(view, url));
    }
}
