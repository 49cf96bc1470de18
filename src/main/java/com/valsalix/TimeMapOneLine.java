package com.valsalix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.TimeZone;

public class TimeMapOneLine extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget broadcasts such as update to onUpdate, so an update
        // broadcast redraws twice: once with stored values and once with this intent's extras.
        super.onReceive(context, intent);
        String gmt = intent.getStringExtra("gmt");
        String todo = intent.getStringExtra("todo");
        updateWidget(context, AppWidgetManager.getInstance(context), gmt, todo);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Each pass is the same full redraw, because updateWidget targets all instances through
        // the ComponentName, not the given appWidgetId.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, null, null);
        }
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             String gmt, String todo) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.time_map_one_line);
        SharedPreferences timeDataStorage = context.getSharedPreferences(
                "com.valsalix.data", Context.MODE_PRIVATE);
        // The zone falls back to the stored "gmt", then to the default zone's offset now.
        if (gmt == null) {
            DateFormat df = DateFormat.getDateTimeInstance();
            TimeZone tz = df.getTimeZone();
            gmt = timeDataStorage.getString("gmt",
                    ScrollingActivity.GmtOffsetCalculator.currentGmt(tz));
        }
        if (todo == null) {
            // Unlike TimeMap, which shows an empty line, this falls back to the widget_todo string
            // when nothing is stored.
            todo = timeDataStorage.getString("todo", context.getString(R.string.widget_todo));
        }
        // Invokes setTimeZone on the clock view through RemoteViews with the zone string.
        views.setString(R.id.textClock71, "setTimeZone", gmt);
        // Uses the display_timecircle_min caption and spaces the sign, so "-03:00" reads " -
        // 03:00".
        views.setTextViewText(R.id.appwidget_text1, context.getString(R.string.display_timecircle_min) + gmt.replace("+"," + ").replace("-", " - "));
        views.setTextViewText(R.id.todo1, todo);
        Intent intent = new Intent(context, ScrollingActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent for ScrollingActivity
        // and refreshes it on each redraw.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetLayout1, pendingIntent);
        ComponentName thisWidget = new ComponentName(context, TimeMapOneLine.class);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onEnabled(Context context) {
    }
    @Override
    public void onDisabled(Context context) {
    }
}
