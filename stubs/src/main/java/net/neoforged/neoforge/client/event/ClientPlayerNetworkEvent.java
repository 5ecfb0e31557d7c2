/* Stand-in for NeoForge's ClientPlayerNetworkEvent (game bus). */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client leaves its server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {}
}
