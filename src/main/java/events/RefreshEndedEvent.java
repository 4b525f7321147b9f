package events;

import app.model.TimedRecord;

/**
 * Posted on the event bus when a system refresh ends; carries which system and day.
 */
public class RefreshEndedEvent {
    private final TimedRecord info;

    public RefreshEndedEvent(TimedRecord info) {
        this.info = info;
    }

    public TimedRecord getInfo() {
        return info;
    }
}
