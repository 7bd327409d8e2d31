/*
 * Stores a start and end Calendar and formats them once, at construction, as eight-digit yyyyMMdd
 * strings. getDescription formats them again on each call as dd/MM/yyyy.
 */
package app.model2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PeriodFilter {
    // State fields
    final Calendar start; // Start date
    /**
     * The Calendars are kept as passed in. Changing one later alters getDescription but not the
     * precomputed startDate and endDate.
     */
    final Calendar end; // End date

    // Public parametrized fields
    public final String startDate;
    public final String endDate;

    public PeriodFilter(Calendar start, Calendar end) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        this.start = start;
        this.end = end;

        startDate = sdf.format(start.getTime());
        endDate = sdf.format(end.getTime());
    }

    /**
     * Returns a text describing the range inside this filter
     *
     * @return
     */
    public String getDescription() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return "Filtrado de: " + sdf.format(start.getTime()) +
                " até " +
                sdf.format(end.getTime());
    }

    @Override
    public String toString() {
        return "Filtrado de: " + startDate +
                " até " +
                endDate;
    }
}
