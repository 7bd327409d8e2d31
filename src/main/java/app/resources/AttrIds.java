package app.resources;

/** Attribute resource ids of a styleable. */
public final class AttrIds {
    /**
     * Values are Android attribute resource ids and must stay in the order the styleable indexes
     * them.
     */
    public static final int[] attrs = {2130968845, 2130968846, 2130968847, 2130968848, 2130968857, 2130968878, 2130968904,
            2130968985, 2130969297};
}
