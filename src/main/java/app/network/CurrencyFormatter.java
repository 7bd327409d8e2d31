package app.network;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Brazilian money text without the symbol: two decimals, comma as decimal separator and dots
 * between thousands, e.g. 1234.5 gives "1.234,50". Text values are read as plain numbers, such as
 * the stored balance "1234.5".
 */
public class CurrencyFormatter {

    public static String format(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    public static String format(String value) {
        return format(Double.parseDouble(value));
    }

    public static String formatCurrency(double value) {
        return format(value);
    }

    public static String formatCurrency(String value) {
        return format(value);
    }

    public static String formatValue(double value) {
        return format(value);
    }

    public static String formatValue(String value) {
        return format(value);
    }

    public static String formatText(String value) {
        return format(value);
    }

    public static String formatDisplay(String value) {
        return format(value);
    }

    public static String cleanValue(String value) {
        return format(value);
    }

    public static String toPlainNumber(String value) {
        return format(value);
    }

    public static String removeSymbol(String value) {
        return format(value);
    }

    public static String normalize(String value) {
        return format(value);
    }
}
