/*
 * Dialog for picking a statement period. Two date rows open date pickers, and the consult button
 * sends the host a PeriodFilter built from the start and end calendars. When the view is created,
 * findViews and then bindListeners run, and bindListeners sets the defaults: the end date is today
 * and the start date is ten days earlier. Each picker listener updates the shown dd/MM/yyyy text,
 * a yyyyMMdd key and its calendar in place, so submitFilter uses whatever was picked last. The
 * host must implement FilterResultListener, and onDetach and onDestroy drop the references.
 */
package com.evroren.celcoin.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

import app.model2.PeriodFilter;

import java.util.Calendar;

public class StatementFilterDialog extends DialogFragment implements View.OnClickListener
{

    private RelativeLayout startDateLayout, endDateLayout;
    private TextView startDateText, endDateText;
    private Calendar startCalendar, endCalendar;
    private Button consultButton, closeButton;
    /**
     * Built as the year followed by a two-digit month and day. For month 3 and day 7 the key is
     * the year followed by "0307".
     */
    private String startDateKey, endDateKey; // yyyymmdd

    /**
     * initStartDate and the picker listeners store a 1-based month here, while onClick stores the
     * 0-based Calendar month just before it opens a picker.
     */
    private int startYear, startMonth, startDay; // filtro do início do período
    private int endYear, endMonth, endDay; // filtro final do período

    private FilterResultListener listener;
    private void initDates()
    {
        // The end and start dates each get their own Calendar instance, so changing one never
        // moves the other.
        initEndDate();
        initStartDate();
    }

    public static StatementFilterDialog newInstance(PeriodFilter filter)
    {
        StatementFilterDialog frag = new StatementFilterDialog();
        frag.setInitialFilter(filter);
        return frag;
    }

    private void findViews(View view)
    {
        startDateLayout = (RelativeLayout) view.findViewById(R.id.extrato_rl_data_inicio);
        endDateLayout = (RelativeLayout) view.findViewById(R.id.extrato_rl_data_fim);
        consultButton = (Button) view.findViewById(R.id.extrato_btn_consultar);
        startDateText = (TextView) view.findViewById(R.id.extrato_txt_data_inicio);
        endDateText = (TextView) view.findViewById(R.id.extrato_txt_data_fim);
        closeButton = (Button) view.findViewById(R.id.btn_close_dialog);
    }

    private void bindListeners()
    {
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        consultButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // initDates runs here because it writes into startDateText and endDateText, which
        // findViews has to set first.
        initDates();
    }

    public void submitFilter()
    {
        // Built from the startCalendar and endCalendar fields, which the date listeners have
        // updated in place.
        PeriodFilter filterResult = new PeriodFilter(this.startCalendar, this.endCalendar);
        if(listener != null) listener.onFilterSelected(filterResult);
        this.getDialog().dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_extrato_filtro, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // super.onCreateDialog returns the dialog before the fragment sets its content, so the
        // title feature can still be requested here. The transparent background leaves only the
        // layout's own drawing visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    protected void initEndDate()
    {
        Calendar calendar = Calendar.getInstance();
        String day, month;

        // Calendar.MONTH is 0-based, so 1 is added for display. For example, MONTH 2 gives
        // endMonth 3 and the text "03".
        endMonth = calendar.get(Calendar.MONTH)+1;
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
        day = endDay < 10 ? "0" + endDay : "" + endDay;

        endDateText.setText(day + "/" + month + "/" + calendar.get(Calendar.YEAR));

        this.endCalendar = calendar;
        // Sets the calendar back to its own year, month and day, so only the date fields are
        // touched and the time of day from getInstance is kept.
        this.endCalendar.set(calendar.get(Calendar.YEAR), endMonth-1, endDay);
    }

    protected void initStartDate()
    {
        Calendar calendar = Calendar.getInstance();
        // add rolls across month and year boundaries. Day 5 becomes a day in the previous month,
        // and the first days of January move to the previous year.
        calendar.add(Calendar.DAY_OF_MONTH, -10);

        String day, month;

        startMonth = calendar.get(Calendar.MONTH)+1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        month = startMonth < 10 ? "0" + startMonth : "" + startMonth;
        day = startDay < 10 ? "0" + startDay : "" + startDay;

        startDateText.setText(day + "/" + month + "/" + calendar.get(Calendar.YEAR));

        this.startCalendar = calendar;
        this.startCalendar.set(calendar.get(Calendar.YEAR), startMonth-1, startDay);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof StatementFilterDialog.FilterResultListener)
        {
            listener = (FilterResultListener) context;
        } else
            {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that submitFilter skips the callback after the dialog is detached.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        bindListeners();
        // A date picker left open is re-created without its listener, so it is given back here.
        DatePickerFragment picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePickerStart");
        if (picker != null) picker.setListener(startDateListener);
        picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePickerEnd");
        if (picker != null) picker.setListener(endDateListener);
    }

    @Override
    public void onDestroy()
    {
        try
        {
            listener = null;
            startDateLayout = null;
            endDateLayout = null;
            startDateText = endDateText = null;
            startCalendar = endCalendar = null;
            consultButton = closeButton = null;
        }
        catch(Exception ex)
        {
            FirebaseCrashlytics.getInstance().recordException(ex);
            String ret = ex.getMessage() != null ? ex.getMessage() : "";
            FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + ret);
        }
        finally
        {
            // Sits in finally so super.onDestroy runs even if clearing the fields throws.
            super.onDestroy();
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == startDateLayout)
        {
            final Calendar calendar = Calendar.getInstance();
            // The start picker always opens at today minus ten days, not at a start date picked
            // earlier. The 0-based Calendar month is passed as it is.
            calendar.add(Calendar.DAY_OF_MONTH, -10);

            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH);
            startDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerFragment datePickerDialog = DatePickerFragment.newInstance(
                    startDateListener,
                    startYear,
                    startMonth,
                    startDay);

            // The tag must match the one looked up in onViewCreated so the listener can be given
            // back after re-creation. The end picker uses "datePickerEnd" the same way.
            datePickerDialog.show(getFragmentManager(), "datePickerStart");
        }
        else if(v == endDateLayout)
        {
            final Calendar calendar = Calendar.getInstance();

            endYear = calendar.get(Calendar.YEAR);
            endMonth = calendar.get(Calendar.MONTH);
            endDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerFragment datePickerDialog = DatePickerFragment.newInstance(
                    endDateListener,
                    endYear,
                    endMonth,
                    endDay);

            datePickerDialog.show(getFragmentManager(), "datePickerEnd");
        }
        else if(v == consultButton)
        {
            submitFilter();
        }
        else if(v == closeButton) getDialog().dismiss();
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            startYear = year;
            // The picker's month is 0-based: monthOfYear 0 gives startMonth 1 and the text "01".
            // The calendar below is set with the raw 0-based value.
            startMonth = monthOfYear+1;
            startDay = dayOfMonth;

            String month,day;
            month = startMonth < 10 ? "0" + startMonth : "" + startMonth;
            day = startDay < 10 ? "0" + startDay : "" + startDay;

            startDateText.setText(day + "/" + month + "/" + startYear);
            // An int plus a String concatenates, so year, "01" and "09" give the year followed by
            // "0109".
            startDateKey = startYear + month + day;
            startCalendar.set(year, monthOfYear, dayOfMonth);
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            endYear = year;
            endMonth = monthOfYear+1;
            endDay = dayOfMonth;

            String month, day;
            month = endMonth < 10 ? "0" + endMonth : "" + endMonth;
            day = endDay < 10 ? "0" + endDay : "" + endDay;

            endDateText.setText(day + "/" + month + "/" + endYear);
            endDateKey = endYear + month + day;
            // Mirrors the start listener: the display uses the 1-based month and the calendar uses
            // the raw picker month.
            endCalendar.set(year, monthOfYear, dayOfMonth);
        }
    };

    public interface FilterResultListener
    {
        void onFilterSelected(PeriodFilter filter);
    }

    private void setInitialFilter(PeriodFilter initialFilter)
    {

    }
}
