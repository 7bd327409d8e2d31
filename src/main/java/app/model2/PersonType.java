/*
 * Maps the person type codes 0 to 2 to constants. fromCode returns Indefinido for any other code,
 * such as 3.
 */
package app.model2;

public enum PersonType {

	Indefinido(0),
	CPF(1),
	CNPJ(2);

	private int code;

	private PersonType(int code) {
		this.code = code;
	}

	public static PersonType fromCode(int code) {
		for ( PersonType tipoPessoa : PersonType.values() ) {
			int currentCode = tipoPessoa.getCode();
			if ( currentCode == code ) {
				return tipoPessoa;
			}
		}

		return Indefinido;
	}

	public int getCode() { return code; }
}
