package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.evroren.celcoin.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the thermal printer library's printer class (the printer is a device). It writes
 * plain ESC/POS commands to the printer's output stream. printReceipt, which the app calls when no
 * thermal printer is connected, hands the receipt to the system's print service instead.
 */
public class ThermalPrinter {

    public enum Alignment {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int code;

        Alignment(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** Text format: bold and double height, as ESC ! bits. */
    public static final int DEFAULT_FORMAT = 0;

    private final InputStream input;
    private final OutputStream output;
    private int format = DEFAULT_FORMAT;
    private int qrAlignment = Alignment.LEFT.getCode();

    /**
     * Prints a receipt's text, one line of the receipt per printed line, through the system's
     * print service.
     */
    public static void printReceipt(Context context, int transactionId, String receiptHtml) {
        String text = receiptHtml.toUpperCase().replace("<BR/>", "\n").replaceAll("<[^>]*>", "");
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(context.getString(R.string.app_name) + " " + transactionId,
                new TextPrintAdapter(text.split("\n"), context), new PrintAttributes.Builder().build());
    }

    public ThermalPrinter(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public void reset() throws IOException {
        output.write(new byte[]{0x1B, '@'});
    }

    public int getFormat() {
        return format;
    }

    public int getDefaultFormat() {
        return DEFAULT_FORMAT;
    }

    public void setFormat(int format) throws IOException {
        this.format = format;
        output.write(new byte[]{0x1B, '!', (byte) format});
    }

    public void printText(String text) throws IOException {
        output.write(text.getBytes(Charset.forName("ISO-8859-1")));
        output.write('\n');
    }

    public void printUrl(String url) throws IOException {
        printText(url);
    }

    /**
     * Sets where the next QR code stands; the other values are the library's bar code options,
     * which a QR code does not use.
     */
    public void configureQrCode(int alignment, boolean showText, int font, int width, int height) {
        this.qrAlignment = alignment;
    }

    /**
     * Prints a QR code of module size {@code size} and error correction level {@code level}
     * (0 = L .. 3 = H) through the GS ( k commands.
     */
    public void printQrCode(int size, int level, String data) throws IOException {
        byte[] bytes = data.getBytes(Charset.forName("ISO-8859-1"));
        int length = bytes.length + 3;
        output.write(new byte[]{0x1B, 'a', (byte) qrAlignment});
        output.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'C', (byte) size});
        output.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'E', (byte) ('0' + level)});
        output.write(new byte[]{0x1D, '(', 'k', (byte) (length % 256), (byte) (length / 256), '1', 'P', '0'});
        output.write(bytes);
        output.write(new byte[]{0x1D, '(', 'k', 3, 0, '1', 'Q', '0'});
        output.write(new byte[]{0x1B, 'a', (byte) Alignment.LEFT.getCode()});
    }

    /** Feeds paper by {@code dots} dots. */
    public void feed(int dots) throws IOException {
        output.write(new byte[]{0x1B, 'J', (byte) Math.min(dots, 255)});
    }

    public void flush() throws IOException {
        output.flush();
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }
}
