/* Stand-in for Bukkit's BukkitTask: a task of the stand-in scheduler. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    /** The server tick it runs at next. */
    long next;
    /** Ticks between two runs; 0 or less runs it once. */
    final long period;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long next, long period) {
        this.owner = owner;
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
