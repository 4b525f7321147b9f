package event;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event {

    public abstract Integer code();     //Optional code
    public abstract Object payload();   //Event payload
    public abstract Priority priority();  //Processing priority

    /**
     * Creates an event without a code for the given payload.
     * @param payload - the event payload, must not be null.
     * @return Event
     */
    public static Event of(Object payload) {
        // Events built here have no code and VERY_LOW priority; a null payload throws
        // NullPointerException.
        return new AutoValue_Event(
                null,
                payload,
                Priority.VERY_LOW); //Very low priority by default
    }
}
