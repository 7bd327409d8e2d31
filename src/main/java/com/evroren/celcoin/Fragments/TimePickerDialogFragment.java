package com.evroren.celcoin.Fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener timeSetListener;

    public TimePickerDialogFragment() {
    }

    /**
     * Only this constructor sets the listener; a fragment recreated by the system gets null and
     * the chosen time goes nowhere.
     */
    public TimePickerDialogFragment(TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current hour as the default value for the picker, with minutes at zero
        final Calendar c = Calendar.getInstance();
        // The hour comes from the current time and the minutes start at zero; at 14:37 the picker
        // opens at 14:00.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = 0;

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), timeSetListener, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }
}
