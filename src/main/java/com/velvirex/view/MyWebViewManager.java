/*
 * Exposes MyWebView to React Native as RCTMyWebViewAndroid, making one view per instance and
 * passing the identifier, url and htmlString props to its setters.
 */
package com.velvirex.view;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MyWebViewManager extends SimpleViewManager<MyWebView> {

    private static final String REACT_CLASS = "RCTMyWebViewAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MyWebView createViewInstance(ThemedReactContext reactContext) {
        return new MyWebView(reactContext);
    }

    /**
     * A null identifier is stored as is and becomes the event name.
     */
    @ReactProp(name = "identifier", customType = "String")
    public void setIdentifier(final MyWebView view, @Nullable final String identifier) {
        view.setIdentifier(identifier);
    }

    /**
     * A null url clears it, so the next load falls back to htmlString if one is set.
     */
    @ReactProp(name = "url", customType = "String")
    public void setUrl(final MyWebView view, @Nullable final String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "htmlString", customType = "String")
    public void setHtmlString(final MyWebView view, @Nullable final String htmlString) {
        view.setHtmlString(htmlString);
    }
}
