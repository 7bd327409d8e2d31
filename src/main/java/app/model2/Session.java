/*
 * Keeps only the value string. of() also accepts a type and two more strings, but the private
 * constructor stores none of them.
 */
package app.model2;

public class Session {

    private String value;

    private Session(int type, String value, String another, String one) {
        this.value = value;
    }

    public static Session of(int type, String value, String another, String one) {
        return new Session(type, value, another, one);
    }

    public String getValue() {
        return this.value;
    }

}
