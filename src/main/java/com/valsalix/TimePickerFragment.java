/*
 * Shows a dialog with two scrolling pickers, for hours and minutes, and returns the chosen time to
 * one listener as hour and minute joined by a colon. newInstance stores the starting hour and
 * minute and the option lists in fields. The pickers' select callbacks overwrite hour and minute
 * as the user scrolls, and the OK button joins them, notifies the listener and dismisses the
 * dialog. setRetainInstance keeps these fields across activity recreation on a configuration
 * change.
 */
package com.valsalix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public class TimePickerFragment extends DialogFragment {

    /**
     * Option lists, set only through newInstance and handed to the pickers in onCreateDialog.
     */
    private List<String> hours;
    private List<String> minutes;
    /**
     * Current selection: it starts as the value given to newInstance, is replaced by each picker
     * callback, and is read only when OK is pressed.
     */
    private String hour;
    private String minute;

    private TimeSelectListener listener;

    public interface TimeSelectListener {
        public void onTimeSelected(String time);
    }

    public static TimePickerFragment newInstance(String h, String m,
                                                 List<String> hours,
                                                 List<String> minutes) {
        TimePickerFragment instance = new TimePickerFragment();
        instance.hour = h;
        instance.minute = m;
        instance.hours = hours;
        instance.minutes = minutes;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setOnTimeSelectListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set, though the dialog still closes after OK.
     */
    public void notifyTimeSelected(String time) {
        if (listener != null) {
            listener.onTimeSelected(time);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_time_picker, null);
        dialogLayout.findViewById(R.id.buttonok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String time;
                // An hour of "-00" with "00" minutes is reported as "+00:00"; any other pair is
                // joined as it stands, so "07" and "30" give "07:30".
                if (hour.equals("-00")&&minute.equals("00")){
                    time = "+00:00";
                } else {
                    time = "" + hour + ":" + minute;
                }
                notifyTimeSelected(time);
                // Closes only after notifying, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        PickerView pvh = (PickerView) dialogLayout.findViewById(R.id.pickerViewh);
        pvh.setData(hours);
        // Starts the hour picker at the value passed to newInstance; the selection changes only
        // through onSelect below.
        pvh.setSelected(hour);
        pvh.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
            }
        });

        PickerView pvm = (PickerView) dialogLayout.findViewById(R.id.pickerViewm);
        pvm.setData(minutes);
        pvm.setSelected(minute);
        pvm.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
            }
        });

        return new AlertDialog.Builder(getActivity())
                        .setView(dialogLayout)
                        .create();
    }
}
