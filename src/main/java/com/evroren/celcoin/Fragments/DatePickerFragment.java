/*
 * Dialog fragment that shows a DatePickerDialog set to the date passed to newInstance, or to today
 * when it has no arguments, and passes the user's pick on to a listener. The date travels in the
 * argument Bundle, while the listener is held only in a field.
 */
package com.evroren.celcoin.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.evroren.celcoin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends AppCompatDialogFragment implements DatePickerDialog.OnDateSetListener  {
    //region Variables
    private DatePickerDialog.OnDateSetListener listener = null;
    //endregion

    //region Constructor
    public DatePickerFragment() {
    }
    //endregion

    //region Methods
    public static DatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, int ano, int mes, int dia) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_YEAR", ano);
        // mes follows the zero-based Calendar.MONTH convention that DatePickerDialog expects, so 0
        // is January and 11 is December.
        args.putInt("PARAM_MONTH", mes);
        args.putInt("PARAM_DAY", dia);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Also called by the host when both are re-created, since the re-created picker has no listener.
     */
    void setListener (DatePickerDialog.OnDateSetListener listener){
        this.listener = listener;
    }
    //endregion

    //region Implementations
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Today's date is the fallback and is used only when no arguments were set; if arguments
        // exist but a key is missing, getInt reads it as 0.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (getArguments() != null)
        {
            year = getArguments().getInt("PARAM_YEAR");
            month = getArguments().getInt("PARAM_MONTH");
            day = getArguments().getInt("PARAM_DAY");
        }
        // The fragment itself is the dialog's date listener, so each pick reaches onDateSet below
        // before it is forwarded.
        return new DatePickerDialog(getActivity(),R.style.YourAlertDialogTheme, this, year, month, day);
    }
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat formatVariables = new SimpleDateFormat("dd/MM/yyyy");
        String data = formatVariables.format(calendar.getTime());

        // With no listener set, the pick is dropped quietly instead of failing.
        if (listener != null)
            listener.onDateSet(view, year, month, day);
    }
    //endregion
}
