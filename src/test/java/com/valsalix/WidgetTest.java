/*
 * Places the app's two widget providers through Robolectric's AppWidgetManager shadow and checks
 * what their views show: the clock zone, the spaced zone label and the note. Values come from the
 * preferences, or from the device zone and fixed texts when nothing is stored. The app's update
 * broadcast refreshes placed views, and its extras take precedence over stored values.
 * ProviderUpdate passes the ComponentName form of updateAppWidget on to the id form, so updates
 * addressed to a provider reach the views placed here.
 */
package com.valsalix;

import static com.valsalix.StartTest.data;
import static com.valsalix.StartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Jobs 11 and 12: the widgets, placed, updated and refreshed by the app's broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdate.class)
public class WidgetTest {

  /**
   * The host's gap: Robolectric's ShadowAppWidgetManager lacks updateAppWidget(ComponentName,
   * RemoteViews). This hands it on to the id overload with the provider's widget ids.
   */
  @Implements(AppWidgetManager.class)
  public static class ProviderUpdate extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(final ComponentName provider, final RemoteViews views) {
      // Every id of that provider gets the same views.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  @Before
  public void deviceZone() {
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
  }

  private static ShadowAppWidgetManager widgets() {
    return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
  }

  /** Places a widget, as the home screen does, and gives its view. */
  private static View place(final Class<? extends AppWidgetProvider> provider, final int layout) {
    // The tests keep this view and read later updates from it, so each update must refresh the
    // view in place.
    return widgets().getViewFor(widgets().createWidget(provider, layout));
  }

  private static void assertShows(final View widget, final int clock, final String zone,
                                  final int label, final String labelText, final int todo, final String todoText) {
    assertEquals(zone, ((TextClock) widget.findViewById(clock)).getTimeZone());
    assertEquals(labelText, ((TextView) widget.findViewById(label)).getText().toString());
    assertEquals(todoText, ((TextView) widget.findViewById(todo)).getText().toString());
  }

  /** A tap on the widget's root opens ScrollingActivity. */
  private static void assertTapOpensTheApp(final View widget, final int root) {
    widget.findViewById(root).performClick();
    final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(ScrollingActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void timeMapShowsTheStoredZoneAndFollowsTheApp() throws Exception {
    data().edit().putString("gmt", "GMT+05:30").putString("todo", "tea").commit();
    final View widget = place(TimeMap.class, R.layout.time_map);
    assertShows(widget, R.id.textClock7, "GMT+05:30", R.id.appwidget_text, "Circle: GMT + 05:30", R.id.todo, "tea");
    // The tap moves the zone an hour east, and its broadcast refreshes the placed widget to
    // GMT+06:30 while the note stays "tea".
    launch().findViewById(R.id.timeWarp).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertShows(widget, R.id.textClock7, "GMT+06:30", R.id.appwidget_text, "Circle: GMT + 06:30", R.id.todo, "tea");
    assertTapOpensTheApp(widget, R.id.widgetLayout);
  }

  @Test
  public void timeMapOneLineShowsTheNoteAndFollowsTheApp() throws Exception {
    // Placed before anything is stored, so the note seen here arrives only through the DONE
    // broadcast.
    final View widget = place(TimeMapOneLine.class, R.layout.time_map_one_line);
    final EditText todo = launch().findViewById(R.id.toDoText);
    todo.setText("call home");
    todo.onEditorAction(EditorInfo.IME_ACTION_DONE);
    shadowOf(Looper.getMainLooper()).idle();
    assertShows(widget, R.id.textClock71, "GMT+08:00", R.id.appwidget_text1, "TC GMT + 08:00", R.id.todo1, "call home");
    assertTapOpensTheApp(widget, R.id.widgetLayout1);
  }

  @Test
  public void widgetsFallBackToStoredThenDeviceValues() {
    final View full = place(TimeMap.class, R.layout.time_map);
    final View line = place(TimeMapOneLine.class, R.layout.time_map_one_line);
    // With nothing stored, the full widget shows an empty note and the one-line widget shows the
    // widget_todo string.
    assertShows(full, R.id.textClock7, "GMT+08:00", R.id.appwidget_text, "Circle: GMT + 08:00", R.id.todo, "");
    assertShows(line, R.id.textClock71, "GMT+08:00", R.id.appwidget_text1, "TC GMT + 08:00", R.id.todo1,
        RuntimeEnvironment.getApplication().getString(R.string.widget_todo));

    data().edit().putString("gmt", "GMT-04:00").putString("todo", "stored").commit();
    // The broadcast carries only gmt, so the zone comes from the extra and the note from storage.
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent("com.valsalix.updateWidget").putExtra("gmt", "GMT+01:00"));
    shadowOf(Looper.getMainLooper()).idle();
    assertShows(full, R.id.textClock7, "GMT+01:00", R.id.appwidget_text, "Circle: GMT + 01:00", R.id.todo, "stored");
    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent("com.valsalix.updateWidget").putExtra("todo", "sent"));
    shadowOf(Looper.getMainLooper()).idle();
    assertShows(line, R.id.textClock71, "GMT-04:00", R.id.appwidget_text1, "TC GMT - 04:00", R.id.todo1, "sent");
  }

  @Test
  public void widgetsShowANamedDeviceZoneAsItsOffset() {
    // A named device zone must appear as its fixed offset in both widgets.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    assertShows(place(TimeMap.class, R.layout.time_map), R.id.textClock7, "GMT+09:00",
        R.id.appwidget_text, "Circle: GMT + 09:00", R.id.todo, "");
    assertEquals("GMT+09:00", ((TextClock) place(TimeMapOneLine.class, R.layout.time_map_one_line)
        .findViewById(R.id.textClock71)).getTimeZone());
  }
}
