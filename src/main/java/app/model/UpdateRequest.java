package app.model;

/**
 * What changed, as an int code carried by an UpdateEvent (0: the application log).
 */
public class UpdateRequest {
    private final int type;

    public UpdateRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
