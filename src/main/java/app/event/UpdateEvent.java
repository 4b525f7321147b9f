package app.event;

import app.model.UpdateRequest;

/**
 * Posted on the event bus when stored data changed, so lists showing it reload.
 */
public class UpdateEvent {
    private final UpdateRequest request;

    public UpdateEvent(UpdateRequest request) {
        this.request = request;
    }

    public UpdateRequest getRequest() {
        return request;
    }
}
