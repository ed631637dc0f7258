/*
 * A React Native view that wraps an Android WebView, loads either a URL or an HTML string, and
 * reports page state to JavaScript as JSON device events named by identifier. The nested
 * WebViewClient and WebChromeClient update the title and loading flags on this view, then call
 * stateChanged, which adds back and forward availability and sends the event. A non-empty url wins
 * over an HTML string, and while htmlString is non-null no state events are sent. Construction
 * clears all cookies.
 */
package com.velvirex.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.velvirex.MainApplication;
import com.velvirex.R;

import java.lang.ref.WeakReference;

public class MyWebView extends FrameLayout {
    private WebView webview;
    private ReactContext reactContext;
    /**
     * Event name used by stateChanged until the identifier prop replaces it.
     */
    private String identifier = "webviewEvent";
    private String url;
    private String htmlString;

    public String title;
    public boolean interceptLoading;
    public boolean loadingFinished;

    public MyWebView(ReactContext context) {
        super(context);

        this.reactContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.my_webview_layout, this, true);
        webview = (WebView)contentView.findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient(this));
        webview.setWebChromeClient(new MyWebViewChrome(this));
        try {
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setDefaultTextEncodingName("utf-8");
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webview.setInitialScale(25);
            webview.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (NullPointerException e) {
        }

        // CookieSyncManager needs createInstance before getInstance, which the older-API branch
        // below calls.
        CookieSyncManager.createInstance(MainApplication.getAppContext());
        CookieManager.getInstance().removeAllCookie();

        // Before Lollipop, cookie changes are persisted through CookieSyncManager; from Lollipop
        // on, CookieManager.flush does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Each setter reloads at once, so a prop change restarts loading.
     */
    public void setUrl(String url) {
        this.url = url;
        loadRequest();
    }

    public void setHtmlString(String htmlString) {
        this.htmlString = htmlString;
        loadRequest();
    }

    private void loadRequest() {
        try {
            // Stops any page still loading before starting the new one.
            webview.stopLoading();
            // url is checked first: after setUrl("a") then setHtmlString("<p>x</p>"), "a" loads
            // again and the HTML is ignored until url is empty.
            if (! TextUtils.isEmpty(this.url)) {
                webview.loadUrl(this.url);
            } else if (! TextUtils.isEmpty(this.htmlString)) {
                // With an about:blank base, relative links in the HTML have no site to resolve
                // against.
                webview.loadDataWithBaseURL("about:blank", this.htmlString, "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void stateChanged() {
        // Any non-null htmlString, even an empty one, keeps this method silent.
        if (this.htmlString != null) return;  //直接显示htmlString，不发送状态事件

        MyWebViewState webViewState = new MyWebViewState();
        webViewState.url = this.url;
        webViewState.title = this.title;
        webViewState.interceptLoading = this.interceptLoading;
        webViewState.loadingFinished = this.loadingFinished;
        // Back and forward availability is read from the WebView at send time, not stored.
        webViewState.canGoBack = webview.canGoBack();
        webViewState.canGoForward = webview.canGoForward();

        Gson gson = new Gson();
        String webState = gson.toJson(webViewState);

        MainApplication.sendDeviceEvent(identifier, webState);
    }

    public void onPageFinished(String url) {
        // An HTML string's page must not become the url, or the next HTML string loads that page
        if (this.htmlString == null) this.url = url;
        stateChanged();
    }

    /**
     * Like onPageFinished, keeps url unchanged while an HTML string is shown.
     */
    public void onPageStart(String url) {
        if (this.htmlString == null) this.url = url;
        stateChanged();
    }

    /**
     * Holds the view weakly so the client does not keep it alive; callbacks skip the view once it
     * is gone.
     */
    @SuppressWarnings("deprecation")
    public static class MyWebViewClient extends WebViewClient {
        private WeakReference<MyWebView> myWebView;
        public MyWebViewClient(MyWebView myWebView) {
            this.myWebView = new WeakReference<>(myWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if(path == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Flags are set before onPageFinished so the event it sends reports loadingFinished as
            // true.
            if(myWebView.get() != null) {
                myWebView.get().interceptLoading = false;
                myWebView.get().loadingFinished = true;
                myWebView.get().onPageFinished(url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if(myWebView.get() != null) {
                // A placeholder title stands until onReceivedTitle replaces it.
                myWebView.get().title = "正在载入";
                myWebView.get().interceptLoading = false;
                myWebView.get().loadingFinished = false;
                myWebView.get().onPageStart(url);
            }
            super.onPageStarted(view, url, favicon);
        }
    }

    private static class MyWebViewChrome extends WebChromeClient {
        private WeakReference<MyWebView> myWebView;

        public MyWebViewChrome(MyWebView myWebView) {
            this.myWebView = new WeakReference<MyWebView>(myWebView);
        }

        /**
         * Each received title sends another state event carrying the new title.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            myWebView.get().title = title;
            myWebView.get().stateChanged();
        }
    }

    /**
     * Gson turns these fields into the JSON sent by stateChanged, with field names as keys.
     */
    public static class MyWebViewState {
        public String url;
        public String title;
        public boolean interceptLoading;
        public boolean loadingFinished;
        public boolean canGoBack;
        public boolean canGoForward;
    }

}
