package app.network;

/** Phone number checks that need the app's list of area codes. */
public class PhoneNumberValidator {

    /** True when the number's first two digits are one of the given area codes. */
    public static boolean hasValidAreaCode(String phone, String[] areaCodes) {
        if (phone == null || phone.length() < 2) return false;
        String areaCode = phone.substring(0, 2);
        for (String code : areaCodes) {
            if (areaCode.equals(code)) return true;
        }
        return false;
    }
}
