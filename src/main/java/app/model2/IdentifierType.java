/*
 * Enumerates four identifier kinds: Indefinido, CPF, CNPJ and PLACA.
 */
package app.model2;

public enum IdentifierType {

	Indefinido(0),
	CPF(1),
	CNPJ(2),
	PLACA(3);

	private IdentifierType(int code) {

	}
}
