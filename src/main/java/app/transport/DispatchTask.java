/*
 * Captures a scheduler, an event and a payload so that a later call to a() runs
 * EventScheduler.dispatch with them; EventScheduler passes these tasks to its event sink.
 */
package app.transport;

import i3.p_2;
import i3.x_2;

public final class DispatchTask implements p3.b_2 {
    public final EventScheduler scheduler;
    public final x_2 event;
    public final p_2 payload;

    public DispatchTask(EventScheduler scheduler, x_2 event, p_2 payload) {
        this.scheduler = scheduler;
        this.event = event;
        this.payload = payload;
    }

    @Override
    public final Object a() {
        return EventScheduler.dispatch(scheduler, event, payload);
    }
}
