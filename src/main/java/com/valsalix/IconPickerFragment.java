package com.valsalix;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.a.i;
import android.support.v7.app.b;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog offering four icon cards. Each card reports a fixed index to the listener, and
 * SettingsActivity maps indices 0 to 3 onto its four launcher components.
 */
public class IconPickerFragment extends i {
    private IconSelectListener listener;

    public interface IconSelectListener {
        public void onIconSelected(int index);
    }

    public static IconPickerFragment newInstance() {
        IconPickerFragment instance = new IconPickerFragment();
        return instance;
    }

    @Override
    public void a(Bundle onSavedInstanceState) {
        super.a(onSavedInstanceState);
        b(true);
        a(1, 0); // dialog style without title
    }

    public void setOnIconSelectListener(IconSelectListener listener) {
        this.listener = listener;
    }

    /**
     * If no listener is set, taps are ignored.
     */
    public void notifyIconSelected(int index) {
        if (listener != null) {
            listener.onIconSelected(index);
        }
    }

    @Override
    public Dialog c(Bundle onSavedInstanceState) {
        // Card-to-index mapping: cibl 0, cibs 1, cibr 2, cibt 3. This does not follow the order of
        // the listeners below, and it must stay aligned with the switch in SettingsActivity.
        View dialogLayout = LayoutInflater.from(j()).inflate(R.layout.fragment_ci, null);
        ((CardView) dialogLayout.findViewById(R.id.cibs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(1);
            }
        });
        ((CardView) dialogLayout.findViewById(R.id.cibl)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(0);
            }
        });
        ((CardView) dialogLayout.findViewById(R.id.cibr)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(2);
            }
        });
        ((CardView) dialogLayout.findViewById(R.id.cibt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyIconSelected(3);
            }
        });
        b.a builder = new b.a(j());
        Dialog dialog = builder
                        .b(dialogLayout)
                        .b();
        return dialog;
    }
}
