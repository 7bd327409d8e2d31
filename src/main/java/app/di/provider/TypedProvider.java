package app.di.provider;

import javax.inject.Provider;

/**
 * A {@code Provider<T>} instance adhering to the usual contract for that interface.
 */
public interface TypedProvider<T> extends Provider<T> {}
