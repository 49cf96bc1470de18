/*
 * Opens SettingsActivity from the intent that the main screen's Settings menu starts, and drives
 * its ListView rows through the dialogs they open, found by fragment tag. Row 0 holds the start
 * time and opens the "stpicker" time dialog. Row 1 holds the icon choice and opens "cif", whose
 * four cards each enable one launcher alias and disable the rest. Results are read from the
 * preferences, the row's value text, the package manager's component states and the latest toast.
 * The new start time is also checked end to end with a long press on the main screen.
 */
package com.valsalix;

import static com.valsalix.StartTest.data;
import static com.valsalix.StartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 10: the settings screen, opened from the main screen's Settings menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * The three arrays are parallel: index i pairs an alias, the card that enables it and the label
   * the row shows for it.
   */
  private static final String[] ALIASES = {"com.valsalix.Sal", "com.valsalix.Sas", "com.valsalix.Sar", "com.valsalix.Sat"};
  private static final int[] CARDS = {R.id.cibl, R.id.cibs, R.id.cibr, R.id.cibt};
  private static final int[] NAMES = {R.string.icon_li, R.string.icon_st, R.string.icon_r, R.string.icon_tr};

  @Before
  public void deviceZone() {
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
  }

  private static SettingsActivity openSettings() throws Exception {
    final ScrollingActivity main = launch();
    assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
    // The menu only starts an intent, so the activity is built from that intent. It is made
    // visible so its list lays out child rows, and the looper is idled so work posted at start-up
    // finishes.
    final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();
    return settings;
  }

  private static View row(final SettingsActivity settings, final int position) {
    // getChildAt counts from the first visible row, so these positions match adapter positions
    // only while the list is scrolled to the top.
    return ((ListView) settings.findViewById(R.id.listv)).getChildAt(position);
  }

  private static String text(final View row, final int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** Taps a row and gives the view of the dialog that it opens under tag. */
  private static View tap(final SettingsActivity settings, final int position, final String tag) {
    final ListView list = settings.findViewById(R.id.listv);
    list.performItemClick(row(settings, position), position, list.getItemIdAtPosition(position));
    shadowOf(Looper.getMainLooper()).idle();
    // The tag must match the one the dialog was shown under; otherwise findFragmentByTag gives
    // null and getDialog throws.
    return ((DialogFragment) settings.getFragmentManager().findFragmentByTag(tag)).getDialog()
        .getWindow().getDecorView();
  }

  @Test
  public void settingsMenuListsStartTimeAndIcon() throws Exception {
    final SettingsActivity settings = openSettings();
    final String[] titles = settings.getResources().getStringArray(R.array.settings);
    assertEquals(titles.length, ((ListView) settings.findViewById(R.id.listv)).getCount());
    assertEquals(titles[0], text(row(settings, 0), R.id.list_title));
    // With no start_time stored, the row shows 07:00. Row 1 shows the first alias's name.
    assertEquals("07:00", text(row(settings, 0), R.id.list_value));
    assertEquals(titles[1], text(row(settings, 1), R.id.list_title));
    assertEquals(settings.getString(R.string.icon_li), text(row(settings, 1), R.id.list_value));
  }

  @Test
  public void startTimeRowStoresThePickedTimeForTheLongPress() throws Exception {
    data().edit().putString("start_time", "06:30").commit();
    final SettingsActivity settings = openSettings();
    assertEquals("06:30", text(row(settings, 0), R.id.list_value));
    final View dialog = tap(settings, 0, "stpicker");
    final PickerView hours = dialog.findViewById(R.id.pickerViewh);
    // Hours run from 23 down: one row down from 06 is 07; minutes one row up from 30 is 31.
    MainScreenTest.drag(hours, hours.getHeight() * 0.3f);
    MainScreenTest.drag((PickerView) dialog.findViewById(R.id.pickerViewm), -hours.getHeight() * 0.3f);
    // OK writes the time and refreshes the row in place, without reopening the screen.
    dialog.findViewById(R.id.buttonok).performClick();
    assertEquals("07:31", data().getString("start_time", null));
    assertEquals("07:31", text(row(settings, 0), R.id.list_value));

    // A fresh launch long-presses with the new time, so the clock in the chosen zone must read
    // 07:31.
    launch().findViewById(R.id.MainButton).performLongClick();
    StartTest.assertStoredZoneReads(7, 31);
  }

  @Test
  public void eachIconCardEnablesItsAliasAlone() throws Exception {
    final SettingsActivity settings = openSettings();
    final PackageManager packages = settings.getPackageManager();
    // The same settings screen serves every pass, so each pass also checks that the alias enabled
    // by the pass before is switched off again.
    for (int card = 0; card < CARDS.length; card++) {
      // The dialog is opened again on each pass because a card tap closes it, as the isShown check
      // confirms.
      final View dialog = tap(settings, 1, "cif");
      dialog.findViewById(CARDS[card]).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      for (int alias = 0; alias < ALIASES.length; alias++) {
        assertEquals(ALIASES[alias], alias == card ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            packages.getComponentEnabledSetting(new ComponentName(settings, ALIASES[alias])));
      }
      assertEquals(settings.getString(NAMES[card]), text(row(settings, 1), R.id.list_value));
      assertEquals(settings.getString(R.string.switching_icon), ShadowToast.getTextOfLatestToast());
      assertFalse(dialog.isShown());
      // A newly opened settings screen must show the same label, so the choice outlives the screen
      // that made it.
      assertEquals(settings.getString(NAMES[card]), text(row(openSettings(), 1), R.id.list_value));
    }
  }
}
