/*
 * Gives the server's tick rate over 1, 5 and 15 minutes, and the tick cost, from the server's own
 * methods where they exist and answer. Otherwise it uses a rate measured by a one-second timer.
 * beat() fills a ring of per-second rates and publishes fresh averages through a volatile array.
 * tps() picks between that array and the server's answer according to the configured source.
 * Failures of the server's getTPS are remembered so it is not called again.
 */
package net.beltaza.placeholders;

import java.lang.reflect.Method;
import java.util.Locale;

import net.beltaza.placeholders.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The server's tick rate, and where it comes from.
 *
 * <p>{@code Bukkit.getTPS()} and {@code Bukkit.getAverageTickTime()} are
 * looked up by reflection, since the plain Bukkit API does not have them.
 * Where getTPS is missing, refused or gives no usable answer, the tick rate
 * is measured here from a one-second timer.</p>
 */
final class TickClock {

    /** Ticks between two samples: one second. */
    private static final long PERIOD_TICKS = 20;

    /** 15 minutes of one-second samples. */
    private static final int SAMPLES = 60 + 240 + 600;

    /**
     * Resolved once, when the class loads; null when the platform's Bukkit class has no such
     * method.
     */
    private static final Method SERVER_TPS = lookup("getTPS");
    private static final Method SERVER_MSPT = lookup("getAverageTickTime");

    private static Method lookup(String name) {
        try {
            return Bukkit.class.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private final Plugin plugin;

    /** {@code auto}, {@code server} or {@code measured}. Read by whoever asks. */
    private volatile String source = "auto";

    /** The server refused once - from then on it is not asked again. */
    private volatile boolean serverRefused;

    /** The newest measurement ({@code [1m, 5m, 15m]}) - what the measuring thread leaves for whoever asks. */
    private volatile double[] measured = {20, 20, 20};

    /**
     * Per-second rates, written only by beat(); index is the next slot to write and filled counts
     * the valid slots, up to SAMPLES.
     */
    private final double[] ring = new double[SAMPLES];
    private int filled;
    private int index;
    /**
     * nanoTime of the last beat, or 0 when no beat has run since start().
     */
    private long previous;

    private Scheduler.Task task;

    TickClock(Plugin plugin) {
        this.plugin = plugin;
    }

    void source(String configured) {
        // Trimmed and lower-cased, so " Server " selects server; unknown words and null fall back
        // to auto.
        String wanted = configured == null ? "auto" : configured.trim().toLowerCase(Locale.ROOT);
        this.source = switch (wanted) {
            case "server", "measured" -> wanted;
            default -> "auto";
        };
    }

    void start() {
        stop();
        previous = 0; // the first beat only sets the starting point
        // Every 20 ticks the beat records how long the last 20 ticks took.
        task = Scheduler.timer(plugin, this::beat, PERIOD_TICKS, PERIOD_TICKS);
    }

    void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void beat() {
        long now = System.nanoTime();
        if (previous != 0) {
            // The wall-clock time between beats. 20 ticks in 1.25 s gives 20 / 1.25 = 16 tps; 0.8
            // s would give 25, capped to 20.
            double seconds = (now - previous) / 1_000_000_000d;
            // A non-positive interval counts as full speed instead of dividing by it.
            double tps = seconds <= 0 ? 20 : Math.min(20, PERIOD_TICKS / seconds);
            ring[index] = tps;
            index = (index + 1) % SAMPLES;
            if (filled < SAMPLES) {
                filled++;
            }
            // A new array each time, so a reader never sees a mix of old and new values.
            measured = new double[]{average(60), average(300), average(SAMPLES)};
        }
        previous = now;
    }

    /** The mean of the newest {@code samples} entries, or of all there are so far. */
    private double average(int samples) {
        // Until enough beats have run, the longer windows average only what exists: after 100
        // beats the 15-minute value covers 100 samples.
        int n = Math.min(samples, filled);
        if (n == 0) {
            return 20;
        }
        double sum = 0;
        for (int i = 1; i <= n; i++) {
            // Steps back from index with a wrap: with index 0, i = 1 reads slot (-1 % 900 + 900) %
            // 900 = 899.
            sum += ring[((index - i) % SAMPLES + SAMPLES) % SAMPLES];
        }
        return sum / n;
    }

    /**
     * The tick rate over 1, 5 and 15 minutes.
     *
     * <p>Unless the source is {@code measured}, the server is asked first;
     * without an answer the measurement stands in, except for
     * {@code source: server}.</p>
     *
     * @return {@code [1m, 5m, 15m]}; {@code null} if {@code source: server}
     *         got no answer from the server.
     */
    double[] tps() {
        // auto and server ask first; measured never asks.
        boolean mayAsk = !"measured".equals(source);
        if (mayAsk) {
            double[] answer = ask();
            if (answer != null) {
                return answer;
            }
            if ("server".equals(source)) {
                return null;
            }
        }
        return measured;
    }

    /**
     * What one tick costs - or {@link Double#NaN} if no server answers and the
     * caller must say so, instead of hand out a guess for a measured value.
     */
    double mspt() {
        // The measured source reports NaN here rather than a made-up tick cost.
        if (SERVER_MSPT == null || "measured".equals(source)) {
            return Double.NaN;
        }
        try {
            Object result = SERVER_MSPT.invoke(null);
            // Only a finite, non-negative Double counts as an answer.
            if (result instanceof Double mspt && Double.isFinite(mspt) && mspt >= 0) {
                return mspt;
            }
        } catch (Throwable ignored) {
            // treated like no answer
        }
        return Double.NaN;
    }

    private double[] ask() {
        if (SERVER_TPS == null || serverRefused) {
            return null;
        }
        try {
            Object result = SERVER_TPS.invoke(null);
            // Only the first three entries are used, and all entries must be finite, above 0 and
            // at most 30.
            if (result instanceof double[] tps && tps.length >= 3) {
                for (double t : tps) {
                    // Values out of range are no usable answer this time.
                    if (!Double.isFinite(t) || t <= 0 || t > 30) {
                        // An out-of-range value skips this answer but leaves the server askable
                        // next time.
                        return null;
                    }
                }
                return new double[]{tps[0], tps[1], tps[2]};
            }
            // Not the expected array: stop asking.
            serverRefused = true;
            return null;
        } catch (Throwable t) {
            // A throwing call also stops all further asks, and is logged once.
            serverRefused = true;
            plugin.getLogger().info("This server declares getTPS() but will not answer it ("
                    + t.getClass().getSimpleName() + ") - measuring the tick rate instead.");
            return null;
        }
    }

    /** Where the tick rate comes from, in words. */
    String describe() {
        // A source of server that got no answer is still described by the getTPS state below.
        if ("measured".equals(source)) {
            return "measured";
        }
        if (SERVER_TPS == null) {
            return "measured (this platform has no getTPS)";
        }
        return serverRefused ? "measured (getTPS refused)" : "the server's own getTPS";
    }
}
