// Stand-in for NeoForge's ClientTickEvent: posted on the game event bus around each client tick (only Post here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after each client tick. */
    public static class Post extends ClientTickEvent {
    }
}
