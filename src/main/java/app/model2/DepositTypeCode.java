/*
 * Maps the numeric deposit type codes 0 to 8 to named constants and back.
 */
package app.model2;

public enum DepositTypeCode {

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

	DepositTypeCode(int code) {
		this.code = code;
	}

	/**
	 * Scans the constants in declaration order. For example, 8 gives BOLETO, and any unmatched
	 * value such as 9 or -1 gives UNDEFINED rather than null.
	 */
	public static DepositTypeCode fromCode(int code) {
		for ( DepositTypeCode tipoDeposito : DepositTypeCode.values() ) {
			int currentCode = tipoDeposito.getCode();
				if ( currentCode == code ) {
				return tipoDeposito;
			}
		}

		return UNDEFINED;
	}

	public int getCode() { return code; }
}
