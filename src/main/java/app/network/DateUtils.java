/*
 * Parses and formats date strings with SimpleDateFormat, defaulting to the dd/MM/yyyy pattern, and
 * slices compact yyyyMMdd strings by position. Each method builds its own formatter, so no
 * formatter is shared between calls or threads.
 */
package app.network;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final String SHORT_DATE_PATTERN = "dd/MM/yyyy";

    /**
     * Lenient like any default SimpleDateFormat, so an out-of-range day or month rolls into the
     * next month or year instead of failing; parse below behaves the same.
     */
    static public Date parseDate(String value) throws ParseException {
        return new SimpleDateFormat(SHORT_DATE_PATTERN).parse(value);
    }

    static public String convertDateFormat(String date, String dateFormat, String desiredDateFormat) throws ParseException {
        String dateToString = "";
        SimpleDateFormat dateFormatIn = new SimpleDateFormat(dateFormat);
        dateToString = new SimpleDateFormat(desiredDateFormat, Locale.getDefault()).format(dateFormatIn.parse(date));
        return dateToString;
    }

    static public Date parseDateWithPattern(String in, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(in);
    }

    /**
     * The input is read as UTC but the output formatter keeps the default time zone, so the
     * printed time is shifted to the device zone.
     */
    static public String convertDateFormatUtc(String date, String dateFormat, String desiredDateFormat) throws ParseException {
        String dateToString = "";
        SimpleDateFormat dateFormatIn = new SimpleDateFormat(dateFormat);
        dateFormatIn.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateToString = new SimpleDateFormat(desiredDateFormat, Locale.getDefault()).format(dateFormatIn.parse(date));
        return dateToString;
    }

    /**
     * Parsing then formatting pads single digits, so a day written as 1 comes back as 01, and
     * out-of-range values come back rolled over.
     */
    public static String normalizeDate(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SHORT_DATE_PATTERN);
        Date normalizedDate = dateFormat.parse(dateString);
        return dateFormat.format(normalizedDate);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SHORT_DATE_PATTERN);
        return dateFormat.format(date);
    }

    /**
     * setCalendar makes the output use the calendar's own time zone rather than the default one.
     */
    public static String formatCalendar(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SHORT_DATE_PATTERN);
        dateFormat.setCalendar(calendar);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Subtracts only the YEAR fields, so two dates one day apart across a year boundary still give
     * 1; a null calendar's exception is caught and yields 0.
     */
    public static int yearDifference(Calendar dateCalendar, Calendar nowCalendar) {
        try {
            int nowYear = nowCalendar.get(Calendar.YEAR);
            int dateYear = dateCalendar.get(Calendar.YEAR);
            return nowYear - dateYear;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String currentDateTime() {
        DateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date now = new Date();
        return FORMAT.format(now);
    }

    public static String currentDateTimeMillis() {
        DateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS");
        Date now = new Date();
        return FORMAT.format(now);
    }

    /**
     * Zero-based: 0 gives JAN and 11 gives DEZ; values outside 0-11 throw
     * ArrayIndexOutOfBoundsException.
     */
    static public String monthAbbreviation(int month) {
        String months[] = new String[]{"JAN", "FEV", "MAR", "ABR", "MAIO", "JUN", "JUL", "AGO", "SET", "OUT", "NOV", "DEZ"};
        return months[month];
    }

    /**
     * Reverses the three slash-separated parts, turning dd/MM/yyyy into yyyyMMdd; fewer than three
     * parts throws.
     */
    static public String toCompactDate(String date) {
        if (date != null) {
            String arr[] = date.split("/");
            return arr[2] + arr[1] + arr[0];
        } else {
            return null;
        }
    }

    /**
     * For a yyyyMMdd string, codes 1, 2 and 7 give day, month and year, 3 gives dd/MM, 4
     * dd/MM/yyyy, 8 MMyyyy and 9 MM/yyyy. Code 6 takes characters 5-6 and 2-3, which for
     * yyyy-MM-dd text gives MM/yy. Other codes return an empty string and a null date returns
     * null.
     */
    static public String formatByCode(String date, int code) {
        if (date != null) {
            if (code == 1) {
                return date.substring(6);
            } else if (code == 2) {
                return date.substring(4, 6);
            } else if (code == 3) {
                return date.substring(6) + "/" + date.substring(4, 6);
            } else if (code == 4) {
                return date.substring(6) + "/" + date.substring(4, 6) + "/" + date.substring(0, 4);
            } else if (code == 6) {
                return date.substring(5,7) + "/" + date.substring(2, 4);
            } else if (code == 8) {
                return date.substring(4, 6) + date.substring(0, 4);
            } else if (code == 9) {
                return date.substring(4, 6) + "/" + date.substring(0, 4);
            } else if (code == 7) {
                return date.substring(0, 4);
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    public static Date parse(String dateString) throws ParseException {
        return new SimpleDateFormat(SHORT_DATE_PATTERN).parse(dateString);
    }
}
