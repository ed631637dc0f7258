/*
 * Checks the React Native web view wrapper and the custom text field. The web view forwards page
 * start, title and finish to JS as events named by its identifier, and loads raw HTML through
 * loadDataWithBaseURL. The text field reads its hint, text, length limit, input type and colour
 * from XML attributes, shows a clear button only while focused with text, and switches between
 * hidden and visible password input.
 */
package com.velvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velvirex.control.TTEditText;
import com.velvirex.view.MyWebView;
import com.velvirex.view.MyWebViewManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewsTest extends AppTestBase {

  @Test
  public void webViewSendsPageStateUnderItsIdentifier() throws Exception {
    startApp();
    MyWebViewManager manager = new MyWebViewManager();
    // A null second argument is passed to createView, and the view is used with a
    // ThemedReactContext built on the test's React context.
    MyWebView view = manager.createView(new ThemedReactContext(reactContext, activity), null);
    manager.setIdentifier(view, "page1");
    manager.setUrl(view, "http://127.0.0.1:1/a");
    WebView web = view.findViewById(R.id.webview);
    // setUrl loads straight away, and setting the identifier first names the events that follow.
    assertEquals("http://127.0.0.1:1/a", shadowOf(web).getLastLoadedUrl());

    // Start, title and finish each send one event under "page1"; the start event carries a fixed
    // loading title and loadingFinished false.
    shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:1/a", null);
    shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Title A");
    shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/b");
    assertEquals(3, eventsNamed("page1").size());
    JSONObject started = new JSONObject(eventsNamed("page1").get(0));
    assertEquals("正在载入", started.getString("title"));
    assertFalse(started.getBoolean("loadingFinished"));
    assertEquals("Title A", new JSONObject(eventsNamed("page1").get(1)).getString("title"));
    JSONObject finished = new JSONObject(eventsNamed("page1").get(2));
    // The finish event reports the URL passed to onPageFinished, not the one that was loaded.
    assertEquals("http://127.0.0.1:1/b", finished.getString("url"));
    assertTrue(finished.getBoolean("loadingFinished"));
    assertFalse(finished.getBoolean("canGoBack"));

    MyWebView html = manager.createView(new ThemedReactContext(reactContext, activity), null);
    manager.setHtmlString(html, "<p>hi</p>");
    WebView htmlWeb = html.findViewById(R.id.webview);
    assertEquals("<p>hi</p>", shadowOf(htmlWeb).getLastLoadDataWithBaseURL().data);
    shadowOf(htmlWeb).getWebViewClient().onPageFinished(htmlWeb, "about:blank");
    // The HTML view had no identifier set, and finishing its page sends no "webviewEvent" events.
    assertTrue(eventsNamed("webviewEvent").isEmpty());
    manager.setHtmlString(html, "<p>bye</p>");
    assertEquals("<p>bye</p>", shadowOf(htmlWeb).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void editTextAppliesAttributesClearsAndShowsPassword() throws Exception {
    startApp();
    TTEditText field = new TTEditText(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.hint, "password")
        .addAttribute(R.attr.text, "secret")
        .addAttribute(R.attr.maxLength, "8")
        .addAttribute(R.attr.inputType, "129")
        .addAttribute(R.attr.textColor, "#ff0000")
        .build());
    activity.setContentView(field);
    EditText input = field.findViewById(R.id.input_text_filed);
    View clean = field.findViewById(R.id.input_btn_clean);
    View toggle = field.findViewById(R.id.btn_show_password);
    assertEquals("password", input.getHint().toString());
    // #ff0000 is read as opaque red, 0xffff0000.
    assertEquals(0xffff0000, input.getCurrentTextColor());
    assertEquals(View.VISIBLE, toggle.getVisibility());
    input.setText("0123456789");
    // The 8-character limit cuts the 10 digits to "01234567".
    assertEquals("01234567", input.getText().toString());

    // The clear button stays gone until the field has focus, even though it holds text.
    assertEquals(View.GONE, clean.getVisibility());
    input.requestFocus();
    assertEquals(View.VISIBLE, clean.getVisibility());
    clean.performClick();
    assertEquals("", input.getText().toString());
    // After clearing, the button turns invisible rather than gone.
    assertEquals(View.INVISIBLE, clean.getVisibility());

    toggle.performClick();
    // The toggle switches to the visible-password variation and back to the hidden one.
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, input.getInputType());
    toggle.performClick();
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
  }
}
