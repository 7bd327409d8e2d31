/*
 * Shows an amount split into an integer part and a two-digit decimal part, in two text views
 * inflated from custom_amount_view. setAmount stores the value and redraws it.
 */
package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.celcoin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CustomAmountView extends LinearLayout {

    private TextView integerPart;
    private TextView decimalPart;
    private double amount;

    public CustomAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Inflated without a parent and then added with wrap-content params, which replace the
        // inflated root's own layout params.
        View view = inflate(getContext(), R.layout.custom_amount_view, null);
        integerPart = (TextView) view.findViewById(R.id.amount_integer_part);
        decimalPart = (TextView) view.findViewById(R.id.amount_decimal_part);
        TextView currency_symbol = (TextView) view.findViewById(R.id.unidade_monetaria);
        addView(view, params);
    }

    private void displayAmount() {
        // Plain notation rounded to two decimals, so large amounts such as 1.0E7 give "10000000"
        // and "00".
        String quantia = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        // For example, 12.345 rounds half-up to "12.35" and splits into "12" and "35", while -0.5
        // gives "-0" and "50". After setScale(2) the decimal part always has two digits, so the
        // padding on the next line adds nothing.
        String[] parts = quantia.split("[.]");
        integerPart.setText(parts[0]);
        decimalPart.setText(parts[1] + "00".substring(parts[1].length(), 2));
    }

    public void setAmount(double amount) {
        this.amount = amount;
        displayAmount();
    }
}
