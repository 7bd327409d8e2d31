/*
 * Formats CPF and CNPJ numbers, phone numbers, dates, vehicle plates, money amounts and
 * zero-padded numbers, both as one-shot string functions and as TextWatchers that rewrite an
 * EditText while the user types. Input is first reduced by stripFormatting and then laid over a
 * mask by applyMaskToString or applyMaskToField, or handed to the money, thousands or padding
 * formatter. Each watcher keeps its last stripped value and a flag that it raises before writing
 * to the field. The watcher call triggered by that write sees the flag, stores the new stripped
 * value as oldvalue, clears the flag and returns, which stops endless recursion. Comparing
 * oldvalue with the new stripped text tells the mask code whether the user is adding or deleting.
 */
package app.network;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextMasks {

	/**
	 * Only . - / ( ) and spaces are removed; commas and letters stay, so "(12)3456-7890" becomes
	 * "1234567890" while "1,50" stays "1,50".
	 */
	public static String stripFormatting(String currentValue) {
		String strippedValue = currentValue;
		strippedValue = strippedValue.replaceAll("[.]", "");
		strippedValue = strippedValue.replaceAll("[-]", "");
		strippedValue = strippedValue.replaceAll("[/]", "");
		strippedValue = strippedValue.replaceAll("[(]", "");
		strippedValue = strippedValue.replaceAll("[)]", "");
		strippedValue = strippedValue.replaceAll("[ ]", "");
		return strippedValue;
	}

	/**
	 * Uses the field's current text, not oldValue or newValue. It removes every dash and then puts
	 * one dash before the last character, so typing A, B, C gives "A", "A-B", "AB-C". Text of one
	 * character or empty only loses its dashes. The flag is raised before setText so the watcher's
	 * nested call skips formatting.
	 */
	public static void insertDashBeforeLast(FlagHolder selendo,
			String oldValue, String newValue, EditText field) {
		String formatted = "";
		if ((field.getText().toString().length() - 1) > 0) {
			String digitsOnly = field.getText().toString().replace("-", "");
			StringBuffer sb = new StringBuffer(digitsOnly);
			sb.insert(digitsOnly.length() - 1, "-");
			formatted = sb.toString();
		} else {
			formatted = field.getText().toString().replace("-", "");
		}
		selendo.setEnabled(true);
		field.setText(formatted);
		field.setSelection(formatted.length());
	}

	/**
	 * Picks a rule from the field's text length minus one and keeps two decimals. Typing from
	 * "0,05", adding 3 gives "0,053", which case 4 turns into "0,53" by dropping the leading zero;
	 * then "0,537" becomes "5,37", "5,371" becomes "53,71", and "53,712" (case 5) becomes
	 * "537,12". Deleting runs backwards, e.g. "53,7" (case 3) gives "5,37". A single "5" (case 0)
	 * becomes "0,05".
	 */
	public static void formatMoney(FlagHolder selecting, String oldValue,
			String newValue, EditText moneyField) {
		// lengths not handled below keep the stripped input
		String formatted = newValue;
		StringBuffer sb;
		String temp1;
		String temp2;
		switch (moneyField.getText().toString().length() - 1) {
		case 0:
			temp1 = moneyField.getText().toString().replace(".", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 1, ",0");
			formatted = "0" + sb.toString();
			break;
		case 1:
			temp1 = moneyField.getText().toString().replace(".", "");
			temp1 = temp1.replace(",", "");
			// Every zero is removed here, not only leading ones; "12" becomes "0,12".
			temp1 = temp1.replace("0", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = "0" + sb.toString();
			break;
		case 2:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = "0" + sb.toString();
			break;
		case 3:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;
		case 4:
			temp1 = moneyField.getText().toString().replace(",", "");
			// A leading zero means the amount is still below one unit, so it is dropped before the
			// comma is moved to two places from the end.
			temp2 = temp1.charAt(0) + "";
			if (temp2.equals("0")) {
				String substring = temp1.substring(1, temp1.length());
				sb = new StringBuffer(substring);
				sb.insert(substring.length() - 2, ",");
				formatted = sb.toString();
			} else {
				String imcomink = moneyField.getText().toString()
						.replace(",", "");
				sb = new StringBuffer(imcomink);
				sb.insert(imcomink.length() - 2, ",");
				formatted = sb.toString();
			}
			break;
		case 5:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;
		case 6:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;
		case 7:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;
		case 8:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;
		case 9:
			temp1 = moneyField.getText().toString().replace(",", "");
			sb = new StringBuffer(temp1);
			sb.insert(temp1.length() - 2, ",");
			formatted = sb.toString();
			break;

		// Reached by empty text (length minus one is -1) and by text of eleven or more characters.
		default:
			break;

		}
		selecting.setEnabled(true);
		// An exception from setText or setSelection, such as a cursor past the end of the text, is
		// reported to Crashlytics and logged instead of propagating.
		try {
			moneyField.setText(formatted);
			moneyField.setSelection(formatted.trim().length());
	        
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("FormataValor", "Campo com Length menor que o valor retornado pela função. Detalhe: " + e.getMessage());
		}

	}

	// Mask characters: '#' takes any character, '9' takes a digit, anything else is a literal
	private static String applyMaskToString(FlagHolder selending,
			String oldValue, String striped, String mask, String newValue) {
		// Walks the mask once while valueIterator consumes input. A literal is emitted when the
		// input grew compared with oldValue, or when input remains and its next character differs
		// from the literal. Otherwise one input character is consumed, and a non-digit under '9'
		// or a character equal to the literal is dropped. Callers here pass the same text as
		// oldValue and striped, so only the second rule applies: "1234" with "999.999.999-99"
		// gives "123.4".
		String m, v = "";
		int valueIterator = 0;

		for (int maskIterator = 0; maskIterator < mask.length(); maskIterator++) {
			m = mask.substring(maskIterator, maskIterator + 1);
			if (!m.equals("#")
					&& !m.equals("9")
					&& (striped.length() > oldValue.length() || valueIterator < striped
							.length() && !m.equals(striped.charAt(valueIterator) + ""))) {
				v += m;
			} else {
				try {
					// charAt past the end throws, and that is how the walk stops once the input
					// runs out.
					char getCharAt = striped.charAt(valueIterator);
					if (m.equals("9") && Character.isDigit(getCharAt) || m.equals("#")) {
						v += getCharAt;
					}
					valueIterator++;
				} catch (Exception e) {
					break;
				}
			}
		}
		selending.setEnabled(true);
		return v;
	}

	private static void applyMaskToField(FlagHolder selending, String oldValue,
			String striped, String mask, EditText target) {
		// Same walk as applyMaskToString, but it writes into target. In watchers oldValue is the
		// last formatted input, so while typing every literal is emitted even after the input
		// ends: with mask "99/99/9999", going from "1" to "12" gives "12/". While deleting, a
		// literal is emitted only if input remains and its next character differs.
		String m, v = "";
		int valueIterator = 0;

		for (int maskIterator = 0; maskIterator < mask.length(); maskIterator++) {
			m = mask.substring(maskIterator, maskIterator + 1);
			if (!m.equals("#") && !m.equals("9")
					&& (striped.length() > oldValue.length() || valueIterator < striped
							.length() && !m.equals(striped.charAt(valueIterator) + ""))) {
				v += m;
			} else {
				try {
					char getCharAt = striped.charAt(valueIterator);
					if (m.equals("9") && Character.isDigit(getCharAt) || m.equals("#")) {
						v += getCharAt;
					}
					valueIterator++;
				} catch (Exception e) {
					break;
				}
			}
		}
		selending.setEnabled(true);
		target.setText(v);
		target.setSelection(v.length());
	}

	public static void formatPaddedNumber(FlagHolder selecting,
			String oldValue, String newValue, EditText numberField, int maxLen) {
		// The text must hold only digits within int range, or Integer.parseInt throws. A positive
		// value loses its leading zeros and is then padded, so "0042" with maxLen 6 becomes
		// "000042". A zero value such as "000" is written back unchanged, and empty text leaves
		// the field and the flag untouched.
		String value = numberField.getText().toString().replace("/[^0-9]/g", "");
		if (!TextUtils.isEmpty(value)) {
			int valueNumber = Integer.parseInt(value);
			String valueString = Integer.toString(valueNumber);
			if (valueNumber > 0) {
				value = padToLength(valueString, maxLen);
			}
			selecting.setEnabled(true);
			numberField.setText(value);
			numberField.setSelection(value.length());
		}
	}

	public static void formatThousandsSeparator(FlagHolder selecting,
			String oldValue, String newValue, EditText numberField) {

		try {
			String value = "";
			// "%,d" groups digits using the default locale's separator, and any commas are then
			// turned into dots, so 1234567 becomes "1.234.567". stripFormatting removes those dots
			// again on the next keystroke. Empty input clears the field. Letters or a value beyond
			// long range make parseLong throw, and the field is then left as typed.
			if (!TextUtils.isEmpty(newValue)) {
				long valueNumber = Long.parseLong(newValue);
				value = String.format("%,d", valueNumber).replace(",", ".");
			}
			selecting.setEnabled(true);
			numberField.setText(value);
			numberField.setSelection(value.length());
		} catch (Exception e) {}
	}

	/**
	 * More than 11 stripped characters selects the CNPJ layout; 11 or fewer selects CPF.
	 */
	private static String cpfOrCnpjMask(String type) {
		String mask = "";
		if (type.length() > 11) {
			mask = "##.###.###/####-##";
		} else {
			mask = "###.###.###-##";
		}
		return mask;
	}

	public static String maskCpf(String newValue) {
		FlagHolder selending = new FlagHolder();
		String oldValue = newValue;
		String mask = "999.999.999-99";
		String strip = stripFormatting(newValue.toString());
		// Literals appear only between digits: "12345678909" becomes "123.456.789-09".
		return applyMaskToString(selending, strip, strip, mask, oldValue);
	}

	public static String maskCnpj(String newValue) {
		FlagHolder selending = new FlagHolder();
		String oldValue = newValue;
		String mask = "99.999.999/9999-99";
		String strip = stripFormatting(newValue.toString());
		return applyMaskToString(selending, strip, strip, mask, oldValue);
	}

	public static TextWatcher createCpfCnpjWatcher(final EditText field) {
		return new TextWatcher() {
			// oldvalue is the stripped text from the last reformat, and selending is raised just
			// before this watcher's own setText so that the nested onTextChanged only records the
			// value.
			String oldvalue = "";
			boolean selending = false;

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);
				String mask = cpfOrCnpjMask(striped);
				String m, v = "";
				int valueIterator = 0;

				switch (striped.length()) {
				case 11:
					mask = "###.###.###-##";
					break;
				case 14:
					mask = "##.###.###/####-##";
					break;
				default:
					break;
				}

				// skip the change caused by our own setText
				if (selending) {
					oldvalue = striped;
					selending = false;
					return;
				}

				// '#' is the only input slot here. A literal is emitted if the input grew, or if
				// it shrank and input is still left. With equal lengths a literal slot takes an
				// input character instead. Example: "123." plus 4 gives "123.4"; deleting back to
				// "123." strips to "123", the dot is not emitted because all three characters are
				// already consumed, and the field becomes "123".
				for (int maskIterator = 0; maskIterator < mask.length(); maskIterator++) {
					m = mask.substring(maskIterator, maskIterator + 1);
					if ((!m.equals("#") && striped.length() > oldvalue.length())
							|| !m.equals("#")
							&& (striped.length() < oldvalue.length() && striped
									.length() != valueIterator)) {
						v += m;
						continue;
					}

					try {
						v += striped.charAt(valueIterator);
					} catch (Exception e) {
						break;
					}
					valueIterator++;
				}

				selending = true;
				field.setText(v);
				field.setSelection(v.length());
			}
		};
	}

	public static TextWatcher createCpfCnpjWatcherWithCallback(final EditText field, final Runnable callback) {
		return new TextWatcher() {
			String oldvalue = "";
			boolean selending = false;

			@Override
			public void afterTextChanged(Editable arg0) {
				if (callback != null) {
					callback.run();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);
				String mask = cpfOrCnpjMask(striped);
				String m, v = "";
				int valueIterator = 0;

				switch (striped.length()) {
				case 11:
					mask = "###.###.###-##";
					break;
				case 14:
					mask = "##.###.###/####-##";
					break;
				default:
					break;
				}

				if (selending) {
					oldvalue = striped;
					selending = false;
					return;
				}

				for (int maskIterator = 0; maskIterator < mask.length(); maskIterator++) {
					m = mask.substring(maskIterator, maskIterator + 1);
					if ((!m.equals("#") && striped.length() > oldvalue.length())
							|| !m.equals("#")
							&& (striped.length() < oldvalue.length() && striped
									.length() != valueIterator)) {
						v += m;
						continue;
					}

					try {
						v += striped.charAt(valueIterator);
					} catch (Exception e) {
						break;
					}
					valueIterator++;
				}

				selending = true;
				field.setText(v);
				field.setSelection(v.length());
			}
		};
	}

	// Values that are neither CPF (11 digits) nor CNPJ (14 digits) are returned unchanged
	public static String formatCpfOrCnpj(String cpfCnpj) {
		FlagHolder selending = new FlagHolder();
		String value = cpfCnpj;
		String striped = stripFormatting(value);
		String mask = "";
		switch (striped.length()) {
		case 11:
			mask = "999.999.999-99";
			value = applyMaskToString(selending,striped, striped, mask, value);
			break;
		case 14:
			mask = "99.999.999/9999-99";
			value = applyMaskToString(selending,striped, striped, mask, value);
			break;
		}
		return value;
	}
	
	public static TextWatcher createPlateDashWatcher(final EditText field)
	{
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selende = new FlagHolder();
			private final Pattern oldPlatePattern = Pattern.compile("^[a-zA-Z]{3}[0-9]{4}");
			private final Pattern mercosulPattern = Pattern.compile("^[a-zA-Z]{3}[0-9][a-zA-Z][0-9]{2}");

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String stripped = stripFormatting(oldValue);

				int length = s.length();

				if (selende.getEnabled()) {
					oldvalue = stripped;
					selende.setEnabled(false);
					return;
				}

				insertDashBeforeLast(selende, oldvalue, stripped, field);
			}
		};
	}
	
	public static TextWatcher createDateWatcher(final EditText field) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selende = new FlagHolder();

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String stripped = stripFormatting(oldValue);
				// While typing, "1234" becomes "12/34/", because growth emits the slash right
				// after the digits.
				String mask = "99/99/9999";

				if (selende.getEnabled()) {
					oldvalue = stripped;
					selende.setEnabled(false);
					return;
				}

				applyMaskToField(selende, oldvalue, stripped, mask, field);
			}
		};
	}
	
	public static TextWatcher createThousandsWatcher(final EditText field) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				try {
					String oldValue = s.toString();
					String striped = stripFormatting(oldValue);

					if (selending.getEnabled()) {
						oldvalue = striped;
						selending.setEnabled(false);
						return;
					}
					formatThousandsSeparator(selending, oldvalue, striped,
							field);
				} catch (Exception e) {}
			}
		};
	}
	
	public static TextWatcher createMoneyWatcher(final EditText field) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();

			@Override
			public void afterTextChanged(Editable arg0) {
				

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}

				// formatMoney reads the field's own text; striped only serves as the result for
				// lengths it does not handle.
				formatMoney(selending, oldvalue, striped, field);
			}
		};
	}
	
	public static TextWatcher createMoneyWatcherWithCallback(final EditText field, final Runnable callback) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();

			@Override
			public void afterTextChanged(Editable arg0) {
				if (callback != null) { callback.run(); }
				

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}

				formatMoney(selending, oldvalue, striped, field);
			}
		};
	}
	
	public static TextWatcher createPhoneWatcher(final EditText field) {
		return new TextWatcher() {

			String oldvalue = "";
			FlagHolder selending = new FlagHolder();
			

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);
				String mask = "(99)9999-9999";

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}

				// Up to 10 digits use the four-plus-four layout and 11 or more the five-plus-four
				// one, so "12345678901" becomes "(12)34567-8901". Stripping removes the
				// parentheses and dash written before, so each pass starts from digits.
				if (striped.length() > 10) {
					mask = "(99)99999-9999";
					applyMaskToField(selending, oldvalue, striped, mask, field);
				} else {
					applyMaskToField(selending, oldvalue, striped, mask, field);
				}
			}
		};
	}
	
	public static String formatPhone(String newValue) {
		FlagHolder selending = new FlagHolder();
		String oldValue = newValue;
		String newVal = "";
		String mask = "(99)9999-9999";
		String strip = stripFormatting(newValue.toString());

		// Literals appear only while input remains, so "12" gives "(12" with no closing
		// parenthesis.
		if (strip.length() > 10) {
			mask = "(99)99999-9999";
			newVal = applyMaskToString(selending, strip, strip, mask, oldValue);
		} else {
			newVal = applyMaskToString(selending, strip, strip, mask, oldValue);
		}
		return newVal;
	}
	
	public static String applyMaskPattern(String mask,String value) {
		FlagHolder selending = new FlagHolder();
		String strip = stripFormatting(value.toString());
		return applyMaskToString(selending, strip, strip, mask, value);
	}
	
	public static TextWatcher createPlateMaskWatcher(final EditText field) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();
			private final Pattern oldPlatePattern = Pattern.compile("^[a-zA-Z]{3}[0-9]{4}");
			private final Pattern mercosulPattern = Pattern.compile("^[a-zA-Z]{3}[0-9][a-zA-Z][0-9]{2}");

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}

				// matches() needs the whole stripped text to fit, so a partial plate matches
				// neither pattern and the field stays as typed. The three-letters, digit, letter,
				// two-digits form is uppercased with no separator and capped at 7 characters. The
				// three-letters, four-digits form becomes e.g. "ABC-1234", capped at 8. setFilters
				// replaces any filters the field already had.
				Matcher mercosulMatcher = mercosulPattern.matcher(striped);
				if (mercosulMatcher.matches()) {
					InputFilter[] filterArray = new InputFilter[1];
					filterArray[0] = new InputFilter.LengthFilter(7);
					field.setFilters(filterArray);
					String mask = "###9#99";
					applyMaskToField(selending, oldvalue, striped.toUpperCase(), mask, field);
				} else {
					Matcher oldPlateMatcher = oldPlatePattern.matcher(striped);
					if (oldPlateMatcher.matches()) {
						InputFilter[] filterArray = new InputFilter[1];
						filterArray[0] = new InputFilter.LengthFilter(8);
						field.setFilters(filterArray);
						String mask = "###-9999";
						applyMaskToField(selending, oldvalue, striped.toUpperCase(),
								mask, field);
					}
				}
			}
		};
	}
	
	public static TextWatcher createPaddedNumberWatcher(final EditText field,
			int maxSize) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();
			int size = maxSize;

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				String oldValue = s.toString();
				String striped = stripFormatting(oldValue);

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}
				formatPaddedNumber(selending, oldvalue, striped, field, size);
			}
		};
	}
	
	public static TextWatcher createMaskWatcher(final String mask, final EditText target) {
		return new TextWatcher() {
			String oldvalue = "";
			FlagHolder selending = new FlagHolder();

			@Override
			public void afterTextChanged(Editable arg0) {
				// This watcher formats in afterTextChanged rather than onTextChanged; the flag
				// still makes the nested afterTextChanged from setText record oldvalue and return.
				String striped = stripFormatting(arg0.toString());

				if (selending.getEnabled()) {
					oldvalue = striped;
					selending.setEnabled(false);
					return;
				}

				applyMaskToField(selending, oldvalue, striped, mask, target);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int a, int b, int c) {

			}
		};
	}

	// Left-pads with zeros up to maxLength, truncating longer values
	public static String padToLength(String src, int maxLength) {
		// Each recursive call adds one zero, so the depth equals the missing length: ("42", 5)
		// goes "042", "0042", "00042", and ("123456", 4) returns "1234".
		String digitsOnly = src;
		if (digitsOnly.length() < maxLength) {
			digitsOnly = padToLength("0" + digitsOnly, maxLength);
		}
		return digitsOnly.length() > maxLength ? digitsOnly.substring(0,
				maxLength) : digitsOnly;
	}


	public static String unmask(String value) {
		return stripFormatting(value);
	}

	public static String applyMask(String mask, String value) {
		return applyMaskPattern(mask, value);
	}

	public static String formatCpf(String value) {
		return maskCpf(value);
	}

	public static String formatDocument(String value) {
		return formatCpfOrCnpj(value);
	}

	public static String formatTelefone(String value) {
		return formatPhone(value);
	}

	/**
	 * Each call builds a new watcher bound to target with its own oldvalue and flag, so it belongs
	 * only on the field it was created for.
	 */
	public static TextWatcher mask(String mask, EditText target) {
		return createMaskWatcher(mask, target);
	}

	public static TextWatcher maskWatcher(String mask, EditText target) {
		return createMaskWatcher(mask, target);
	}

	public static TextWatcher insert(String mask, EditText target) {
		return createMaskWatcher(mask, target);
	}

	public static TextWatcher dateMask(EditText field) {
		return createDateWatcher(field);
	}

	public static TextWatcher dataWatcher(EditText field) {
		return createDateWatcher(field);
	}

	public static TextWatcher moneyMask(EditText field) {
		return createMoneyWatcher(field);
	}

	public static TextWatcher moneyWatcher(EditText field) {
		return createMoneyWatcher(field);
	}

	public static TextWatcher phoneMask(EditText field) {
		return createPhoneWatcher(field);
	}

	public static TextWatcher phoneWatcher(EditText field) {
		return createPhoneWatcher(field);
	}

	public static TextWatcher telefoneWatcher(EditText field) {
		return createPhoneWatcher(field);
	}
}
