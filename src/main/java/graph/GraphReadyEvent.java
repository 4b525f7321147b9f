package graph;

import android.os.Bundle;

/**
 * Posted on the event bus when a GraphJob ends, whether or not it redrew; carries the job's
 * arguments, including the graph size it used.
 */
public class GraphReadyEvent {
    public final Bundle arguments;

    public GraphReadyEvent(Bundle arguments) {
        this.arguments = arguments;
    }
}
