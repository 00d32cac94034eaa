// Stand-in for the Bukkit API: something that happens; the events the plugin handles can be cancelled.
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit keeps this only on events that implement Cancellable.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
