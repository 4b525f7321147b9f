/*
 * Builds a new EventScheduler on every get() call. It pulls the executor, backend registry, store,
 * work scheduler and event sink from their providers and casts each one to the type the
 * constructor needs. Nothing is cached here, so any sharing of dependencies between schedulers
 * depends on what the providers return.
 */
package app.transport;

import e7.a_2;

import java.util.concurrent.Executor;

import n3.l_2;

public final class EventSchedulerFactory implements k3.b_2 {
    private final a_2 executorProvider;
    private final a_2 backendRegistryProvider;
    private final a_2 storeProvider;
    private final a_2 workSchedulerProvider;
    private final a_2 eventSinkProvider;

    public EventSchedulerFactory(
            a_2 executorProvider,
            a_2 backendRegistryProvider,
            a_2 storeProvider,
            a_2 workSchedulerProvider,
            a_2 eventSinkProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.storeProvider = storeProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventSinkProvider = eventSinkProvider;
    }

    @Override
    public Object get() {

        // The providers are read in the constructor's parameter order; a provider that returns an
        // object of the wrong type fails here with ClassCastException.
        return new EventScheduler(
                (Executor) this.executorProvider.get(),
                (j3.c_2) this.backendRegistryProvider.get(),
                (l_2) this.storeProvider.get(),
                (o3.e_2) this.workSchedulerProvider.get(),
                (p3.c_2) this.eventSinkProvider.get());
    }
}
