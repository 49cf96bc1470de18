package com.valsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextClock;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 1: the launcher opens ScrollingActivity in the stored zone, or the device's. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** Starts the app as the launcher does: through the manifest's enabled launcher alias. */
  static ScrollingActivity launch() throws Exception {
    final Context context = RuntimeEnvironment.getApplication();
    final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(context.getPackageName());
    // resolveActivity picks the launcher entry that is enabled now. With none enabled, info is
    // null and the next line throws.
    final ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
    main.setClassName(context, info.activityInfo.name);
    final Class<? extends ScrollingActivity> target =
        Class.forName(info.activityInfo.targetActivity).asSubclass(ScrollingActivity.class);
    final ScrollingActivity activity = Robolectric.buildActivity(target, main).setup().get();
    // Advancing the paused looper's clock by two seconds also runs delayed posts, not only those
    // due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    return activity;
  }

  static int minuteOfDay(final String zone) {
    final Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone));
    // Gives 0 to 1439; for example, 13:05 gives 785.
    return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
  }

  /** The clock in the stored zone reads hour:minute now (or a minute later, if one ticked). */
  static void assertStoredZoneReads(final int hour, final int minute) {
    final String gmt = data().getString("gmt", null);
    // Adding 1440 before the modulus keeps the result non-negative across midnight. Reading 00:00
    // against 23:59 gives (0 - 1439 + 1440) % 1440 = 1 and passes. A reading one minute early
    // gives 1439 and fails.
    final int late = (minuteOfDay(gmt) - (hour * 60 + minute) + 1440) % 1440;
    assertTrue(gmt + " is " + late + " minutes past " + hour + ":" + minute, late <= 1);
  }

  /** A device zone in summer time (+02:00) all year, whose standard name is GMT+01:00. */
  static TimeZone summer() {
    // A day-of-week of 0 makes start and end exact dates. Ending at 86400000 ms, the end of 31
    // December, keeps daylight time on all year with the default one-hour saving.
    return new SimpleTimeZone(3600000, "Test/Summer", Calendar.JANUARY, 1, 0, 0, Calendar.DECEMBER, 31, 0, 86400000);
  }

  static SharedPreferences data() {
    // Mode 0 is MODE_PRIVATE.
    return RuntimeEnvironment.getApplication().getSharedPreferences("com.valsalix.data", 0);
  }

  private static void assertStartsIn(final String zone, final String label) throws Exception {
    final ScrollingActivity activity = launch();
    assertEquals("Time circle: " + label, ((Button) activity.findViewById(R.id.tzButton)).getText().toString());
    assertEquals(zone, ((TextClock) activity.findViewById(R.id.textClock2)).getTimeZone());
    final int progress = ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress();
    // The bar is expected in thousandths of a day: at 12:00, 720 * 1000 / 1440 = 500. Integer
    // division and a minute ticking between readings allow a difference of one.
    assertTrue("progress " + progress, Math.abs(progress - minuteOfDay(zone) * 1000 / 1440) <= 1);
  }

  @Test
  public void launcherStartShowsTheDeviceZone() throws Exception {
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    assertStartsIn("GMT+08:00", "GMT + 08:00");
  }

  @Test
  public void launcherStartShowsTheStoredZone() throws Exception {
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    data().edit().putString("gmt", "GMT-03:30").commit();
    assertStartsIn("GMT-03:30", "GMT - 03:30");
  }

  @Test
  public void launcherStartShowsANamedOrSummerDeviceZoneAsItsOffsetNow() throws Exception {
    // A named zone must show as its offset now, and summer() as +02:00 rather than its standard
    // GMT+01:00.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    assertStartsIn("GMT+09:00", "GMT + 09:00");
    TimeZone.setDefault(summer());
    assertStartsIn("GMT+02:00", "GMT + 02:00");
  }

  /** The minute ticker leaves the serial task executor when its screen goes. */
  @Test
  public void leavingTheScreenFreesTheTaskExecutor() throws Exception {
    final ExecutorService serial = Executors.newSingleThreadExecutor();
    // AsyncTasks now run on one thread. A task still running after destroy would block the empty
    // task queued behind it, and get would time out after 5 s.
    ShadowPausedAsyncTask.overrideExecutor(serial);
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
    Robolectric.buildActivity(ScrollingActivity.class).setup().destroy();
    serial.submit(() -> { }).get(5, TimeUnit.SECONDS);
    serial.shutdown();
  }
}
