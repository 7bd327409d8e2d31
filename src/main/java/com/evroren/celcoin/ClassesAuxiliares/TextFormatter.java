package com.evroren.celcoin.ClassesAuxiliares;

import java.text.Normalizer;

/**
 * Text forms the Pix screens compare and send: names without accents, codes padded with zeros.
 */
public class TextFormatter {

    /**
     * Removes accents, so "São Paulo" becomes "Sao Paulo".
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Formats a numeric code with a printf width, so (1234, "08") gives "00001234".
     */
    public static String formatNumber(long number, String format) {
        return String.format("%" + format + "d", number);
    }
}
