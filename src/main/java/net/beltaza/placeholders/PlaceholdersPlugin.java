/*
 * Wires the plugin together at startup. It builds Formats from settings, creates the tick clock
 * and the sampler that reads it, applies their settings and starts both, then registers the
 * command and hooks PlaceholderAPI if present. Requests reach the current Formats and sampler
 * snapshot through the package-private accessors. reload() swaps in new Formats at once and
 * restarts the clock and sampler on the global scheduler.
 */
package net.beltaza.placeholders;

import java.util.List;

import net.beltaza.placeholders.lib.platform.Scheduler;

import org.bukkit.command.PluginCommand;

/**
 * SKPlaceholders: sets up the formats, the tick clock, the sampler, the
 * command and the PlaceholderAPI expansion. Placeholders are always
 * {@code skph_}-prefixed.
 */
public final class PlaceholdersPlugin extends PlaceholdersBase {

    /**
     * Taken when the plugin object is created, before start() runs.
     */
    private final long enabledAt = System.currentTimeMillis();

    /** Read by every request; replaced on reload. */
    private volatile Formats formats;

    private TickClock clock;
    private Sampler sampler;
    /**
     * Set once in start(), so a PlaceholderAPI installed later is not noticed by list or the hook.
     */
    private boolean papi;

    @Override
    protected void start() {
        formats = new Formats(config().yaml(), getLogger());

        clock = new TickClock(this);
        // The sampler is built with the clock, so the clock has to exist first.
        sampler = new Sampler(this, clock);
        // Settings go in before start(), so the first run already uses the configured TPS source
        // and interval.
        applySettings();
        clock.start();
        sampler.start(refreshTicks());

        PluginCommand command = getCommand("skplaceholders");
        // A missing command only warns; the placeholders keep working.
        if (command == null) {
            getLogger().warning("Command /skplaceholders is missing from plugin.yml.");
        } else {
            PlaceholdersCommand executor = new PlaceholdersCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        papi = getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papi) {
            if (PlaceholdersExpansion.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skph_...% is live.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion - "
                        + "%skph_...% is unavailable. /papi reload may fix it.");
            }
        } else {
            // Startup continues without PlaceholderAPI; /skph test calls Resolver directly.
            getLogger().severe("PlaceholderAPI is not installed - %skph_...% cannot be shown "
                    + "anywhere until it is. /skph test still answers in the meantime.");
        }

        getLogger().info("SKPlaceholders ready - sampling every " + refreshTicks() + " ticks on "
                + platform() + ", TPS from " + clock.describe() + ".");
    }

    @Override
    protected void stop() {
        // The null checks cover a start() that threw before these objects were created.
        if (sampler != null) sampler.stop();
        if (clock != null) clock.stop();
    }

    // ---- lifecycle internals --------------------------------------------------

    private void applySettings() {
        sampler.applySettings(config().yaml());
        clock.source(config().yaml().getString("tps.source", "auto"));
    }

    /** Sampling interval in ticks, at least 5. */
    int refreshTicks() {
        // Values below 5 are raised to 5 and a missing key gives 20: a setting of 2 samples every
        // 5 ticks.
        return Math.max(5, config().yaml().getInt("sampling.refresh-ticks", 20));
    }

    private String platform() {
        // Shows "?" when the snapshot has no platform entry.
        return sampler.snapshot().server().getOrDefault("platform", "?");
    }

    /**
     * Applies settings.yml without a restart: the formats are rebuilt at once,
     * the clock and sampler are restarted on the global scheduler.
     */
    void reload() {
        config().load(true);
        // The volatile write makes the new Formats visible to request threads at once; a request
        // already holding the old instance finishes with it.
        formats = new Formats(config().yaml(), getLogger());
        // Clock and sampler settings change later on the global scheduler, so for a short time the
        // new Formats run alongside the old sampling settings.
        Scheduler.global(this, () -> {
            applySettings();
            clock.start();
            sampler.start(refreshTicks());
        });
    }

    // ---- what the expansion needs ---------------------------------------------

    Formats formats() {
        return formats;
    }

    Sampler sampler() {
        return sampler;
    }

    long enabledAt() {
        return enabledAt;
    }

    boolean papiHooked() {
        return papi;
    }

    List<String> placeholderNames() {
        // Recomputed from the current snapshot on each call.
        return Sampler.names(sampler.snapshot());
    }
}
