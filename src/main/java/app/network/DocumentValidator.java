/*
 * Checks 11-digit CPF and 14-digit CNPJ strings by recomputing their two trailing modulo 11 check
 * digits from the leading digits and comparing the rebuilt string with the input.
 */
package app.network;

public class DocumentValidator {

    private final static int[] cpfWeights = new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

    private final static int[] cnpjWeights = new int[]{6, 5, 4, 3, 2, 9, 8,  7, 6, 5, 4, 3, 2};

    private static int calculateCheckDigit(String arg, int[] weights) {
        float accumulator = 0;
        for (int charIndex = arg.length() - 1; charIndex >= 0; charIndex -= 1) {
            int number = Integer.parseInt(arg.substring(charIndex, (charIndex + 1)));
            // Weights are right-aligned: the last digit always gets the final weight 2. The 9 CPF
            // base digits use 10 down to 2, and with the first check digit appended they use 11
            // down to 2.
            accumulator += number * weights[weights.length - arg.length() + charIndex];
        }
        int restoDivisao = (int) Math.floor(accumulator);

        int result = 11 - (restoDivisao % 11);

        // 11 minus a remainder of 0 or 1 gives 11 or 10, and both map to 0.
        if (result > 9) {
            return 0;
        } else {
            return result;
        }
    }

    public static boolean isValidCnpj(String value) {
        if (value == null ||
                value.length() != 14) {
            return false;
        }

        Integer digit1 = calculateCheckDigit(value.substring(0, 12), cnpjWeights);
        Integer digit2 = calculateCheckDigit(value.substring(0, 12) + digit1, cnpjWeights);

        return value.equals(value.substring(0, 12) + digit1.toString() + digit2.toString());
    }

    public static boolean isValidCpf(String value) {
        if (value == null || value.length() != 11) {
            return false;
        }
        
        Integer digit1 = calculateCheckDigit(value.substring(0, 9), cpfWeights);
        Integer digit2 = calculateCheckDigit(value.substring(0, 9) + digit1, cpfWeights);

        return value.equals(value.substring(0, 9) + digit1.toString() + digit2.toString());
    }
}
