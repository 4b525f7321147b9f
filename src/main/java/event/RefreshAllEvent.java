package event;

/**
 * Posted on the event bus when every shown chart, table and list should reload its data: after
 * an auto update and after a dashboard item is added. It carries nothing.
 */
public class RefreshAllEvent {
}
