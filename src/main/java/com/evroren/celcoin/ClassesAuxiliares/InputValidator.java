package com.evroren.celcoin.ClassesAuxiliares;

import android.text.TextUtils;
import android.util.Patterns;

import app.network.DocumentValidator;
import app.network.TextMasks;

/** Pure-string field validation helpers. Logic only — error display is the caller's job. */
public class InputValidator {

    /** 11 digits AND the CPF verifying-digit algorithm passes. */
    public static boolean isValidCpf(String cpf) {
        if (TextUtils.isEmpty(cpf)) return false;
        String digits = TextMasks.stripFormatting(cpf);
        if (digits.length() != 11) return false;
        return DocumentValidator.isValidCpf(digits);
    }

    /** Exactly 11 or 14 digits; 11 digits must be a valid CPF and 14 digits a valid CNPJ. */
    public static boolean isValidCpfOrCnpj(String doc) {
        if (TextUtils.isEmpty(doc)) return false;
        String digits = TextMasks.stripFormatting(doc);
        // Formatting is stripped first, so "123.456.789-09" is counted as 11 digits.
        if (digits.length() < 11) return false;
        if (digits.length() == 11 && !DocumentValidator.isValidCpf(digits)) return false;
        if (digits.length() == 14 && !DocumentValidator.isValidCnpj(digits)) return false;
        return digits.length() == 11 || digits.length() == 14;
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** ≥10 digits once formatting is stripped. */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return false;
        return TextMasks.stripFormatting(phone).length() >= 10;
    }
}
