/*
 * Wraps one fixed, non-null object as a provider: the static factory rejects null with a
 * NullPointerException carrying a message, and get then returns that same object on every call.
 */
package app.di.provider;

/** A {@code Provider} implementation that always returns a non-null instance. */
@SuppressWarnings("unchecked")
public final class InstanceProvider implements TypedProvider {
    private final Object instance;

    private InstanceProvider(Object instance) {
        this.instance = instance;
    }

    public static <T> TypedProvider<T> of(T t) {
        return new InstanceProvider(Preconditions.checkNotNullWithMessage(t, "instance cannot be null"));
    }

    @Override
    public Object get() {
        return instance;
    }
}
