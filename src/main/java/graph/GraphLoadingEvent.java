package graph;

import android.os.Bundle;

/**
 * Posted on the event bus when a GraphJob is queued; carries the job's arguments, whose
 * arg_graph_filename names the graph being drawn.
 */
public class GraphLoadingEvent {
    public final Bundle arguments;

    public GraphLoadingEvent(Bundle arguments) {
        this.arguments = arguments;
    }
}
