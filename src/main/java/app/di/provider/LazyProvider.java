package app.di.provider;

import javax.inject.Provider;

/**
 * A {@link Provider} that memoizes another provider without locking. The delegate provider is
 * released for garbage collection after {@link #get()} is called.
 */
public final class LazyProvider<T> implements Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    /** The delegate, after initialization this is set to null to allow delegate to GC'ed. */
    private volatile Provider<T> delegate;

    /**
     * The value, cached after initialization. Before initialization it is the sentinel UNINITIALIZED
     */
    private volatile Object value = UNINITIALIZED;

    private LazyProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Singleton and lazy providers already cache, so they are returned as is.
     */
    public static <P extends Provider<T>, T> Provider<T> wrap(P provider) {
        return provider instanceof LazyProvider || provider instanceof SingletonProvider ? provider : new LazyProvider(Preconditions.requireNonNull(provider));
    }

    /**
     * There is no lock: concurrent first calls may each run the delegate, and the last write wins.
     * Use SingletonProvider where exactly one instance is required.
     */
    @Override
    public T get() {
        Object localValue = value;
        if (localValue == UNINITIALIZED) {
            Provider<T> provider = delegate;
            // Another thread has finished. value was written before delegate was cleared, so it is
            // already set.
            if (provider == null) {
                localValue = value;
            } else {
                value = localValue = provider.get();
                delegate = null;
            }
        }
        return (T) localValue;
    }
}
