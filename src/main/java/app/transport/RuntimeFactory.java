/*
 * Supplies an x_2 by pulling a Context, EventStore, f_2 and Clock from its providers and passing
 * them to SchedulingModule.provideScheduler. A null result is rejected by
 * Preconditions.checkNotNull. It takes the f_2 type that ProvidesFactory supplies and returns the
 * x_2 type that DefaultSchedulerFactory hands to DefaultScheduler.
 */
package app.transport;

import android.content.Context;

import d5.Provider;

import l1.Factory;
import l1.Preconditions;

import q1.f_2;
import q1.x_2;

import r1.EventStore;

import t1.Clock;

public final class RuntimeFactory implements Factory<x_2> {

    private final Provider<Context> contextProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<f_2> storeProvider;
    private final Provider<Clock> clockProvider;

    public RuntimeFactory(
            Provider<Context> contextProvider, Provider<EventStore> eventStoreProvider,
            Provider<f_2> storeProvider, Provider<Clock> clockProvider
    ) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.storeProvider = storeProvider;
        this.clockProvider = clockProvider;
    }

    public static RuntimeFactory create(
        Provider<Context> contextProvider,
        Provider<EventStore> eventStoreProvider,
        Provider<f_2> storeProvider,
        Provider<Clock> clockProvider
    ) {
        return new RuntimeFactory(
                contextProvider,
                eventStoreProvider,
                storeProvider,
                clockProvider
        );
    }

    /**
     * This is static so that the values can be supplied without providers. The arguments go to
     * provideScheduler in the same order.
     */
    public static x_2 proxyProvideScheduler(
            Context context,
            EventStore eventStore,
            f_2 config,
            Clock clock
    ) {
        return Preconditions.checkNotNull(
                SchedulingModule.provideScheduler(context, eventStore, config, clock),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    /**
     * Every call reads all four providers and calls provideScheduler again.
     */
    @Override
    public x_2 get() {
        return proxyProvideScheduler(
                contextProvider.get(),
                eventStoreProvider.get(),
                storeProvider.get(),
                clockProvider.get()
        );
    }
}
