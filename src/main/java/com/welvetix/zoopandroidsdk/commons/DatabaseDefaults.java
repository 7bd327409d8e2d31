package com.welvetix.zoopandroidsdk.commons;

/**
 * The SDK's database scripts and the default parameter rows that ParameterStore loads once per Api
 * version. Each row is a name, a value and the date of the value.
 */
public class DatabaseDefaults {

	/** The parameter table read and written by ParameterStoreBase. */
	public static final String createScript =
		"CREATE TABLE IF NOT EXISTS ZoopParameters ( name TEXT NOT NULL, value TEXT, setId TEXT, "
		+ "endUserAccessType INTEGER, vdate TEXT );";

	/** Older layouts of the table are not known, so an upgrade rebuilds it and the rows reload. */
	public static final String upgradeScriptFrom3 = "DROP TABLE IF EXISTS ZoopParameters;" + createScript;

	public static final String upgradeScriptFrom4 = upgradeScriptFrom3;

	public static final String[][] parameterRows = {
		// Bluetooth terminal names accepted by discovery
		{ "AS.regexTerminalsAccepted", "PAX.*", "2020-01-01 00:00:00" },
		// comma-separated USB vendor and product ids accepted by discovery
		{ "878485", "", "2020-01-01 00:00:00" },
		{ "878486", "", "2020-01-01 00:00:00" },
		// seconds to wait for one Bluetooth connect attempt
		{ "878179", "10", "2020-01-01 00:00:00" },
		{ "878202", "Terminal conectado", "2020-01-01 00:00:00" },
		{ "878463", "Tentativa [ATTEMPT_NUMBER] de [TOTAL_NUMBER_OF_ATTEMPTS]", "2020-01-01 00:00:00" },
		// gateway reconnection: attempts and the texts shown while retrying
		{ "878235", "3", "2020-01-01 00:00:00" },
		{ "878236", "Reconectando ao servidor:", "2020-01-01 00:00:00" },
		{ "878237", "tentativa [ATTEMPT_NUMBER] de [TOTAL_NUMBER_OF_ATTEMPTS].", "2020-01-01 00:00:00" },
		{ "878238", "aguarde.", "2020-01-01 00:00:00" },
	};
}
