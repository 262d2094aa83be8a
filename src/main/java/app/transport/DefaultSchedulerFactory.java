/*
 * Builds DefaultScheduler instances for injection from five providers. get asks every provider for
 * a value at call time and passes them to newInstance, which always constructs a new
 * DefaultScheduler. create is a static way to wrap the providers, and newInstance can also be
 * called directly with ready values, skipping the providers.
 */
package app.transport;

import d5.Provider;

import java.util.concurrent.Executor;

import l1.Factory;

import q1.x_2;

import r1.EventStore;

import s1.b_2;

import service.BackendRegistry;

public final class DefaultSchedulerFactory implements Factory<DefaultScheduler> {

    /**
     * Each provider matches one DefaultScheduler constructor argument, in the same order:
     * executor, registry, scheduler, event store, guard.
     */
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> registryProvider;
    private final Provider<x_2> schedulerProvider;
    private final Provider<EventStore> eventStoreProvider;
    private final Provider<b_2> guardProvider;

    public DefaultSchedulerFactory(Provider<Executor> executorProvider,
                                   Provider<BackendRegistry> registryProvider,
                                   Provider<x_2> schedulerProvider,
                                   Provider<EventStore> eventStoreProvider,
                                   Provider<b_2> guardProvider) {

        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.schedulerProvider = schedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    public static DefaultSchedulerFactory create(
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> registryProvider,
            Provider<x_2> schedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<b_2> guardProvider
    ) {
        return new DefaultSchedulerFactory(
                executorProvider,
                registryProvider,
                schedulerProvider,
                eventStoreProvider,
                guardProvider
        );
    }


    /**
     * Arguments are forwarded unchanged, so any null handling is left to DefaultScheduler.
     */
    public static DefaultScheduler newInstance(
            Executor executor,
            BackendRegistry registry,
            x_2 scheduler,
            EventStore eventStore,
            b_2 guard
    ) {
        return new DefaultScheduler(
                executor,
                registry,
                scheduler,
                eventStore,
                guard
        );
    }

    /**
     * Each call yields a new DefaultScheduler. Whether its dependencies are shared between calls
     * depends on what the providers return.
     */
    @Override
    public DefaultScheduler get() {
        return newInstance(
                executorProvider.get(),
                registryProvider.get(),
                schedulerProvider.get(),
                eventStoreProvider.get(),
                guardProvider.get()
        );
    }
}
