/*
 * Null checks for the provider package: checkSet reports a missing value as an
 * IllegalStateException naming the type, while requireNonNull and checkNotNullWithMessage throw
 * NullPointerException, the latter with the caller's message, and return their argument.
 */
package app.di.provider;

/**
 * Static methods that verify arguments and state, throwing on a null value.
 */
public final class Preconditions {

    public static <T> void checkSet(T object, Class<T> type) {
        if (object == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNull(T t) {
        if (t == null) throw new NullPointerException();
        return t;
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
