/*
 * Shows a title-less dialog of four icon buttons and reports which one was tapped, as an integer
 * index, to a single registered listener. The host creates it with newInstance, sets a listener
 * with setOnIconSelectListener, then shows it. onCreateDialog wires each button to
 * notifyIconSelected with a fixed index: cibl 0, cibs 1, cibr 2, cibt 3. A tap never closes the
 * dialog, so dismissing it is left to the listener.
 */
package com.valsalix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class IconPickerFragment extends DialogFragment {
    /**
     * Held only in memory, not in the fragment arguments; setRetainInstance in onCreate keeps this
     * instance, and so this listener, across activity recreation on a configuration change.
     */
    private IconSelectListener listener;

    public interface IconSelectListener {
        public void onIconSelected(int index);
    }

    public static IconPickerFragment newInstance() {
        return new IconPickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setOnIconSelectListener(IconSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A tap made before any listener is set is dropped without effect.
     */
    public void notifyIconSelected(int index) {
        if (listener != null) {
            listener.onIconSelected(index);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because there is no container yet; the AlertDialog takes the
        // view through setView below.
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ci, null);
        dialogLayout.findViewById(R.id.cibs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(1);
            }
        });
        dialogLayout.findViewById(R.id.cibl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(0);
            }
        });
        dialogLayout.findViewById(R.id.cibr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(2);
            }
        });
        dialogLayout.findViewById(R.id.cibt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(3);
            }
        });
        return new AlertDialog.Builder(getActivity())
                        .setView(dialogLayout)
                        .create();
    }
}
