package app.model2;

public enum DepositType2 {

	UNDEFINED(0),
	TRANSFERENCIA(1),
	DOC(2),
	DEPOSITO_CAIXA(3),
	DEPOSITO_ENVELOPE(4),
	DEPOSITO_ENVELOPE_CAIXA(5),
	DEPOSITO_CORRESPONDENTE_BANCARIO(6),
	OUTRO(7),
	BOLETO(8);

	private int code;

	DepositType2(int code) {
		this.code = code;
	}

	/**
	 * Linear search by numeric code. Any unmatched code, e.g. 9 or -1, gives UNDEFINED, never
	 * null.
	 */
	public static DepositType2 fromCode(int code) {
		for ( DepositType2 tipoDeposito : DepositType2.values() ) {
			int currentCode = tipoDeposito.getCode();
				if ( currentCode == code ) {
				return tipoDeposito;
			}
		}

		return UNDEFINED;
	}

	public int getCode() { return code; }
}
