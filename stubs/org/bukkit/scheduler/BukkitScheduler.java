/*
 * Stand-in for Bukkit's scheduler: tasks run on the server's main thread, at the tick they are due.
 * A delay below one tick means the next tick, as on a server.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** The tasks that are still to run. */
    public List<BukkitTask> getPendingTasks() {
        tasks.removeIf(BukkitTask::isCancelled);
        return List.copyOf(tasks);
    }

    /** Called by the server each tick: runs what is due; tasks scheduled meanwhile wait a tick. */
    public void tick() {
        tick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.next > tick) continue;
            if (task.period > 0) task.next = tick + task.period;
            else task.cancel();
            try {
                task.task.run();
            } catch (Throwable e) {
                task.owner.getLogger().log(Level.WARNING, "A task of " + task.owner.getName() + " threw", e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
