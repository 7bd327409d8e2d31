package app.model.types;

/**
 * Each constant carries a code string identical to its own name, read through getCode.
 */
public enum PayrollCode {

    CACC("CACC"),   //CONTA CORRENTE
    SLRY("SLRY"),   //CONTA SALARIO
    SVGS("SVGS");   //CONTA POUPANÇA

    String code = null;

    PayrollCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
