/*
 * Runs the main screen: a clock shown at a chosen GMT offset, a bar showing how far that zone's
 * day has gone, and a to-do field. The offset lives in gmt as text like GMT+05:30. It is read from
 * preferences at creation and changed by a long press on the main button, by one-hour minus and
 * plus buttons, or by a picker dialog. Each change goes through applyTimeZone, which updates the
 * clock, label and bar and broadcasts the offset to the widget; the new value is then committed to
 * the "gmt" preference. A background task re-animates the bar once a minute until the activity is
 * destroyed.
 */
package com.valsalix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScrollingActivity extends Activity {

  /**
   * The handlers slice this by position: the sign and hour sit right after "T", and the minutes
   * are the two characters after ":".
   */
  private String gmt = null;
  private TextClock clock = null;
  private Button tzButton = null;
  private EditText toDoText;
  private ProgressBar progressBar;
  private AsyncTask<String, Integer, String> progressTask;

  private void saveTodo() {
    toDoText = (EditText) findViewById(R.id.toDoText);
    final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
    String txt = toDoText.getText().toString();
    final Intent sendIntent = new Intent("com.valsalix.updateWidget");
    sendIntent.putExtra("todo", txt);
    getApplicationContext().sendBroadcast(sendIntent);
    final SharedPreferences.Editor ed = p.edit();
    ed.putString("todo", txt);
    ed.commit();
  }

  private void applyTimeZone() {
    clock.setTimeZone(gmt);
    // Spaces out the sign for the label, so GMT+05:30 shows as GMT + 05:30. This needs clock,
    // tzButton and progressBar, which onCreate finds before its first call.
    tzButton.setText(getString(R.string.display_timecircle) + gmt.replace("-", " - ").replace("+", " + "));

    final Intent sendIntent = new Intent("com.valsalix.updateWidget");
    sendIntent.putExtra("gmt", gmt);
    getApplicationContext().sendBroadcast(sendIntent);
    updateProgress();
  }

  // Refreshes the day progress once a minute
  class ProgressTask extends AsyncTask<String, Integer, String> {

    /**
     * Loops until the thread is interrupted; cancel(true) from onDestroy breaks the sleep and ends
     * the task with "broke". publishProgress gets no values, so the progress arrays are empty and
     * serve only as a tick.
     */
    protected String runTicker(String... params) {
      while (true) {
        try {
          Thread.sleep(60000);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return "broke";
        }
        publishProgress();
      }
    }

    protected void showResult(String result) {
      super.onPostExecute(result);
    }

    protected void refreshProgress(Integer... progress) {
      updateProgress();
      super.onProgressUpdate(progress);
    }


    @Override
    protected String doInBackground(String... params) {
      return runTicker(params);
    }

    @Override
    protected void onPostExecute(String result) {
      showResult(result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      // onProgressUpdate runs on the UI thread, so the minute tick can safely touch the progress
      // bar from here.
      refreshProgress(progress);
    }
  }

  private void updateProgress() {
    int hr;
    int mn;
    try {
      // Formats the present time in the gmt zone and parses the two numbers back; if that throws,
      // the Calendar path reads the same fields instead.
      final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
      timeFormat.setTimeZone(TimeZone.getTimeZone(gmt));
      final String s = timeFormat.format(new Date());
      hr = Integer.parseInt(s.substring(0, s.indexOf(":")));
      mn = Integer.parseInt(s.substring(s.indexOf(":") + 1));
    } catch (Exception e) {
      long curDate = System.currentTimeMillis();
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(curDate);
      cal.setTimeZone(TimeZone.getTimeZone(gmt));
      hr = cal.get(Calendar.HOUR_OF_DAY);
      mn = cal.get(Calendar.MINUTE);
    }
    // Minutes since midnight: 13:30 gives 810, and a target of 562 after integer division.
    final int val = mn + 60 * hr;
    // minutes of the day scaled to 0..1000 (1440 minutes per day)
    final int targetProgress = val * 1000 / 1440;

    final ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", targetProgress);
    animation.setDuration(1000);
    animation.setInterpolator(new BounceInterpolator());
    animation.start();
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scrolling);
    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setActionBar(toolbar);


    clock = (TextClock) findViewById(R.id.textClock2);
    tzButton = (Button) findViewById(R.id.tzButton);
    final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);

    // Defaults to the device zone's offset now, as the rest of the class parses gmt: GMT plus a
    // signed HH:MM.
    gmt = p.getString("gmt", GmtOffsetCalculator.currentGmt(DateFormat.getDateTimeInstance().getTimeZone()));
    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    applyTimeZone();

    progressTask = new ProgressTask().execute();

    final Button b = (Button) findViewById(R.id.MainButton);
    // A long press sets the offset at which the clock now reads the start_time preference (07:00
    // if unset), given the device's current time and zone.
    b.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String s = timeFormat.format(new Date());
        String timePattern = "[0-9][0-9]:[0-9][0-9]";
        // A time that is not two ASCII digits, a colon and two digits, as some locales print, is
        // rebuilt from Calendar with zero padding so computeOffset can parse it.
        if (!s.matches(timePattern)) {
          String hourPart;
          long curDate = System.currentTimeMillis();
          Calendar cal = Calendar.getInstance();
          cal.setTimeInMillis(curDate);
          int hr = cal.get(Calendar.HOUR_OF_DAY), mn = cal.get(Calendar.MINUTE);
          if (hr < 10) hourPart = "0" + hr + ":";
          else hourPart = hr + ":";
          if (mn < 10) s = hourPart + "0" + mn;
          else s = hourPart + mn;
        }
        String localZone = GmtOffsetCalculator.currentGmt(timeFormat.getTimeZone());
        // Cuts the signed offset out of text like GMT+02:00, giving +02:00.
        String localOffset = localZone.substring(localZone.indexOf("T") + 1, localZone.indexOf(":") + 3);
        final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
        gmt = "GMT" + GmtOffsetCalculator.computeOffset(s, p.getString("start_time", "07:00"), localOffset);
        // A zero offset has two spellings; folding -00:00 into +00:00 keeps one stored form.
        if ("GMT-00:00".equals(gmt)) gmt = "GMT+00:00";

        applyTimeZone();

        final SharedPreferences.Editor ed = p.edit();
        ed.putString("gmt", gmt);
        ed.commit();
        return true;
      }
    });

    Button buttonSubt = (Button) findViewById(R.id.timeDilation);
    buttonSubt.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Steps the offset one hour west. parseInt takes the sign, so +05:30 gives hr 5 and mn 30,
        // while -00:30 gives hr 0 and its minus survives only in oriTime.
        String oriTime = gmt.substring(gmt.indexOf("T") + 1, gmt.indexOf(":") + 3);
        int hr = Integer.parseInt(oriTime.substring(0, oriTime.indexOf(":")));
        int mn = Integer.parseInt(oriTime.substring(oriTime.indexOf(":") + 1));
        String dh;
        // +00:MM less an hour crosses zero, so the hour becomes -00 and the minutes flip: +00:15
        // becomes -00:45.
        if (hr == 0 && mn > 0 && "+".equals(oriTime.substring(0, 1))) {
          dh = "-00";
          mn = 60 - mn;
        } else {
          int lastHour = hr - 1;
          // Going below -12 wraps through 24 hours: -12:00 becomes +11:00, and -12:30 becomes
          // +10:30 with the minutes flipped.
          if (lastHour < -12) {
            lastHour += 24;
            if (mn > 0) {
              lastHour -= 1;
              mn = 60 - mn;
            }
          } else if (lastHour == -12) {
            if (mn > 0) {
              lastHour = 11;
              mn = 60 - mn;
            }
          }
          // Pads the hour to two digits and always writes a sign: 3 gives +03, -3 gives -03, -11
          // gives -11.
          if (lastHour < 10 && lastHour >= 0) dh = "+0" + lastHour;
          else if (lastHour > -10 && lastHour < 0) dh = "-0" + Math.abs(lastHour);
          else if (lastHour <= -10) dh = "" + lastHour;
          else dh = "+" + lastHour;
        }
        String dm;
        if (mn < 10) dm = "0" + mn;
        else dm = "" + mn;
        gmt = "GMT" + dh + ":" + dm;
        if ("GMT-00:00".equals(gmt)) gmt = "GMT+00:00";

        applyTimeZone();
        final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
        final SharedPreferences.Editor ed = p.edit();
        ed.putString("gmt", gmt);
        ed.commit();
      }
    });

    Button buttonAdd = (Button) findViewById(R.id.timeWarp);
    buttonAdd.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Steps the offset one hour east, mirroring the minus button.
        String oriTime = gmt.substring(gmt.indexOf("T") + 1, gmt.indexOf(":") + 3);
        int hr = Integer.parseInt(oriTime.substring(0, oriTime.indexOf(":")));
        int mn = Integer.parseInt(oriTime.substring(oriTime.indexOf(":") + 1));
        String dh;
        // -00:MM plus an hour crosses zero, so -00:15 becomes +00:45.
        if (hr == 0 && mn > 0 && "-".equals(oriTime.substring(0, 1))) {
          dh = "+00";
          mn = 60 - mn;
        } else if (hr == -1) {
          dh = "-00";
        } else {
          int nextHour = hr + 1;
          // Going above +12 wraps: +12:00 becomes -11:00 and +12:30 becomes -10:30; reaching +12
          // with minutes left turns +11:30 into -11:30.
          if (nextHour > 12) {
            nextHour -= 24;
            if (mn > 0) {
              nextHour += 1;
              mn = 60 - mn;
            }
          } else if (nextHour == 12) {
            if (mn > 0) {
              nextHour = -11;
              mn = 60 - mn;
            }
          }
          if (nextHour < 10 && nextHour >= 0) dh = "+0" + nextHour;
          else if (nextHour > -10 && nextHour < 0) dh = "-0" + Math.abs(nextHour);
          else if (nextHour <= -10) dh = "" + nextHour;
          else dh = "+" + nextHour;
        }
        String dm;
        if (mn < 10) dm = "0" + mn;
        else dm = "" + mn;
        gmt = "GMT" + dh + ":" + dm;
        if ("GMT-00:00".equals(gmt)) gmt = "GMT+00:00";
        applyTimeZone();
        final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
        final SharedPreferences.Editor ed = p.edit();
        ed.putString("gmt", gmt);
        ed.commit();
      }
    });

    toDoText = (EditText) findViewById(R.id.toDoText);
    toDoText.setText(p.getString("todo", ""));

    toDoText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId,
                                    KeyEvent event) {
        // Any editor action drops focus, which hides qr_button through the focus listener, while
        // setFocusableInTouchMode(true) lets a later tap focus the field again.
        v.setFocusable(false);
        v.setFocusableInTouchMode(true);
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          saveTodo();
        } else {
          // Actions other than Done discard the edit and restore the saved text.
          final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
          v.setText(p.getString("todo", ""));
        }
        return false;
      }
    });

    toDoText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        final Button qr_button = (Button) findViewById(R.id.qr_button);
        // qr_button shows only while the field has focus and serves as its save button.
        if (hasFocus == true) qr_button.setVisibility(View.VISIBLE);
        else qr_button.setVisibility(View.GONE);
      }
    });

    final Button qr_button = (Button) findViewById(R.id.qr_button);

    qr_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        toDoText.setFocusable(false);
        toDoText.setFocusableInTouchMode(true);
        saveTodo();
      }
    });

    tzButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        String oriTime = gmt.substring(gmt.indexOf("T") + 1, gmt.indexOf(":") + 3);
        final String hour = oriTime.substring(0, oriTime.indexOf(":"));
        final String minute = oriTime.substring(oriTime.indexOf(":") + 1);
        List<String> tzList = new ArrayList<>();
        // Hours run from +12 down to -12 with both +00 and -00, 26 entries in all, so offsets
        // between minus one hour and zero can be picked.
        for (int tz = 12; tz >= -12; tz--) {
          String tmpStr;
          if (tz < 10 && tz >= 0) {
            tmpStr = "+0" + tz;
            tzList.add(tmpStr);
            if (tz == 0) {
              tzList.add("-00");
            }
          } else if (tz >= 10) {
            tmpStr = "+" + tz;
            tzList.add(tmpStr);
          } else if (tz > -10) {
            tmpStr = "-0" + Math.abs(tz);
            tzList.add(tmpStr);
          } else {
            tmpStr = "" + tz;
            tzList.add(tmpStr);
          }
        }
        List<String> minuteList = new ArrayList<>();
        for (int mn = 0; mn <= 59; mn++) {
          String tmpStr;
          if (mn < 10) {
            tmpStr = "0" + mn;
            minuteList.add(tmpStr);
          } else {
            tmpStr = "" + mn;
            minuteList.add(tmpStr);
          }
        }
        final TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute, tzList, minuteList);
        timePicker.setOnTimeSelectListener(new TimePickerFragment.TimeSelectListener() {

          @Override
          public void onTimeSelected(final String gmtTime) {
            // The picker's string is taken as the part after GMT, like +05:30, and stored as
            // given.
            gmt = "GMT" + gmtTime;
            applyTimeZone();
            final SharedPreferences p = getSharedPreferences("com.valsalix.data", MODE_PRIVATE);
            final SharedPreferences.Editor ed = p.edit();
            ed.putString("gmt", gmt);
            ed.commit();
          }

        });
        timePicker.show(getFragmentManager(), "picker");
      }
    });

    final CardView aboutCard = (CardView) findViewById(R.id.aboutcard);
    aboutCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Intent intent = new Intent(ScrollingActivity.this, AboutActivity.class);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ScrollingActivity.this, v, "toAbt").toBundle());
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Interrupts the ticker's sleep, so the next activity's task can have the serial executor.
    progressTask.cancel(true);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_scrolling, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection
    final int id = item.getItemId();
    final boolean isValid;
    // Both screens open with a shared-element transition, from the toolbar or from the about card.
    if (id == R.id.action_settings) {
      final Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ScrollingActivity.this, findViewById(R.id.toolbar), "toSet").toBundle());
      isValid = true;
    } else if (id == R.id.action_about) {
      final Intent intent2 = new Intent(this, AboutActivity.class);
      startActivity(intent2, ActivityOptions.makeSceneTransitionAnimation(ScrollingActivity.this, findViewById(R.id.aboutcard), "toAbt").toBundle());
      isValid = true;
    } else {
      isValid = super.onOptionsItemSelected(item);
    }
    return isValid;
  }

  static class GmtOffsetCalculator {

    /** The zone's offset now, summer time included, as GMT+09:00 also where its name is JST. */
    static String currentGmt(final TimeZone tz) {
      // Offset in whole minutes, so -210 gives GMT-03:30; Locale.US keeps the digits ASCII for the
      // callers' parseInt.
      final int offset = tz.getOffset(System.currentTimeMillis()) / 60000;
      return String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    /**
     * Returns the offset at which the clock reads target while the local clock reads original, with
     * localtz like +02:00. Local 10:00 at +02:00 with target 07:00 gives 2 - (10 - 7) = -1, so
     * -01:00. The result is wrapped into -12..+12.
     */
    public static String computeOffset(final String original, final String target, final String localtz) {
      final int ethour = Integer.parseInt(original.substring(0, original.indexOf(":")));
      final int etmin = Integer.parseInt(original.substring(original.indexOf(":") + 1));
      final int athour = Integer.parseInt(target.substring(0, target.indexOf(":")));
      final int atmin = Integer.parseInt(target.substring(target.indexOf(":") + 1));
      // Starts after the sign at index 0, which is applied below, so localtz must begin with + or
      // -.
      final int lochour = Integer.parseInt(localtz.substring(1, localtz.indexOf(":")));
      final int locmin = Integer.parseInt(localtz.substring(localtz.indexOf(":") + 1));
      // All in whole minutes, so the result is exact.
      int localMinutes = lochour * 60 + locmin;
      if ("-".equals(localtz.substring(0, 1))) localMinutes = -localMinutes;
      final int worldtzOffset = (ethour * 60 + etmin) - (atmin + athour * 60);
      int diff = (localMinutes - worldtzOffset);
      // Local +09:00 (540), original 02:00 and target 07:00 give an offset of -300 and a diff of
      // 840, wrapped to -600, so -10:00.
      if (diff < -12 * 60) diff += 24 * 60;
      else if (diff > 12 * 60) diff -= 24 * 60;
      // Division truncates toward zero, so -30 minutes leave dh at 0 and the minus is added below.
      // -90 gives -01 and 30 minutes.
      int dh = diff / 60;
      int diffMinutes = Math.abs(diff % 60);
      String difInH;
      String difInM;
      // A one-digit hour is zero-padded, with its minus when negative; hours of -10 and below
      // already print their minus, and the plus sign is added at the end.
      if (Math.abs(dh) < 10) {
        if (dh >= 0) difInH = "0" + Math.abs(dh);
        else difInH = "-0" + Math.abs(dh);
      } else difInH = "" + dh;
      if (diffMinutes < 10) difInM = "0" + diffMinutes;
      else difInM = "" + diffMinutes;
      if (diff > -60 && diff < 0) difInH = "-" + difInH;
      if (diff >= 0) difInH = "+" + difInH;
      return difInH + ":" + difInM;
    }

  }

}
