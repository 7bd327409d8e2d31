/*
 * Lists the states a receivable can be in and picks a drawable icon for each.
 */
package app.model2;

import com.evroren.celcoin.R;

public enum ReceivableStatus {

    INDEFINIDO(0),
    paid (1),
    pending (2),
    canceled (3),
    refunded (4),
    scheduled(5);

    /**
     * The int is not stored; ordinal happens to equal it (INDEFINIDO 0 through scheduled 5) only
     * while this order stays.
     */
    ReceivableStatus(int i) {

    }

    /**
     * canceled, paid, pending and refunded have their own icons; INDEFINIDO and scheduled both
     * fall to the broken-image icon.
     */
    public int getIconResource(){
        return  (this == canceled ?    R.drawable.ic_cancel_black_36dp :
                (this == paid ?        R.drawable.ic_check_circle_black_36dp:
                (this == pending ?  R.drawable.ic_schedule_black_36dp :
                (this == refunded ? R.drawable.ic_refresh_black_36dp :R.drawable.ic_broken_image_black_36dp))));

    }
}
