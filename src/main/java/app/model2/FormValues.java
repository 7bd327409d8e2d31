/*
 * Declares name, description, amount and rate setters for the entries that Order keeps in its
 * items list.
 */
package app.model2;

public class FormValues {
    public void setName(String name) {

    }

    public void setDescription(String description) {
    }

    public void setAmount(double amount) {
    }

    public void setRate(double rate) {
    }
}
