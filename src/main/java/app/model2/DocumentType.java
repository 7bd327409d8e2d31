/*
 * Maps the numeric document type codes 0 to 9 to named constants and back.
 */
package app.model2;

public enum DocumentType {

	INDEFINIDO(0),
	DOCUMENTO_PESSOAL_FRENTE(1),
	DOCUMENTO_PESSOAL_VERSO(2),
	COMPROVANTE_DE_RESIDENCIA(3),
	CARTAO_CNPJ(4),
	CONTRATO_SOCIAL(5),
	PROVA_DE_VIDA(6),
	COMPROVANTE_ATIVIDADE_COMERCIAL(7),
	FOTO_USUARIO(8),
	CNH(9);

	private int code;

	DocumentType(int code) {
		this.code = code;
	}

	/**
	 * Scans the constants in declaration order. For example, 9 gives CNH, and any unmatched value
	 * such as 10 gives INDEFINIDO rather than null.
	 */
	public static DocumentType fromCode(int code) {
		for (DocumentType tipoDocumento : DocumentType.values()) {
			int currentCode = tipoDocumento.code;
			if (currentCode == code) {
				return tipoDocumento;
			}
		}
		return INDEFINIDO;
	}
}
