/*
 * Sends events asynchronously. send runs on the injected executor, looks up a transport backend
 * using event.b(), lets that backend transform the payload, and hands a DispatchTask carrying the
 * result to the event sink. When that task runs, dispatch passes the event and payload to the work
 * scheduler and then calls the event store with a(event, 1). On the paths shown, the callback gets
 * null on success, or the exception when a step fails.
 */
package app.transport;

import i3.b0_2;
import i3.p_2;
import i3.x_2;
import i3.z_2;

import j3.i_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import n3.l_2;

public class EventScheduler implements EventDispatcher {

    private static final Logger LOG = Logger.getLogger(b0_2.class.getName());
    private final Executor executor;
    private final j3.c_2 transportBackends;
    private final l_2 eventStore;
    private final o3.e_2 workScheduler;
    private final p3.c_2 eventSink;

    public EventScheduler(Executor executor,
                          j3.c_2 transportBackends,
                          l_2 eventStore,
                          o3.e_2 workScheduler,
                          p3.c_2 eventSink) {
        this.executor = executor;
        this.transportBackends = transportBackends;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.eventSink = eventSink;
    }

    /**
     * This method is static so that DispatchTask can call it with the scheduler it holds. It
     * always returns null.
     */
    public static Object dispatch(EventScheduler scheduler, x_2 event, p_2 payload) {
        scheduler.workScheduler.v(event, payload);
        scheduler.eventStore.a(event, 1);
        return null;
    }

    @Override
    public void send(x_2 event, p_2 payload, z_2 callback) {
        executor.execute(
                () -> {
                    try {
                        i_2 backend =
                                transportBackends.a(event.b());

                        // An unregistered backend is reported through the callback rather than
                        // thrown, because this code runs on the executor, where a throw would not
                        // reach the caller of send.
                        if (backend == null) {
                            String message =
                                    String.format("Transport backend '%s' is not registered",
                                            event.b());

                            LOG.warning(message);
                            callback.a(new IllegalArgumentException(message));
                            return;
                        }

                        p_2 modified =
                                backend.a(payload);

                        // The sink receives the backend's transformed payload, not the original
                        // one.
                        eventSink.a(new DispatchTask(this, event, modified));
                        callback.a(null);
                    } catch (Exception e) {
                        LOG.warning("Error scheduling event " + e.getMessage());
                        callback.a(e);
                    }
                });
    }
}
