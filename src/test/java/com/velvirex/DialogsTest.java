/*
 * Exercises the dialogs that the JS bridge opens and checks what each one passes back through its
 * callback. The wheel pickers are moved by synthetic finger drags, and the buttons are pressed
 * through the base class's click on the latest dialog. Confirming calls the callback with the
 * chosen values, while cancelling, tapping outside or pressing back leaves it untouched. Other
 * tests check that each dialog can be shown again after closing, that the loading view is shown
 * only once, and that toasts with empty text are dropped.
 */
package com.velvirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.velvirex.control.CommitLoadingDialog;
import com.velvirex.control.DialDialog;
import com.velvirex.control.ImageSelectMenuDialog;
import com.velvirex.control.WheelDatePickerDialog;
import com.velvirex.control.WheelDatePickerIIDialog;
import com.velvirex.control.WheelDoublePickerDialog;
import com.velvirex.control.WheelSinglePickerDialog;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTestBase {

  /** Drags a wheel up by this many items (down when negative), as a finger would. */
  private static void drag(int wheelId, int items) {
    // The drag goes to whichever dialog is newest, so it must be called after idle() has let the
    // dialog show.
    View wheel = latestDialog().findViewById(wheelId);
    // One item is taken as 40 dp, rounded down to whole pixels; at density 1.5 a step is 60 px, so
    // a drag of 2 items moves the finger up 120 px.
    float step = (int) (40 * wheel.getResources().getDisplayMetrics().density);
    long now = SystemClock.uptimeMillis();
    // The finger goes down far below the top edge so that the move has room, and down, move and up
    // share one timestamp.
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2000, 0));
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 2000 - items * step, 0));
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2000 - items * step, 0));
  }

  private static String text(int id) {
    return ((TextView) latestDialog().findViewById(id)).getText().toString();
  }

  @Test
  public void singlePickerAnswersTheRowAndCancelAnswersNothing() throws Exception {
    startApp();
    JsCallback callback = new JsCallback();
    tianChi.showSingleWheelPicker("{\"titles\": [\"male\", \"female\", \"other\"]}", callback);
    idle();
    // A drag of 2 and then -1 leaves the wheel on row 1, which is what the callback reports.
    drag(R.id.gender_picker_wheel, 2);
    drag(R.id.gender_picker_wheel, -1);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {1}, callback.args);
    assertFalse(latestDialog().isShowing());

    // Both the cancel button and the empty area above the wheel must close the dialog without
    // calling back.
    for (int id : new int[] {R.id.dialog_button_cancel, R.id.whell_top_empty}) {
      JsCallback silent = new JsCallback();
      // "{}" has no titles, and the dialog still opens and can be cancelled.
      tianChi.showSingleWheelPicker("{}", silent);
      idle();
      click(id);
      assertFalse(latestDialog().isShowing());
      assertNull(silent.args);
    }
  }

  @Test
  public void doublePickerRanksProvincesAndFollowsTheLeftWheel() throws Exception {
    startApp();
    JsCallback callback = new JsCallback();
    tianChi.showDoubleWheelPicker("{\"浙江\": [\"杭州\", \"宁波\"], \"北京\": [\"朝阳\", \"海淀\"]}", callback);
    idle();
    // The left wheel starts on 北京 although 浙江 comes first in the JSON, because ranked titles come
    // first, so one step on the right wheel reaches 海淀.
    drag(R.id.right_picker_wheel, 1);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {"北京", "海淀"}, callback.args);

    tianChi.showDoubleWheelPicker("{\"浙江\": [\"杭州\", \"宁波\"], \"北京\": [\"朝阳\", \"海淀\"]}", callback);
    idle();
    drag(R.id.right_picker_wheel, 1);
    // Turning the left wheel after the right one resets the right wheel to the first city of the
    // new province.
    drag(R.id.left_picker_wheel, 1);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {"浙江", "杭州"}, callback.args);

    // several dozen titles, most ranked: the ranked ones first, the others after them by name
    JSONObject titles = new JSONObject();
    // There are 46 titles, each with the single city "-", so rows run 0 to 45 and row 45 is the
    // last one.
    for (String title : ("香港 黑龙江 海外01 北京 台湾 上海 海外02 新疆 澳门 天津 广东 海外03 重庆 河北 山西 海外04 内蒙古 辽宁"
        + " 吉林 海外05 江苏 浙江 安徽 海外06 福建 江西 山东 海外07 河南 湖北 湖南 海外08 广西 海南 四川 海外09 贵州 云南"
        + " 西藏 海外10 陕西 甘肃 青海 海外11 宁夏 海外12").split(" ")) {
      titles.put(title, new JSONArray().put("-"));
    }
    // Row 0 is the highest-ranked title, and row 45 is the title that sorts last among the
    // unranked ones after the ranked block.
    int[] rows = {0, 30, 31, 45};
    String[] expected = {"北京", "新疆", "台湾", "香港"};
    for (int i = 0; i < rows.length; i++) {
      tianChi.showDoubleWheelPicker(titles.toString(), callback);
      idle();
      // Each drag starts from row 0 in a fresh dialog, so the number of items dragged is the row
      // that gets chosen.
      drag(R.id.left_picker_wheel, rows[i]);
      click(R.id.dialog_button_affirm);
      assertArrayEquals(new Object[] {expected[i], "-"}, callback.args);
    }
  }

  @Test
  public void dialogsShowAgainAfterTheyClosed() throws Exception {
    startApp();
    CommitLoadingDialog loading = new CommitLoadingDialog(activity);
    loading.show();
    loading.dismiss();
    loading.show();
    assertNotNull(latestDialog().findViewById(R.id.loading_imgView));

    JsCallback callback = new JsCallback();
    DialDialog dial = new DialDialog(activity);
    ImageSelectMenuDialog menu = new ImageSelectMenuDialog(activity);
    WheelSinglePickerDialog single = new WheelSinglePickerDialog(activity);
    WheelDoublePickerDialog cities = new WheelDoublePickerDialog(activity);
    // The city picker needs data before show, so it gets one province with one city.
    cities.setObjectInfo(new JSONObject("{\"北京\": [\"朝阳\"]}"));
    WheelDatePickerDialog date = new WheelDatePickerDialog(activity);
    WheelDatePickerIIDialog future = new WheelDatePickerIIDialog(activity);
    for (Runnable show : new Runnable[] {() -> dial.show(callback), () -> menu.show(callback),
        () -> single.show(callback), () -> cities.show(callback), () -> date.show(callback),
        () -> future.show(callback)}) {
      show.run();
      // cancel() stands in for the back key; the next show must bring back a full content view,
      // which the cancel button check confirms.
      latestDialog().cancel(); // the back key
      show.run();
      assertTrue(latestDialog().isShowing());
      assertNotNull(latestDialog().findViewById(R.id.dialog_button_cancel));
    }
  }

  @Test
  public void datePickerOffersNoDayAfterTodayAndLeapFebruary() throws Exception {
    startApp();
    Calendar today = Calendar.getInstance();
    int year = today.get(Calendar.YEAR);
    JsCallback callback = new JsCallback();
    tianChi.showDateWheelPicker("{}", callback);
    idle();
    // The wheels start on today, and pushing the month 5 ahead and the year 1 ahead still confirms
    // today's date, because no later date is offered.
    drag(R.id.month_picker_wheel, 5);
    drag(R.id.year_picker_wheel, 1);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {String.valueOf(year), String.format("%02d", today.get(Calendar.MONTH) + 1),
        String.format("%02d", today.get(Calendar.DATE))}, callback.args);

    int back = 1;
    // This finds the latest earlier year divisible by 4; for 2026 that is 2022 after back reaches
    // 4.
    while ((year - back) % 4 != 0) {
      back++;
    }
    for (int february : new int[] {29, 28}) {
      tianChi.showDateWheelPicker("{}", callback);
      idle();
      // The assertion expects one month step after the year change to land on February, and 40 day
      // steps to stop on the last day of that month.
      drag(R.id.year_picker_wheel, -back);
      drag(R.id.month_picker_wheel, 1);
      drag(R.id.day_picker_wheel, 40);
      click(R.id.dialog_button_affirm);
      assertArrayEquals(new Object[] {String.valueOf(year - back), "02", String.valueOf(february)}, callback.args);
      // Going one year further back gives a year not divisible by 4, so February then ends on the
      // 28th.
      back++;
    }
  }

  @Test
  public void futureDatePickerStartsTomorrow() throws Exception {
    startApp();
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    JsCallback callback = new JsCallback();
    tianChi.showFutureDateWheelPicker("{}", callback);
    idle();
    // Dragging the day down 3 still confirms tomorrow, so no day before tomorrow is offered.
    drag(R.id.day_picker_wheel, -3);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {String.valueOf(tomorrow.get(Calendar.YEAR)),
        String.format("%02d", tomorrow.get(Calendar.MONTH) + 1),
        String.format("%02d", tomorrow.get(Calendar.DATE))}, callback.args);

    tianChi.showFutureDateWheelPicker("{}", callback);
    idle();
    // A step to next year is expected to confirm the first of January.
    drag(R.id.year_picker_wheel, 1);
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {String.valueOf(tomorrow.get(Calendar.YEAR) + 1), "01", "01"}, callback.args);
  }

  @Test
  public void alertsAnswerTheirButtons() throws Exception {
    startApp();
    JsCallback callback = new JsCallback();
    tianChi.showAlertView("{\"title\": \"T\", \"message\": \"M\", \"cancelText\": \"No\", \"confirmText\": \"Yes\"}", callback);
    idle();
    assertEquals("T", text(R.id.dialog_title));
    assertEquals("M", text(R.id.dialog_content));
    assertEquals("No", text(R.id.dialog_button_cancel));
    click(R.id.dialog_button_cancel);
    assertNull(callback.args);
    // With no title the title view is gone, and affirm answers 0.
    tianChi.showAlertView("{\"message\": \"M\", \"cancelText\": \"No\", \"confirmText\": \"Yes\"}", callback);
    idle();
    assertEquals(View.GONE, latestDialog().findViewById(R.id.dialog_title).getVisibility());
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {0}, callback.args);

    JsCallback only = new JsCallback();
    // With only cancelText given, the cancel button is hidden and the affirm button shows that
    // text and answers 0.
    tianChi.showAlertView("{\"message\": \"M\", \"cancelText\": \"OK\"}", only);
    idle();
    assertEquals(View.GONE, latestDialog().findViewById(R.id.dialog_button_cancel).getVisibility());
    assertEquals("OK", text(R.id.dialog_button_affirm));
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {0}, only.args);
  }

  @Test
  public void dialAndImageMenuAnswerTheirButtons() throws Exception {
    startApp();
    JsCallback dial = new JsCallback();
    tianChi.showDialView("10086", dial);
    idle();
    assertEquals("10086", text(R.id.dialog_button_affirm));
    // Tapping the area above the dial buttons closes the dialog without calling back.
    click(R.id.call_phone_top_view);
    assertNull(dial.args);
    tianChi.showDialView("10086", dial);
    idle();
    click(R.id.dialog_button_affirm);
    assertArrayEquals(new Object[] {0}, dial.args);

    int[] buttons = {R.id.dialog_button_library, R.id.dialog_button_camera};
    // The library button answers 0 and the camera button answers 1.
    for (int answer = 0; answer < 2; answer++) {
      JsCallback menu = new JsCallback();
      tianChi.showSelectImageMenu(menu);
      idle();
      click(buttons[answer]);
      assertArrayEquals(new Object[] {answer}, menu.args);
    }
  }

  @Test
  public void loadingShowsOnceAndHidesAndToastNeedsText() throws Exception {
    startApp();
    tianChi.showLoadingView();
    // A second show while the first is up adds no second dialog.
    tianChi.showLoadingView();
    idle();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    Dialog loading = latestDialog();
    assertTrue(loading.isShowing());
    tianChi.hideLoadingView();
    idle();
    assertFalse(loading.isShowing());

    // An empty string produces no toast at all.
    tianChi.showToast("");
    idle();
    assertEquals(0, ShadowToast.shownToastCount());
    tianChi.showToast("saved");
    idle();
    assertEquals("saved", ShadowToast.getTextOfLatestToast());
  }
}
