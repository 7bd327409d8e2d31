package com.evroren.celcoin.ClassesAuxiliares;

import com.evroren.celcoin.R;

import app.model.types.ShareAction;

import java.util.ArrayList;

/**
 * One action of the receipt screens' action bar: what it does, its label and its icon.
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

    /**
     * Every action, in the order the bar shows them: view, print, e-mail, SMS and WhatsApp.
     */
    public static ArrayList<ReceiptOption> getOptions() {
        ArrayList<ReceiptOption> options = new ArrayList<>();
        options.add(new ReceiptOption(ShareAction.COMPROVANTE, R.string.comprovante_acao_visualizar, R.drawable.ic_comprov_visualizar));
        options.add(new ReceiptOption(ShareAction.IMPRIMIR, R.string.comprovante_acao_imprimir, R.drawable.ic_comprov_imprimir));
        options.add(new ReceiptOption(ShareAction.EMAIL, R.string.comprovante_acao_email, R.drawable.ic_comprov_email_2));
        options.add(new ReceiptOption(ShareAction.SMS, R.string.comprovante_acao_sms, R.drawable.ic_comprov_sms_2));
        options.add(new ReceiptOption(ShareAction.WHATSAPP, R.string.comprovante_acao_whatsapp, R.drawable.ic_comprov_whats));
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
