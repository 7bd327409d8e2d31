/*
 * Holds a name, quantity and price in public mutable fields; the no-argument constructor leaves
 * them null and zero.
 */
package app.model2;

public class LineItem {
    public int quantity;
    public String name;
    public double price;


    /**
     * Arguments run name, quantity, price, the same order as the three-argument constructor.
     */
    public static LineItem create(String n, int q, double p){
        return new LineItem(n,q,p);
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public LineItem() {
    }


    public LineItem(String n, int q, double p) {
        this.name = n;
        this.quantity = q;
        this.price = p;
    }
}
