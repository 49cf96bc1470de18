/*
 * Turns the list of id/title maps built by SettingsActivity into rows, each showing a title and a
 * value. getItemId returns a map's "id", and getView uses it to choose the value. Id 0 shows
 * "start_time" from the "com.valsalix.data" preferences, defaulting to "07:00". Id 1 shows the
 * icon label passed at construction. Other ids set no value.
 */
package com.valsalix;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SettingsAdapter extends BaseAdapter {
    /**
     * Kept by reference; the adapter reads the caller's list directly for count, titles and ids.
     */
    private List<Map<String, Object>> items;
    private Context context;
    private String iconName;
    public SettingsAdapter(Context context,
                           List<Map<String, Object>> items, String iconName) {
        this.context = context;
        this.items = items;
        this.iconName = iconName;
    }


    @Override
    public int getCount() {
        return items.size();
    }
    public String getTitle(int position) {
        return (String) items.get(position).get("title");
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        // The "id" entry must be an Integer; a missing entry or another type throws here.
        return ((Integer) items.get(position).get("id")).intValue();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.hui_list, parent, false);
        ((TextView) view.findViewById(R.id.list_title))
                .setText(getTitle(position));
        // Read on every getView call, so a rebuilt row shows the latest saved start time.
        SharedPreferences timeDataStorage = context.getSharedPreferences(
                "com.valsalix.data", Context.MODE_PRIVATE);
        switch ((int) getItemId(position)) {
            case 0:
                String time = timeDataStorage.getString("start_time", "07:00");
                ((TextView) view.findViewById(R.id.list_value)).setText(time);
                break;
            case 1:
                ((TextView) view.findViewById(R.id.list_value)).setText(iconName);
                break;
            default:
                break;
        }
        return view;
    }

}
