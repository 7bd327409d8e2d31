/*
 * Lets the user pick a start and an end date and hands the range back to the hosting activity.
 * Each date is picked in a DatePickerFragment, and the chosen date is written into the dialog's
 * text views as dd/MM/yyyy. The search button builds or updates a DateRange from those texts and
 * passes it, together with the tag, to the activity's onFilterConfirmed. The filter and tag come
 * from newInstance and are also stored in the arguments bundle, so onCreate can restore them when
 * the system re-creates the dialog. The host must implement FilterDialogListener, and onAttach
 * enforces this.
 */
package com.evroren.celcoin.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evroren.celcoin.R;

import app.model2.DateRange;

import java.util.Calendar;

public class ConsignadoDateFilterDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; within this class only confirmFilter reads it.
     */
    private FilterDialogListener callback;

    private RelativeLayout startDateLayout;
    private RelativeLayout endDateLayout;
    private TextView endDateText;
    private TextView startDateText;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Button searchButton;
    private Button closeButton;

    private int startYear;
    private int startDay;
    private int startMonth;
    private int endYear;
    private int endDay;
    private int endMonth;
    /**
     * Dates in yyyyMMdd form, written by the picker listeners alongside the displayed dd/MM/yyyy
     * text.
     */
    private String startDateValue;
    private String endDateValue;
    private String tag;

    /**
     * The search handler either creates this range or overwrites its two dates, then passes this
     * same object to the activity. A range handed to newInstance is therefore changed in place.
     */
    private DateRange filter;

    private static final String ARG_TAG = "arg_tag";
    private static final String ARG_START_DATE = "arg_start_date";
    private static final String ARG_END_DATE = "arg_end_date";

    /**
     * DatePicker reports a zero-based month, so startMonth is stored one higher and both parts are
     * zero-padded. For example, month 2 and day 5 display as "05/03/" plus the year, and
     * startDateValue becomes the year followed by "0305". startCalendar is set with the zero-based
     * month, as Calendar expects.
     */
    private DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker view, int year, int month, int day)
                {
                    startYear = year;
                    startMonth = month + 1;
                    startDay = day;

                    String strMonth = startMonth < 10 ? "0" + startMonth : startMonth + "";
                    String strDay = startDay < 10 ? "0" + startDay : startDay + "";

                    startDateText.setText(strDay + "/" + strMonth + "/" + startYear);

                    startDateValue = startYear + strMonth + strDay;
                    startCalendar.set(year, month, day);
                }
            };

    /**
     * Mirrors startDateListener for the end date, updating endDateText, endDateValue and
     * endCalendar with the same padding and month shift.
     */
    private DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener()
            {
                public void onDateSet(DatePicker view, int year, int month, int day)
                {
                    endYear = year;
                    endMonth = month + 1;
                    endDay = day;

                    String strMonth = endMonth < 10 ? "0" + endMonth : endMonth + "";

                    String strDay = endDay < 10 ? "0" + endDay : endDay + "";

                    endDateText.setText(strDay + "/" + strMonth + "/" + endYear);

                    endDateValue = endYear + strMonth + strDay;
                    endCalendar.set(year, month, day);
                }
            };

    /**
     * The range and tag are stored twice: directly in fields, and in the arguments bundle, which
     * survives re-creation. When filter is null, no date keys are written, so onCreate leaves
     * filter null.
     */
    public static ConsignadoDateFilterDialog newInstance(DateRange filter, String tag) {
        ConsignadoDateFilterDialog dialog = new ConsignadoDateFilterDialog();
        dialog.setFilter(filter, tag);
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        if (filter != null) {
            args.putString(ARG_START_DATE, filter.startDate);
            args.putString(ARG_END_DATE, filter.endDate);
        }
        dialog.setArguments(args);
        return dialog;
    }

    private void setFilter(DateRange filter, String tag) {
        this.filter = filter;
        this.tag = tag;
    }

    private void setupListeners() {
        this.startDateLayout.setOnClickListener(this);
        this.endDateLayout.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

        // Replaces the generic click handler set above for the search button
        this.searchButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // With no incoming filter, a new range is built from the two displayed
                            // texts in dd/MM/yyyy form; otherwise the existing object's dates are
                            // overwritten.
                            if (filter == null)
                                filter = new DateRange(startDateText.getText().toString(), endDateText.getText().toString());
                            else {
                                filter.startDate = startDateText.getText().toString();
                                filter.endDate = endDateText.getText().toString();
                            }
                            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                        catch (Exception e) {
                            // A failure here is only logged, so the activity below is still
                            // notified (possibly with a null or partly updated filter) and the
                            // dialog is still dismissed.
                            Log.e("ConsigDataFiltroFrag", "onClick: ",e );
                        }

                        ((ConsignadoDateFilterDialog.FilterDialogListener) getActivity()).onFilterConfirmed(filter, tag);
                        getDialog().dismiss();
                    }
                }
        );

        // Runs each time the view is created, so both texts are reset to today and seven days
        // back, whatever dates the filter held.
        initDates();
    }

    private void bindViews(View view) {
        this.startDateLayout = view.findViewById(R.id.consignado_rl_data_inicio);
        this.endDateLayout = view.findViewById(R.id.consignado_rl_data_fim);
        this.searchButton = view.findViewById(R.id.consignado_btn_consultar);
        this.startDateText = view.findViewById(R.id.consignado_txt_data_inicio);
        this.endDateText = view.findViewById(R.id.consignado_txt_data_fim);
        this.closeButton = view.findViewById(R.id.btn_close_dialog);
    }

    private void initDates () {
        initEndDate();
        initStartDate();
    }

    /**
     * Builds a fresh range from the two texts. It reaches the activity through onFilterSelected
     * only while callback is attached, and the dialog is dismissed either way.
     */
    public void confirmFilter() {
        DateRange range = new DateRange(startDateText.getText().toString(), endDateText.getText().toString());

        if (callback != null) {
            callback.onFilterSelected(range);
        }

        getDialog().dismiss();
    }

    /**
     * Shows today as the end date. For example, day 7 of month index 0 gives month 1 and the text
     * "07/01/" plus the year. endCalendar becomes this same Calendar instance.
     */
    protected void initEndDate() {
        Calendar cal = Calendar.getInstance();
        this.endMonth = cal.get(Calendar.MONTH) + 1;
        this.endDay = cal.get(Calendar.DAY_OF_MONTH);


        String strMonth = this.endMonth < 10 ? "0" + this.endMonth : this.endMonth + "";
        String strDay = this.endDay < 10 ? "0" + this.endDay : this.endDay + "";
        this.endDateText.setText(strDay + "/" + strMonth + "/" + cal.get(Calendar.YEAR));

        this.endCalendar = cal;
        this.endCalendar.set(cal.get(Calendar.YEAR), this.endMonth - 1, this.endDay);
    }

    protected void initStartDate() {
        Calendar cal = Calendar.getInstance();
        // Subtracting through add lets the month and year roll back, so for example day 3 of a
        // month yields a day late in the previous month.
        cal.add(Calendar.DATE, -7);
        this.startMonth = cal.get(Calendar.MONTH) + 1;
        this.startDay = cal.get(Calendar.DAY_OF_MONTH);


        String strMonth = startMonth < 10 ? "0" + startMonth : startMonth + "";
        String strDay = startDay < 10 ? "0" + startDay : startDay + "";
        startDateText.setText(strDay + "/" + strMonth + "/" + cal.get(Calendar.YEAR));

        this.startCalendar = cal;
        this.startCalendar.set(cal.get(Calendar.YEAR), startMonth - 1, startDay);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement FilterDialogListener throws, so the dialog
        // cannot be shown there.
        if ((context instanceof FilterDialogListener))
            callback = (FilterDialogListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onClick(View v) {

        if (v == this.startDateLayout) {
            Calendar mcurrentTime = Calendar.getInstance();
            // The start picker opens ten days before today, not at the date currently shown. Here
            // startMonth holds the zero-based month that DatePicker expects, and the listener
            // later replaces it with the one-based value.
            mcurrentTime.add(Calendar.DATE,-10);
            this.startYear = mcurrentTime.get(Calendar.YEAR);
            this.startMonth = mcurrentTime.get(Calendar.MONTH);
            this.startDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);

            DatePickerFragment.newInstance(startDateListener,
                    this.startYear, this.startMonth, this.startDay).show(getFragmentManager(), "datePickerStart");

        } else if (v == this.endDateLayout) {
            Calendar mcurrentTime = Calendar.getInstance();
            // The end picker always opens at today; endMonth is zero-based here, as for the start
            // picker.
            this.endYear = mcurrentTime.get(Calendar.YEAR);
            this.endMonth = mcurrentTime.get(Calendar.MONTH);
            this.endDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);

            DatePickerFragment.newInstance(endDateListener,
                    this.endYear, this.endMonth, this.endDay).show(getFragmentManager(), "datePickerEnd");

        } else if (v == this.searchButton) {
            confirmFilter();

        } else if (v == this.closeButton)
            this.getDialog().dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Values set by newInstance win. After the system re-creates the dialog through the
            // empty constructor, the fields are null and are restored from the arguments.
            if (tag == null)
                tag = args.getString(ARG_TAG);
            if (filter == null && args.containsKey(ARG_START_DATE))
                filter = new DateRange(args.getString(ARG_START_DATE), args.getString(ARG_END_DATE));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, which
        // DialogFragment does later. The transparent background lets the layout's own shape show.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consignado_data_filtro, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means confirmFilter skips its notification after detach.
        callback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        // setupListeners uses the views found by bindViews, so it must come second.
        setupListeners();
        // A date picker left open is re-created without its listener, so it is given back here.
        DatePickerFragment picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePickerStart");
        if (picker != null) picker.setListener(startDateListener);
        picker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePickerEnd");
        if (picker != null) picker.setListener(endDateListener);
    }

    public interface FilterDialogListener {
        void onFilterSelected(DateRange range);

        void onFilterConfirmed(DateRange filter, String tag);
    }
}
