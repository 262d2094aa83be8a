/*
 * Accepts events for sending and does the work on the given executor. For each event, it looks up
 * the backend named by the transport context, and an unregistered name fails the callback with an
 * IllegalArgumentException. Otherwise the backend decorates the event. Inside guard.e, the
 * decorated event is persisted to the event store before scheduler.b is called with the context
 * and 1. The callback gets null on success, or the exception that was caught.
 */
package app.transport;

import j1.EventInternal;
import j1.TransportContext;
import j1.t_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import service.BackendRegistry;
import service.TransportBackend;

import q1.x_2;

import r1.EventStore;

import h1.h_2;

import s1.b_2;

public class DefaultScheduler implements TransportScheduler {

    private static final Logger logger = Logger.getLogger(t_2.class.getName());
    private final Executor executor;
    private final BackendRegistry registry;
    private final x_2 scheduler;
    private final EventStore eventStore;
    private final b_2 guard;
    public DefaultScheduler(Executor executor, BackendRegistry registry, x_2 scheduler, EventStore eventStore, b_2 guard) {
        this.executor = executor;
        this.registry = registry;
        this.scheduler = scheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }
    @Override
    public void schedule(TransportContext transportContext, EventInternal event, h_2 callback) {
        // Returns at once, so the callback is invoked later on an executor thread.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext, h_2 callback, EventInternal event) {
        try {
            TransportBackend backend = registry.get(transportContext.getBackendName());
            if (backend == null) {
                String message =
                        String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                logger.warning(message);
                callback.a(new IllegalArgumentException(message));
                return;
            }
            // The decorated copy, not the caller's event, is what gets persisted.
            EventInternal clonedEvent = backend.decorate(event);
            guard.e(() -> persistAndSchedule(transportContext, clonedEvent));
            // This is reached only after guard.e returns without throwing. Any exception raised
            // before this point goes to the catch block and is passed to the callback instead.
            callback.a(null);
        } catch (Exception ex) {
            logger.warning("Error scheduling event " + ex.getMessage());
            callback.a(ex);
        }
    }

    /**
     * Returns Object so it can serve as the lambda given to guard.e. The persist call must come
     * before scheduler.b.
     */
    private Object persistAndSchedule(TransportContext transportContext, EventInternal event) {
        eventStore.persist(transportContext, event);
        scheduler.b(transportContext, 1);
        return null;
    }
}
