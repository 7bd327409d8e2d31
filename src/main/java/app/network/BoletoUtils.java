/*
 * Converts 44-digit barcodes to and from the longer digitable lines typed for them, and validates
 * such lines, for two layouts picked by BoletoType or by the int codes 1 (FichaCompensacao, 47
 * characters) and 2 (ContaConcessionaria, 48 characters). Building a line appends field check
 * digits from the modulo helpers. Converting back first runs isValidLine and throws on failure,
 * then drops those digits. All methods are static and stateless, and inputs must be decimal
 * digits, since parseShort throws on anything else.
 */
package app.network;

public class BoletoUtils {

    /**
     * Keeps the four 11-digit blocks of a 48-character line and drops the check digits at indices
     * 11, 23, 35 and 47, leaving 44 digits.
     */
    public static String stripConcessionariaSeparators(String boletoLine) {
        
        return boletoLine.substring(0,11) + boletoLine.substring(12,23) + boletoLine.substring(24,35) + boletoLine.substring(36,47);
        
    }
    
    /**
     * Appends one check digit after each consecutive 11-character block, so 44 digits become 48; a
     * length that is not a multiple of 11 makes the last substring throw.
     */
    public static String addConcessionariaCheckDigits(String boletoLine) {

        String fieldLength = "11";
        Boolean calculateMod11 = false;
        // Index 2 being 8 or 9 selects modulo 11 for every block, the same rule
        // isValidConcessionariaLine applies when reading the line back.
        if (boletoLine.substring(2, 3).equals("8") || boletoLine.substring(2, 3).equals("9")) {
            calculateMod11 = true;
        }
        String barcode = "";
        int boletoLineLastIndex = 0;
        while (boletoLineLastIndex < boletoLine.length()) {
            String line = boletoLine.substring(boletoLineLastIndex, boletoLineLastIndex + Integer.parseInt(fieldLength));
            boletoLineLastIndex = boletoLineLastIndex + Integer.parseInt(fieldLength);
            barcode += line + checkDigitByType(line, calculateMod11);
        }
        return barcode;
    } 
    
    public static String checkDigitByType(String value, Boolean isMod11) {
        if (isMod11) {
            return String.valueOf(modulo11CheckDigit(value));
        } else {
            return String.valueOf(modulo10Weighted(value));
        }
    }
    
    /**
     * Weights digits from the right by 2 through 9, then 2 again, and returns 11 minus the sum mod
     * 11, with 10 and 11 mapped to 1, so it never returns 0. Example "123": 3*2 + 2*3 + 1*4 = 16,
     * 16 % 11 = 5, result 6.
     */
    public static int modulo11Remainder(String arg) {
        float accumulator = 0;
        int number;
        int multiplier = 2;
        for (int charIndex = arg.length() - 1; charIndex >= 0; charIndex -= 1) {
            number = Short.parseShort(arg.substring(charIndex, (charIndex + 1)));
            accumulator += number * multiplier;
            multiplier++;
            if (multiplier == 10) {
                multiplier = 2;
            }
        }
        int result = 11 - ((int) Math.floor(accumulator) % 11);

        if (result > 0 && result < 10) {
            return result;
        } else {
            return 1;
        }
    }
    
    /**
     * Same weights as modulo11Remainder, but a remainder of 0 or 1 yields 0 and any other
     * remainder yields 11 minus it; a sum of 22 gives 0 here where modulo11Remainder gives 1.
     */
    public static int modulo11CheckDigit(String arg) {
        float accumulator = 0;
        int multiplier;
        multiplier = 2;
        for (int charIndex = arg.length() - 1; charIndex >= 0; charIndex -= 1) {
            int value = Short.parseShort(arg.substring(charIndex, (charIndex + 1)));
            accumulator += value * multiplier;
            multiplier++;
            if (multiplier > 9) {
                multiplier = 2;
            }
        }
        float restoDivisao = accumulator % 11;

        if (restoDivisao == 0 || restoDivisao == 1) {
            return 0;
        } else {
            return 11 - (int) restoDivisao;
        }

    }
    
    /**
     * The weight toggles 2, 1, 2 from the right, products above 9 lose 9, and the result is 10
     * minus the sum mod 10, with 10 mapped to 0. Example "12": 2*2 + 1*1 = 5, digit 5; "123": 6 +
     * 2 + 2 = 10, digit 0.
     */
    public static int modulo10Weighted(String argument) {
        int sum = 0, accumulator;
        int weight = 2;

        for (int charIndex = argument.length() - 1; charIndex >= 0; charIndex -= 1) {
            accumulator = Short.parseShort(argument.substring(charIndex, (charIndex + 1))) * weight;
            if (accumulator > 9) {
                accumulator -= 9;
            }
            sum += accumulator;
            if (weight < 2) {
                weight++;
            } else {
                weight--;
            }
        }

        int test = 10;
        test -= (sum % 10);

        if (test == 10) {
            return 0;
        } else {
            return test;
        }
    }

    /**
     * The weight also runs 2, 1, 2 from the right (3 resets to 1), so this yields the same digit
     * as modulo10Weighted; the trailing % 10 maps 10 to 0.
     */
    public static int modulo10CheckDigit(String argument) {
        int sum = 0;
        int eachInt = 2, value;
        for (int charIndex = argument.length() - 1; charIndex >= 0; charIndex -= 1) {
            value = Short.parseShort(argument.substring(charIndex, (charIndex + 1))) * eachInt;
            if (value >= 10) {
                value -= 9;
            }
            sum += value;
            eachInt++;
            if (eachInt == 3) {
                eachInt = 1;
            }
        }
        return (10 - (sum % 10)) % 10;
    }

    public enum BoletoType{
        ContaConcessionaria, FichaCompensacao, INDEFINIDO
    }

    /**
     * INDEFINIDO or a null type returns an empty string instead of throwing.
     */
    public static String addCheckDigitsByType(String input, BoletoType type){

        if (type == BoletoType.FichaCompensacao){
            return fichaCompensacaoDigits(input);
        } else if (type == BoletoType.ContaConcessionaria){
            return addConcessionariaCheckDigits(input);
        }
        else {return  "";}
    }

    // Rebuilds the digitable line from a 44-digit barcode, inserting the field check digits
    public static String fichaCompensacaoDigits(String boleto) {
        String part1 = boleto.substring(0,4);                       String part4  = boleto.substring(9,19);
        String part2 = boleto.substring(4,5);                       String part6  = boleto.substring(19,23);
        String part3 = boleto.substring(5,9);                       String part7  = boleto.substring(23,30);
                                                                    String part8  = boleto.substring(30,33);
                                                                    String part9  = boleto.substring(33,39);
                                                                    String part10 = boleto.substring(39,44);

        // Needs 44 characters and builds 47: barcode 0-3 and 19-23 plus a check digit, 24-33 plus
        // a check digit, 34-43 plus a check digit, then index 4 and 5-18 copied as is, the layout
        // toBarcode reverses.
        StringBuilder codigoBarras = new StringBuilder();
        codigoBarras.append(part1 + part6);
        codigoBarras.append(part7.substring(0,1));
        // String.valueOf reads the nine digits appended so far, so this step must come before any
        // later append.
        codigoBarras.append(modulo10CheckDigit(String.valueOf(codigoBarras)));
        codigoBarras.append(part7.substring(1) + part8 + part9.substring(0,1));
        codigoBarras.append(modulo10CheckDigit(part7.substring(1) + part8 + part9.substring(0,1)));
        codigoBarras.append(part9.substring(1) + part10);
        codigoBarras.append(modulo10CheckDigit(part9.substring(1) + part10));
        codigoBarras.append(part2);
        codigoBarras.append(part3 + part4);

        return codigoBarras.toString();
    }

    /**
     * Takes index 32 as barcode index 4 and 33-46 as barcode 5-18. The field bodies 4-8, 10-19 and
     * 21-30, without the check digits at 9, 20 and 31, become the last 25 digits, 44 in all, with
     * no validation.
     */
    public static String toBarcode(String digitableLine) {
        String dv = digitableLine.substring(32, 33);
        String freeField = digitableLine.substring(4, 9) + digitableLine.substring(10, 20) + digitableLine.substring(21, 31);

        return digitableLine.substring(0, 4) + dv +
                digitableLine.substring(33, 37) +
                digitableLine.substring(37, 47) +
                freeField;
    }

    public static String convertDigitableLine(String numbers, int type) throws Exception {

        if (isValidLine(numbers, type)){
            if (type == 1){
                return toBarcode(numbers);
            }
            else if (type ==2){
                return stripConcessionariaSeparators(numbers);
            }
            else {
                return null;
            }
        }

        throw new Exception("Linha Digitavel Invalida");
    }

    /**
     * INDEFINIDO or null returns an empty string without validating, unlike convertDigitableLine,
     * which throws.
     */
    public static String convertDigitableLineByType(String input, BoletoType type) throws Exception {
        if (type == BoletoType.FichaCompensacao){
            return convertDigitableLine(input,1);
        } else if (type == BoletoType.ContaConcessionaria){
            return convertDigitableLine(input,2);
        }
        else {return  "";}
    }

    /**
     * Checks four 12-character fields whose last character is the check digit, stopping at the
     * first mismatch; needs 48 characters.
     */
    public static Boolean isValidConcessionariaLine(String line) {

        Boolean ok = line.substring(2, 3).equals("8") || line.substring(2, 3).equals("9");

        if ((!isValidConcessionariaField(line.substring(0,12), ok))) {
            return false;
        }
        if ((!isValidConcessionariaField(line.substring(12,24), ok))) {
            return false;
        }
        if ((!isValidConcessionariaField(line.substring(24,36), ok))) {
            return false;
        }
        if (!isValidConcessionariaField(line.substring(36,48), ok)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the field digits at indices 9, 20 and 31 with modulo10CheckDigit, then the general
     * digit of the rebuilt barcode; needs 47 characters.
     */
    public static Boolean isValidFichaLine(String digitableLine) {
        if (isValidFieldCheck(digitableLine.substring(0,10)) == false) {
            return false;
        }
        if (isValidFieldCheck(digitableLine.substring(10,21)) == false) {
            return false;
        }
        if (isValidFieldCheck(digitableLine.substring(21, 32)) == false) {
            return false;
        }
        if (isValidGeneralCheckDigit(toBarcode(digitableLine)) == false) {
            return false;
        }
        return true;
    }

    public static Boolean isValidGeneralCheckDigit(String barcode) {
        Boolean result = false;
        int checkDigit;

        // The end index equals the length, so coll is the 43 digits without index 4; as
        // modulo11Remainder never returns 0, a 0 at index 4 never passes.
        String coll = (barcode.substring(0,4) + barcode.substring(5, barcode.length() + 5 - 5));
        checkDigit  = Integer.parseInt(barcode.substring(4,5));

        if (checkDigit == (modulo11Remainder(coll))){
            result = true;
        }

        return result;
    }

    /**
     * The last character checks the rest: "125" passes because modulo10CheckDigit("12") is 5.
     */
    public static Boolean isValidFieldCheck(String arg) {
        int checkDigit = Short.parseShort(arg.substring(arg.length() - 1, arg.length() - 1 + 1));

        arg = arg.substring(0, arg.length() - 1);
        return (checkDigit == (modulo10CheckDigit(arg)));
    }

    public static Boolean isValidConcessionariaField(String arg, Boolean mod11) {
        int checkDigit = Short.parseShort(arg.substring(arg.length() - 1, arg.length() - 1 + 1));
        arg = arg.substring(0, arg.length() - 1);
        if (mod11) {
            return checkDigit == (modulo11CheckDigit(arg));
        } else {
            return checkDigit == (modulo10Weighted(arg));
        }
    }

    public static Boolean validateConcessionaria(String arg) {
        return isValidLine(arg, 2);
    }

    /**
     * Type 1 accepts 47 characters, or 36 to 46 after padding; type 2 needs exactly 48; any other
     * type is rejected.
     */
    public static Boolean isValidLine(String numbers,int type) {
        int len = numbers.length();

        if (type == 1){
            if (len >= 36 && len < 47){
                // left-pads the part after position 33 with zeros to 14 digits
                String rest = numbers.substring(33);
                // Example: 40 characters leave 7 after index 33, so 7 zeros go in at index 33 and
                // the length becomes 47; only this local copy is padded.
                numbers = numbers.substring(0, 33) + "000000000000000000".substring(0, 14-rest.length()) + rest;
                len  = numbers.length();
            }

            if (len != 47){
                return false;
            }

            return isValidFichaLine(numbers);
        } else if (type ==2){
            if (len != 48){
                return false;
            }
            return isValidConcessionariaLine(numbers);
        }
        else {
            return false;
        }
    }

    public static String parseBoleto(String barcode, BoletoType type) {
        return addCheckDigitsByType(barcode, type);
    }
}
