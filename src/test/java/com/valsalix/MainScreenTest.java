/*
 * Drives ScrollingActivity, started through StartTest.launch, and checks what each tap leaves
 * behind: values in the preferences from StartTest.data, the state of its views, and the app's
 * newest broadcast. assertZone and lastBroadcast together check the four places that a zone change
 * must reach. drag sends touch events to a PickerView and then runs the main looper with real
 * sleeps in between, so the picker's timer-driven settling finishes before a test asserts.
 * SettingsTest reuses drag. The @Before method fixes the default zone at GMT+08:00, so each hour
 * step has a known result.
 */
package com.valsalix;

import static com.valsalix.StartTest.data;
import static com.valsalix.StartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextClock;
import java.util.List;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** Jobs 2 to 7 on the main screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /** A phone in a GMT-form zone, in touch mode as a user's taps leave it. */
  @Before
  public void phone() {
    // A fixed GMT-form default gives the one-hour steps known results: GMT+07:00 west and
    // GMT+09:00 east when no zone is stored.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    // This is set before any activity is built, so every launch in these tests starts in touch
    // mode.
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
  }

  /**
   * Reads the newest of all broadcasts the application has sent during the test.
   */
  private static String lastBroadcast(final String extra) {
    final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    // On an empty list the index is -1, so a test that sent nothing fails here with an exception
    // instead of an assertion message.
    final Intent last = sent.get(sent.size() - 1);
    // The newest broadcast must be the widget update; any later broadcast of another kind fails
    // this check.
    assertEquals("com.valsalix.updateWidget", last.getAction());
    return last.getStringExtra(extra);
  }

  /** The zone is stored, shown on tzButton, applied to the clock and broadcast. */
  private static void assertZone(final ScrollingActivity activity, final String gmt) {
    assertEquals(gmt, data().getString("gmt", null));
    // The label spaces out the sign, so GMT+09:00 is expected as "Time circle: GMT + 09:00". Both
    // replaces can run in turn because a zone string carries only one sign.
    assertEquals("Time circle: " + gmt.replace("-", " - ").replace("+", " + "),
        ((Button) activity.findViewById(R.id.tzButton)).getText().toString());
    assertEquals(gmt, ((TextClock) activity.findViewById(R.id.textClock2)).getTimeZone());
    // Only the newest broadcast is checked, so the zone change must be the last thing sent before
    // this call.
    assertEquals(gmt, lastBroadcast("gmt"));
  }

  @Test
  public void longPressShowsStartTimeNow() throws Exception {
    // The stored start time that the long press must make the clock read.
    data().edit().putString("start_time", "05:17").commit();
    final ScrollingActivity activity = launch();
    activity.findViewById(R.id.MainButton).performLongClick();
    // The long press chooses its own zone, so the expected zone is read back from storage.
    // assertZone then checks only that the stored zone, the label, the clock and the broadcast
    // agree.
    assertZone(activity, data().getString("gmt", null));
    StartTest.assertStoredZoneReads(5, 17);
    // The second launch runs under a device zone whose current offset differs from its standard
    // offset, and the stored zone must still read 05:17.
    TimeZone.setDefault(StartTest.summer());
    launch().findViewById(R.id.MainButton).performLongClick();
    StartTest.assertStoredZoneReads(5, 17);
  }

  @Test
  public void computeOffsetIsExactInWholeMinutesAndWraps() {
    // All six cases fit one rule: result = second - (first - third), brought into range by a whole
    // day. Here 00:03 at +02:00 is 22:03 GMT, and 07:00 - 22:03 gives +08:57. In the fifth case,
    // 07:00 - 21:00 = -14:00, and adding 24 h gives +10:00.
    assertEquals("+08:57", ScrollingActivity.GmtOffsetCalculator.computeOffset("00:03", "07:00", "+02:00"));
    assertEquals("-01:00", ScrollingActivity.GmtOffsetCalculator.computeOffset("10:00", "07:00", "+02:00"));
    assertEquals("-00:30", ScrollingActivity.GmtOffsetCalculator.computeOffset("07:30", "07:00", "+00:00"));
    assertEquals("-02:30", ScrollingActivity.GmtOffsetCalculator.computeOffset("09:30", "07:00", "+00:00"));
    assertEquals("+10:00", ScrollingActivity.GmtOffsetCalculator.computeOffset("23:00", "07:00", "+02:00"));
    assertEquals("-10:30", ScrollingActivity.GmtOffsetCalculator.computeOffset("05:00", "07:00", "-12:30"));
  }

  @Test
  public void timeDilationMovesOneHourWest() throws Exception {
    final ScrollingActivity activity = launch();
    // No zone is stored, so the step starts from the GMT+08:00 default.
    activity.findViewById(R.id.timeDilation).performClick();
    assertZone(activity, "GMT+07:00");
  }

  @Test
  public void timeWarpMovesOneHourEast() throws Exception {
    final ScrollingActivity activity = launch();
    activity.findViewById(R.id.timeWarp).performClick();
    assertZone(activity, "GMT+09:00");
  }

  /**
   * Stores from as the zone, then launches a fresh screen so it reads that zone. It taps button
   * and returns the zone that the tap stored.
   */
  private static String click(final int button, final String from) throws Exception {
    data().edit().putString("gmt", from).commit();
    launch().findViewById(button).performClick();
    return data().getString("gmt", null);
  }

  @Test
  public void hourStepsKeepSignAndWrap() throws Exception {
    // The whole offset moves by an hour, not only the hour field, so +00:15 becomes -00:45 and the
    // minutes keep their value.
    assertEquals("GMT-00:45", click(R.id.timeDilation, "GMT+00:15"));
    // Stepping past -12 wraps by a whole day: -13:00 becomes +11:00 and -13:30 becomes +10:30.
    // Eastward, +13:30 likewise becomes -10:30, and -01:00 plus an hour shows as +00:00.
    assertEquals("GMT+11:00", click(R.id.timeDilation, "GMT-12:00"));
    assertEquals("GMT+10:30", click(R.id.timeDilation, "GMT-12:30"));
    assertEquals("GMT+00:45", click(R.id.timeWarp, "GMT-00:15"));
    assertEquals("GMT+00:00", click(R.id.timeWarp, "GMT-01:00"));
    assertEquals("GMT-10:30", click(R.id.timeWarp, "GMT+12:30"));
  }

  private static void touch(final View view, final int action, final float y) {
    // Every event uses down time and event time 0 and the view's horizontal centre. Only action
    // and y change, so the picker sees a purely vertical gesture.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, y, 0));
  }

  /** Drags by dy in four moves, then lets the picker's Timer and Handler settle. */
  static void drag(final PickerView picker, final float dy) throws Exception {
    final float y = picker.getHeight() / 2f;
    touch(picker, MotionEvent.ACTION_DOWN, y);
    for (int i = 1; i <= 4; i++) {
      // Four MOVE steps of dy/4 each, so a 24 px drag moves 6 px at a time.
      touch(picker, MotionEvent.ACTION_MOVE, y + dy * i / 4);
    }
    touch(picker, MotionEvent.ACTION_UP, y + dy);
    // Sixty rounds of a 10 ms sleep (about 600 ms) give the picker's Timer thread real time to
    // post its steps. Each idle then runs those posts on the paused main looper. Fewer rounds
    // could let a test assert before the picker has settled.
    for (int i = 0; i < 60; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void zonePickerSetsTheDraggedZone() throws Exception {
    final ScrollingActivity activity = launch();
    activity.findViewById(R.id.tzButton).performClick();
    // Idling runs the fragment transaction, so the "picker" tag can be found.
    shadowOf(Looper.getMainLooper()).idle();
    final View dialog = ((TimePickerFragment) activity.getFragmentManager().findFragmentByTag("picker"))
        .getDialog().getWindow().getDecorView();
    final PickerView hours = dialog.findViewById(R.id.pickerViewh);
    // One row down, a little past it, shows the hour before +08 in the list: +09.
    drag(hours, hours.getHeight() * 0.3f);
    // Dragging the minutes up the same distance moves one row the other way, from the :00 of
    // GMT+08:00 to :01, which gives GMT+09:01.
    drag((PickerView) dialog.findViewById(R.id.pickerViewm), -hours.getHeight() * 0.3f);
    dialog.findViewById(R.id.buttonok).performClick();
    assertZone(activity, "GMT+09:01");
  }

  @Test
  public void pickerRotatesPastHalfARowAndSelectsByValue() throws Exception {
    // Any set-up activity serves as the context. The picker is never attached to a window, so it
    // is measured and laid out by hand at 100 by 200 px.
    final PickerView picker = new PickerView(Robolectric.buildActivity(AboutActivity.class).setup().get());
    picker.setData(new java.util.ArrayList<>(List.of("a", "b", "c", "d", "e")));
    picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
    picker.layout(0, 0, 100, 200);
    final String[] picked = new String[1];
    picker.setOnSelectListener(item -> picked[0] = item);
    picker.setSelected("d");
    // "x" is not in the data. The drags below still start from "d", so an unknown value leaves the
    // selection unchanged.
    picker.setSelected("x");
    // A row is 46 px at 200 px high: 22 px settles back, 24 px moves one row.
    drag(picker, 22);
    assertEquals("d", picked[0]);
    // Just past half a row down selects the item before "d". The drag back up returns to it.
    drag(picker, 24);
    assertEquals("c", picked[0]);
    drag(picker, -24);
    assertEquals("d", picked[0]);
  }

  @Test
  public void todoSavesOnDoneAndComesBackAtTheNextStart() throws Exception {
    final EditText todo = launch().findViewById(R.id.toDoText);
    todo.setText("buy milk");
    todo.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("buy milk", data().getString("todo", null));
    assertEquals("buy milk", lastBroadcast("todo"));
    assertEquals("buy milk", ((EditText) launch().findViewById(R.id.toDoText)).getText().toString());
  }

  @Test
  public void todoRevertsOnOtherActionsAndSavesFromTheFocusButton() throws Exception {
    final ScrollingActivity activity = launch();
    final EditText todo = activity.findViewById(R.id.toDoText);
    final View save = activity.findViewById(R.id.qr_button);
    // Stored after launch, so the field does not show it yet. "saved" is what an action other than
    // DONE restores.
    data().edit().putString("todo", "saved").commit();
    todo.setText("scratch");
    // GO is not DONE, so the field reverts to the stored text and the focus button stays hidden.
    todo.onEditorAction(EditorInfo.IME_ACTION_GO);
    assertEquals("saved", todo.getText().toString());
    assertEquals(View.GONE, save.getVisibility());
    // Taking focus shows the qr_button. Clicking it saves the current text and hides the button
    // again.
    todo.requestFocus();
    assertEquals(View.VISIBLE, save.getVisibility());
    todo.setText("call");
    save.performClick();
    assertEquals("call", data().getString("todo", null));
    assertEquals(View.GONE, save.getVisibility());
  }

  @Test
  public void aboutCardAndMenuOpenAbout() throws Exception {
    final ScrollingActivity activity = launch();
    activity.findViewById(R.id.aboutcard).performClick();
    // getNextStartedActivity consumes the intent, so the menu check below reads only the intent
    // that the menu started.
    final Intent fromCard = shadowOf(activity).getNextStartedActivity();
    assertEquals(AboutActivity.class.getName(), fromCard.getComponent().getClassName());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
    assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The card's intent is reused to build AboutActivity, to check that the screen has an action
    // bar.
    final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, fromCard).setup().get();
    assertNotNull(about.getActionBar());
  }
}
