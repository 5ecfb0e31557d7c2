/* Stand-in for Fabric API's Event: an ordered list of callbacks that the stand-in fires in turn. */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered callbacks, in registration order (for the stand-in to fire). */
    public List<T> listeners() {
        return listeners;
    }
}
