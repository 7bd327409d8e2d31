package app.core.network.validation;

/**
 * Checks a bank account against its check digit. Banks are given by their clearing code (1 Banco
 * do Brasil, 237 Bradesco, 341 Itaú), whose published rules are applied; for any other bank only
 * the form is checked: agency and account made of digits, and a one-character digit.
 */
public class AccountValidator {

    private final boolean valid;

    private AccountValidator(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public static AccountValidator checkAccount(int bankCode, String agency, String account, String digit) {
        if (agency == null || account == null || digit == null
                || !agency.matches("\\d{1,5}") || !account.matches("\\d{1,13}") || digit.length() != 1) {
            return new AccountValidator(false);
        }
        String expected;
        switch (bankCode) {
            case 1:
                expected = bancoDoBrasil(account);
                break;
            case 237:
                expected = bradesco(account);
                break;
            case 341:
                expected = itau(agency, account);
                break;
            default:
                return new AccountValidator(Character.isLetterOrDigit(digit.charAt(0)));
        }
        return new AccountValidator(expected != null && expected.equalsIgnoreCase(digit));
    }

    /**
     * Modulo 11 over the account padded to 8 digits with weights 9 down to 2; a result of 10 is "X"
     * and of 11 is "0".
     */
    private static String bancoDoBrasil(String account) {
        String number = pad(account, 8);
        if (number == null) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += (number.charAt(i) - '0') * (9 - i);
        }
        int dv = 11 - sum % 11;
        return dv == 10 ? "X" : dv == 11 ? "0" : String.valueOf(dv);
    }

    /**
     * Modulo 11 over the account padded to 7 digits with weights 2, 7, 6, 5, 4, 3, 2; a remainder of
     * 0 gives "0" and of 1 gives "P".
     */
    private static String bradesco(String account) {
        String number = pad(account, 7);
        if (number == null) {
            return null;
        }
        int[] weights = {2, 7, 6, 5, 4, 3, 2};
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        int rest = sum % 11;
        return rest == 0 ? "0" : rest == 1 ? "P" : String.valueOf(11 - rest);
    }

    /**
     * Modulo 10 over the 4-digit agency followed by the 5-digit account, weights 2 and 1 in turn,
     * adding the digits of each product.
     */
    private static String itau(String agency, String account) {
        String ag = pad(agency, 4);
        String acc = pad(account, 5);
        if (ag == null || acc == null) {
            return null;
        }
        String number = ag + acc;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int product = (number.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += product / 10 + product % 10;
        }
        return String.valueOf((10 - sum % 10) % 10);
    }

    private static String pad(String digits, int length) {
        String trimmed = digits.replaceFirst("^0+(?=.)", "");
        if (trimmed.length() > length) {
            return null;
        }
        StringBuilder padded = new StringBuilder();
        for (int i = trimmed.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(trimmed).toString();
    }
}
