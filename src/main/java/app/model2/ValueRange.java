/*
 * Holds a minimum and a maximum as boxed Doubles, each null until its setter is called; the
 * setters do not compare the two.
 */
package app.model2;

public class ValueRange {

    private Double min;
    private Double max;

    public Double getMax() {
        return max;
    }

    public Double getMin() {
        return min;
    }

    public void setMax(Double max) {
        this.max = max;
    }

    public void setMin(Double min) {
        this.min = min;
    }

}
