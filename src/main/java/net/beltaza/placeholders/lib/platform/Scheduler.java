/*
 * One way to schedule work on every platform. On Bukkit, Spigot and Paper the server's
 * BukkitScheduler runs it on the main thread. Folia, known by its RegionizedServer class, has no
 * main thread: timers and one-off global work go to the global region scheduler, and work on an
 * entity to that entity's own scheduler. Those are reached by reflection, because the plugin
 * builds against the plain Bukkit API, which does not have them.
 */
package net.beltaza.placeholders.lib.platform;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class Scheduler {

    /** Checked once, when the class loads. */
    private static final boolean FOLIA = da("io.papermc.paper.threadedregions.RegionizedServer");

    /** Where Folia keeps its scheduler types. */
    private static final String FOLIA_PAKET = "io.papermc.paper.threadedregions.scheduler.";

    private Scheduler() {}

    /** A scheduled repeating task. */
    public interface Task {
        void cancel();
    }

    public static boolean folia() {
        return FOLIA;
    }

    /** Runs {@code task} every {@code period} ticks, the first time after {@code delay} ticks. */
    public static Task timer(Plugin plugin, Runnable task, long delay, long period) {
        if (!FOLIA) {
            return Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period)::cancel;
        }
        // Folia refuses a first delay below one tick.
        Object folia = rufe(global(), "GlobalRegionScheduler", "runAtFixedRate",
                new Class<?>[]{Plugin.class, Consumer.class, long.class, long.class},
                plugin, (Consumer<Object>) scheduled -> task.run(), Math.max(1, delay), period);
        return () -> rufe(folia, "ScheduledTask", "cancel", new Class<?>[0]);
    }

    /** Runs {@code task} once, at the next tick, on the main thread or Folia's global region. */
    public static void global(Plugin plugin, Runnable task) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        rufe(global(), "GlobalRegionScheduler", "execute",
                new Class<?>[]{Plugin.class, Runnable.class}, plugin, task);
    }

    /**
     * Runs {@code task} once on the thread that owns {@code entity}: the main thread, or on Folia
     * the entity's region. On Folia nothing runs if the entity is removed before then.
     */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, task);
            return;
        }
        Object scheduler;
        try {
            scheduler = Entity.class.getMethod("getScheduler").invoke(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia: Entity.getScheduler failed", e);
        }
        rufe(scheduler, "EntityScheduler", "run",
                new Class<?>[]{Plugin.class, Consumer.class, Runnable.class},
                plugin, (Consumer<Object>) scheduled -> task.run(), null);
    }

    private static Object global() {
        try {
            return Bukkit.class.getMethod("getGlobalRegionScheduler").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia: Bukkit.getGlobalRegionScheduler failed", e);
        }
    }

    /** Calls {@code methode} as Folia's scheduler type {@code typ} declares it. */
    private static Object rufe(Object ziel, String typ, String methode, Class<?>[] parameter, Object... werte) {
        try {
            return Class.forName(FOLIA_PAKET + typ).getMethod(methode, parameter).invoke(ziel, werte);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Folia: " + typ + "." + methode + " failed", e);
        }
    }

    private static boolean da(String klasse) {
        try {
            Class.forName(klasse);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
