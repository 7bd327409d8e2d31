/*
 * Contact channels, each holding an int code from 0 to 4, with a reverse lookup from code to
 * constant.
 */
package app.model.types;

public enum ContactChannel {

    UNDEFINED(0),
    SMS(1),
    EMAIL(2),
    VOICE(3),
    ME_AJUDE(4);

    private int value;

    ContactChannel(int value) {
        this.value = value;
    }

    /**
     * Scans all constants in order and returns the first whose code equals value.
     */
    public static ContactChannel fromValue(int value) {
        for (ContactChannel contactChannel : ContactChannel.values())
            if (contactChannel.value == value)
                return contactChannel;

        return ContactChannel.UNDEFINED;
    }
}
