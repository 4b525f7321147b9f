package graph;

/**
 * Posted on the event bus when the visible chart page is flung to another row, so the other
 * pages follow. directionToZero tells which way the row moved.
 */
public class GraphSwipeEvent {
    public final boolean directionToZero;

    public GraphSwipeEvent(boolean directionToZero) {
        this.directionToZero = directionToZero;
    }
}
