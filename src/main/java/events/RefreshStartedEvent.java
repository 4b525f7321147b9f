package events;

import app.model.TimedRecord;

/**
 * Posted on the event bus when a system refresh starts; carries which system and day.
 */
public class RefreshStartedEvent {
    private final TimedRecord info;

    public RefreshStartedEvent(TimedRecord info) {
        this.info = info;
    }

    public TimedRecord getInfo() {
        return info;
    }
}
