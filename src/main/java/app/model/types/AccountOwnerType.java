/*
 * Account owner types, each with a fixed int code from 0 to 5, read through getValue.
 */
package app.model.types;

public enum AccountOwnerType {

    UNDEFINED(0),
    USUARIO(1),
    EMPRESA(2),
    FUNCIONARIO(3),
    LOJA(4),
    OPERADOR(5);

    private int value;

    AccountOwnerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
