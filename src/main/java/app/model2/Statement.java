/*
 * A titled list of statement lines, each with a label and four nullable integer values named
 * start, end, minimum and maximum. Lines are added in order and read back by index, and count
 * gives the size.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

public class Statement {
    /**
     * Starts empty and never null, so count() returns 0 before any line is added.
     */
    private List<StatementLine> items = new ArrayList<>();
    private String title;

    public int count() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index below 0 or not below count().
     */
    public StatementLine getItem(int index) {
        return items.get(index);
    }

    public void acceptCode(Integer status) {
    }

    public String getTitle() {
        return title;
    }

    public void addItem(StatementLine statementLine) {
        items.add(statementLine);
    }

    public static class StatementLine {
        private String label;
        /**
         * Boxed Integers, so each value stays null until its setter is called.
         */
        private Integer start, end, minimum, maximum;

        public String getLabel() {
            return label;
        }

        public Integer getStart() {
            return start;
        }

        public Integer getEnd() {
            return end;
        }

        public Integer getMinimum() {
            return minimum;
        }

        public Integer getMaximum() {
            return maximum;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setStart(Integer start) {
            this.start = start;
        }

        public void setEnd(Integer end) {
            this.end = end;
        }

        public void setMinimum(Integer minimum) {
            this.minimum = minimum;
        }

        public void setMaximum(Integer maximum) {
            this.maximum = maximum;
        }

        public void acceptNumber(Integer status) {

        }
    }

    public void setTitle(String label) {
        this.title = label;
    }
}
