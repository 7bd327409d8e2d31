/*
 * Declares two constants, CADASTRO and ESQUECI_SENHA, and no accessor of its own.
 */
package app.model.types;

public enum RegistrationFlow {

    CADASTRO("CADASTRO"),
    ESQUECI_SENHA("ESQUECI_SENHA");

    RegistrationFlow(String status) {}
}
