/*
 * Holds a start and end date as dd/MM/yyyy text and turns them into a short "day de month - day de
 * month" label using DateUtils month abbreviations.
 */
package app.model2;

import android.util.Log;

import java.text.SimpleDateFormat;

import app.network.DateUtils;

public class DateRange {

	public String startDate;
	public String endDate;

	public DateRange(String _startDate, String _endDate) {
		startDate = _startDate;
		endDate = _endDate;
	}


	/**
	 * Reads fixed positions: the day is characters 0-1 and the month is characters 3-4, passed to
	 * monthAbbreviation as a zero-based index. So "05/03/yyyy" gives day "05" and index 2. A parse
	 * error is logged and the result is empty, never partial, because the whole text is built
	 * before the single append.
	 */
	public String formatPeriod(){

		StringBuilder builder = new StringBuilder();

		SimpleDateFormat formatoEntrada = new SimpleDateFormat("dd/MM/yyyy");

		try {

			String dayStart = startDate.substring(0,2);
			int monthStart = Integer.parseInt(startDate.substring(3,5));

			String dayEnd = endDate.substring(0,2);
			int monthEnd = Integer.parseInt(endDate.substring(3,5));


			builder.append(dayStart + " de " + DateUtils.monthAbbreviation(monthStart - 1) + " - " + dayEnd + " de " + DateUtils.monthAbbreviation(monthEnd - 1) );

		}
		catch (Exception e) {
			Log.e("ConsignadoDataFiltro", "makeText: ", e);
		}

		return builder.toString();
	}


	@Override
	public String toString() {
		return "Filtrado de: " + startDate + " até " + endDate;
	}
}
