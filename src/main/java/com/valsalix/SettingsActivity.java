/*
 * Builds the settings screen, a list whose rows come from the settings string array. Tapping row 0
 * edits a stored start time, and tapping row 1 switches which of four launcher components is
 * enabled. Row ids equal array indexes, so the click switch here and SettingsAdapter's row
 * rendering both key on 0 and 1; any other row renders a title and does nothing on click. The
 * start time is shared with SettingsAdapter through the "com.valsalix.data" preferences under
 * "start_time". The current icon label is derived once in onCreate from which component
 * PackageManager reports enabled. Both dialogs report back through listener callbacks that also
 * update the tapped row's value text in place.
 */
package com.valsalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends Activity {
        /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings);
            Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
            setActionBar(toolbar);
            // Each map holds an "id", the array index boxed as Integer, which SettingsAdapter
            // casts back, and a "title"; list order therefore matches the array.
            List<Map<String, Object>> settings = new ArrayList<Map<String, Object>>();
            String[]ar ;
            Resources res = getResources();
            ar = res.getStringArray(R.array.settings);
            for (int i=0;i<ar.length;i++){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", i);
                map.put("title", ar[i]);

                settings.add(map);
            }
        // Declared final, like the component names below, so the anonymous icon listener can still
        // use them after onCreate returns.
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        // launcher icon variants, looked up by component name
        final ComponentName liComponent = new ComponentName(getBaseContext(), "com.valsalix.Sal");
        final ComponentName stComponent = new ComponentName(getBaseContext(), "com.valsalix.Sas");
        final ComponentName rComponent = new ComponentName(getBaseContext(), "com.valsalix.Sar");
        final ComponentName trComponent = new ComponentName(getBaseContext(), "com.valsalix.Sat");

        // Starts as the icon_li label, so if no component reads back exactly
        // COMPONENT_ENABLED_STATE_ENABLED the row shows icon_li. That includes all four still in
        // their manifest default, which reads back as COMPONENT_ENABLED_STATE_DEFAULT. The checks
        // run in a fixed order, so if several were enabled the first match wins.
        String iconName = getResources().getString(R.string.icon_li);
        if (packageManager.getComponentEnabledSetting(liComponent)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            iconName = getResources().getString(R.string.icon_li);
        } else if (packageManager.getComponentEnabledSetting(stComponent)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            iconName = getResources().getString(R.string.icon_st);
        } else if (packageManager.getComponentEnabledSetting(rComponent)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            iconName = getResources().getString(R.string.icon_r);
        } else if (packageManager.getComponentEnabledSetting(trComponent)
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            iconName = getResources().getString(R.string.icon_tr);
        }
        // iconName is fixed for this adapter; later icon switches change the row's TextView
        // directly and leave the adapter's value as it was.
        SettingsAdapter adapter = new SettingsAdapter(this, settings, iconName);
            ListView listv = (ListView) findViewById(R.id.listv);
            listv.setDividerHeight(1);
            listv.setAdapter(adapter);
            listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Read on each click, so the picker opens at the value saved by the most
                    // recent selection.
                    SharedPreferences timeDataStorage = getSharedPreferences(
                            "com.valsalix.data", Context.MODE_PRIVATE);
                    // Switches on the row id from SettingsAdapter.getItemId, which equals the
                    // settings array index.
                    switch ((int) id) {
                        case 0:
                            // Defaults to "07:00" when nothing is stored yet. The value must
                            // contain a colon: for "07:00", h is "07" and m is "00"; without a
                            // colon, indexOf returns -1 and the first substring throws.
                            String time = timeDataStorage.getString("start_time", "07:00");
                            String h = time.substring(0, time.indexOf(":"));
                            String m = time.substring(time.indexOf(":") + 1);
                            // Hours run from "23" down to "00" and minutes from "00" up to "59",
                            // both padded to two digits, so entries have the same form as h and m;
                            // for example 7 becomes "07".
                            List<String> hours = new ArrayList<String>();
                            for (int i = 23; i >= 0; i--) {
                                if (i < 10) {
                                    hours.add("0" + i);
                                } else {
                                    hours.add("" + i);
                                }
                            }
                            List<String> minutes = new ArrayList<String>();
                            for (int i = 0; i <= 59; i++) {
                                if (i < 10) {
                                    minutes.add("0" + i);
                                } else {
                                    minutes.add("" + i);
                                }
                            }
                            TimePickerFragment stpicker = TimePickerFragment.newInstance(h, m, hours, minutes);
                            stpicker.setOnTimeSelectListener(new TimePickerFragment.TimeSelectListener() {
                                @Override
                                public void onTimeSelected(final String time) {
                                    ((TextView) view.findViewById(R.id.list_value)).setText(time);
                                    // Updates the tapped row in place and persists the choice;
                                    // commit writes synchronously, so the adapter reads the new
                                    // value the next time it builds the row.
                                    SharedPreferences.Editor editor = getSharedPreferences(
                                            "com.valsalix.data", Context.MODE_PRIVATE).edit();
                                    editor.putString("start_time", time);
                                    editor.commit();

                                }
                            });
                            stpicker.show(SettingsActivity.this.getFragmentManager(), "stpicker");
                            break;
                        case 1:
                            // Final so the listener below can dismiss the same dialog it is
                            // attached to.
                            final IconPickerFragment iconPicker = IconPickerFragment.newInstance();
                            iconPicker.setOnIconSelectListener(new IconPickerFragment.IconSelectListener() {
                                @Override
                                public void onIconSelected(int index) {
                                    // Indexes come from IconPickerFragment's buttons: 0 enables
                                    // liComponent, 1 stComponent, 2 rComponent and 3 trComponent,
                                    // and each case disables the other three. The chosen component
                                    // is enabled before the others are disabled, so between calls
                                    // at least one of the four stays enabled. DONT_KILL_APP keeps
                                    // this process running through each change.
                                    switch (index) {
                                        case 0:
                                            packageManager.setComponentEnabledSetting(liComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(stComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(rComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(trComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            ((TextView) view.findViewById(R.id.list_value)).setText(R.string.icon_li);
                                            break;
                                        case 1:
                                            packageManager.setComponentEnabledSetting(stComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(liComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(rComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(trComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            ((TextView) view.findViewById(R.id.list_value)).setText(R.string.icon_st);
                                            break;
                                        case 2:
                                            packageManager.setComponentEnabledSetting(rComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(stComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(liComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(trComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            ((TextView) view.findViewById(R.id.list_value)).setText(R.string.icon_r);
                                            break;
                                        case 3:
                                            packageManager.setComponentEnabledSetting(trComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(stComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(rComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            packageManager.setComponentEnabledSetting(liComponent,
                                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                                            ((TextView) view.findViewById(R.id.list_value)).setText(R.string.icon_tr);
                                            break;
                                        // An index outside 0 to 3 changes no component, yet the
                                        // toast below still shows and the dialog still closes.
                                        default:
                                            break;
                                    }
                                    Toast.makeText(SettingsActivity.this, R.string.switching_icon,
                                            Toast.LENGTH_LONG).show();
                                    // IconPickerFragment does not close on a tap, so the dialog is
                                    // closed here after every selection.
                                    iconPicker.dismiss();
                                }
                            });
                            // The dialog is recreated on each tap of row 1, with a fresh listener
                            // bound to that row's view.
                            iconPicker.show(SettingsActivity.this.getFragmentManager(), "cif");
                            break;
                    }
                }

            });
        }
    }
