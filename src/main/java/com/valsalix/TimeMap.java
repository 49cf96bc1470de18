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

public class TimeMap extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as update to onUpdate, so an
        // update broadcast redraws twice: once there with stored values and once here with its
        // extras.
        super.onReceive(context, intent);
        String gmt = intent.getStringExtra("gmt");
        String todo = intent.getStringExtra("todo");
        updateWidget(context, AppWidgetManager.getInstance(context), gmt, todo );
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Each pass repeats the same full redraw, because updateWidget targets all instances of
        // this provider, not the given appWidgetId.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, null, null);
        }
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             String gmt, String todo) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.time_map);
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
            // Falls back to an empty to-do line; TimeMapOneLine falls back to a string resource
            // instead.
            todo = timeDataStorage.getString("todo", "");
        }
        // Calls setTimeZone on the clock view through RemoteViews, passing the zone string as is.
        views.setString(R.id.textClock7, "setTimeZone", gmt);
        // Pads the sign with spaces for display, so "+05:30" is shown as " + 05:30" after the
        // caption.
        views.setTextViewText(R.id.appwidget_text, context.getString(R.string.display_timecircle_less) + gmt.replace("+"," + ").replace("-", " - "));
        views.setTextViewText(R.id.todo, todo);
        Intent intent = new Intent(context, ScrollingActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for ScrollingActivity
        // across redraws.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
        ComponentName thisWidget = new ComponentName(context, TimeMap.class);
        appWidgetManager.updateAppWidget(thisWidget, views);
    }

    @Override
    public void onEnabled(Context context) {
    }
    @Override
    public void onDisabled(Context context) {
    }
}
