// Stand-in for the Bukkit API: a task on the server's tick clock.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long wait;
    private long period;
    private boolean cancelled;

    /** Runs the task first after delay ticks (the next tick for 0), then every period ticks. */
    public BukkitRunnable runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Bukkit throws if this was already scheduled; there is no such check here.
        this.wait = delay;
        this.period = period;
        Bukkit.getServer().schedule(this);
        return this;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** One tick passes: runs the task if it is due. Called by the server. */
    public void tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
    }
}
