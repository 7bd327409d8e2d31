package app.di.provider;

import javax.inject.Provider;

/** A {@link Provider} implementation that memoizes another provider. */
public final class SingletonProvider<T> implements Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    /** The delegate, after initialization this is set to null to allow delegate to GC'ed. */
    private volatile Provider<T> delegate;

    /**
     * The value, cached after initialization. Before initialization it is the sentinel UNINITIALIZED
     */
    private volatile Object value = UNINITIALIZED;

    private SingletonProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * A provider that already memoizes is returned unchanged, so wrapping twice adds no second
     * layer.
     */
    public static <P extends Provider<T>, T> Provider<T> wrap(P provider) {
        Preconditions.requireNonNull(provider);
        return provider instanceof SingletonProvider ? provider : new SingletonProvider(provider);
    }

    /**
     * Recursion that yields the same instance is allowed. It fails only if a nested call already
     * stored a different value.
     */
    public static Object checkNotRecursive(Object old, Object provided) {
        if (old != UNINITIALIZED && old != provided)
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: "
                            + old
                            + " & "
                            + provided
                            + ". This is likely due to a circular dependency.");
        return provided;
    }

    /**
     * Double-checked locking: once value is set, the volatile read lets calls skip the lock.
     */
    @Override
    public T get() {
        Object localValue = value;
        if (localValue == UNINITIALIZED) {
            synchronized (this) {
                localValue = value;
                if (localValue == UNINITIALIZED) {
                    localValue = delegate.get();
                    // value is read after the delegate ran, so a recursive call is detected
                    checkNotRecursive(value, localValue);
                    value = localValue;
                    // Dropped only after value is published, so no later call can reach a null
                    // delegate.
                    delegate = null;
                }
            }
        }
        @SuppressWarnings("unchecked")
        T typedValue = (T) localValue;
        return typedValue;
    }
}
