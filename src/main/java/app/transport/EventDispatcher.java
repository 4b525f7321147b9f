package app.transport;

import i3.p_2;
import i3.x_2;
import i3.z_2;

/**
 * Contract for sending an event with a payload and reporting the outcome through a callback.
 */
public interface EventDispatcher {

    void send(x_2 event, p_2 payload, z_2 callback);

}
