package com.evroren.celcoin.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The seller's number pad: keys 1 to 9, 0 and delete, typing into a SellerAmountEntryView.
 */
public class SellerKeyboardView extends LinearLayout {

    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "<"}};

    private SellerAmountEntryView amountEntryView;

    public SellerKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] keys : KEYS) {
            LinearLayout row = new LinearLayout(context);
            for (final String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(v -> onKey(key));
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setmAmountEntryView(SellerAmountEntryView amountEntryView) {
        this.amountEntryView = amountEntryView;
    }

    private void onKey(String key) {
        if (amountEntryView == null) {
            return;
        }
        if (key.equals("<")) {
            amountEntryView.deleteDigit();
        } else {
            amountEntryView.appendDigit(Integer.parseInt(key));
        }
    }
}
