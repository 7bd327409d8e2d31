package com.evroren.celcoin.ClassesAuxiliares;

import com.evroren.celcoin.R;

import java.util.ArrayList;

import app.model.types.ShareAction;

/**
 * One of the actions offered under a receipt: view it, print it, or send it.
 */
public class ReceiptOption {

    private final ShareAction type;
    private final int labelRes;
    private final int iconRes;

    public ReceiptOption(ShareAction type, int labelRes, int iconRes) {
        this.type = type;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public static ArrayList<ReceiptOption> getOptions() {
        ArrayList<ReceiptOption> options = new ArrayList<>();
        options.add(new ReceiptOption(ShareAction.COMPROVANTE, R.string.receipt_option_comprovante, R.drawable.ic_comprov_ver));
        options.add(new ReceiptOption(ShareAction.IMPRIMIR, R.string.receipt_option_imprimir, R.drawable.ic_comprov_imprimir));
        options.add(new ReceiptOption(ShareAction.EMAIL, R.string.receipt_option_email, R.drawable.ic_comprov_email_2));
        options.add(new ReceiptOption(ShareAction.SMS, R.string.receipt_option_sms, R.drawable.ic_comprov_sms_2));
        options.add(new ReceiptOption(ShareAction.WHATSAPP, R.string.receipt_option_whatsapp, R.drawable.ic_comprov_whats));
        return options;
    }

    public ShareAction getType() {
        return type;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
