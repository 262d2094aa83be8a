/*
 * Supplies an f_2 by passing the Clock from its provider to StoreModule.provideStore. A null
 * result fails in Preconditions.checkNotNull with the given message instead of being returned.
 */
package app.transport;

import d5.Provider;

import l1.Factory;
import l1.Preconditions;

import t1.Clock;

import q1.f_2;

public final class ProvidesFactory implements Factory<f_2> {

    private final Provider<Clock> delegateProvider;
    public ProvidesFactory(Provider<Clock> delegateProvider){
        this.delegateProvider = delegateProvider;
    }
    public static f_2 provide(Clock clock) {
        return Preconditions.checkNotNull(
                StoreModule.provideStore(clock),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    public static ProvidesFactory create(Provider<Clock> delegateProvider){
        return new ProvidesFactory(delegateProvider);
    }
    /**
     * The clock is fetched, and provideStore called, anew on every call.
     */
    @Override
    public f_2 get() {
        return provide(
                delegateProvider.get()
        );
    }
}
