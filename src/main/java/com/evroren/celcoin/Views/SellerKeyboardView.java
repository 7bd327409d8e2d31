package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The number pad of a card sale: digits and a delete key, typed into a SellerAmountEntryView.
 */
public class SellerKeyboardView extends LinearLayout {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};

    private SellerAmountEntryView amountEntryView;

    public SellerKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                final String key = KEYS[row * 3 + column];
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(v -> onKey(key));
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setmAmountEntryView(SellerAmountEntryView amountEntryView) {
        this.amountEntryView = amountEntryView;
    }

    private void onKey(String key) {
        if (amountEntryView == null) {
            return;
        }
        if (key.equals("\u232B")) {
            amountEntryView.deleteDigit();
        } else {
            amountEntryView.addDigit(Integer.parseInt(key));
        }
    }
}
