/*
 * Holds a mutable list of bank institutions, created empty so callers can add to it without a null
 * check.
 */
package app.pix.favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * List of bank institutions
 */

public class BankList {

    public List<BankInstitution> banks;

    public BankList () {
        banks = new ArrayList<>();
    }

}
