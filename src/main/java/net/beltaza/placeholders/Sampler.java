/*
 * Builds immutable maps of server, clock-time and per-world values, plus one map per online
 * player, on a repeating scheduler task. Readers get them through a volatile snapshot field and a
 * concurrent map. Each cycle builds the world maps first, because the server map sums their entity
 * and chunk counts. It then publishes one new Snapshot and then refreshes players. Player values
 * are read in two parts: names, timestamps and Vault values on the sampling thread, the rest on
 * the player's own thread when on Folia. The static field lists and names() describe which
 * placeholder names exist.
 */
package net.beltaza.placeholders;

import java.lang.management.ManagementFactory;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.placeholders.lib.platform.Scheduler;
import net.beltaza.placeholders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Samples server, time, world and player values on a timer into immutable
 * maps, so that answering a placeholder is a lookup.
 *
 * <p>Player values are read on the thread that owns the player (on Folia,
 * the thread of their region) and kept until the next sample.</p>
 */
final class Sampler {

    /** The fixed part of what may follow {@code %skph_world_}. */
    static final List<String> WORLD_FIELDS = List.of(
            "players", "time", "ticks", "weather", "difficulty",
            "pvp", "environment", "entities", "chunks");

    /** What {@code %skph_player_} can be asked. */
    static final List<String> PLAYER_FIELDS = List.of(
            "name", "displayname", "uuid", "online", "locale",
            "group", "prefix", "suffix", "balance", "balance_raw",
            "first_join", "last_seen", "ping", "ping_colored", "world",
            "world_environment", "x", "y", "z", "block_x", "block_y",
            "block_z", "biome", "direction", "health", "health_rounded",
            "max_health", "food", "level", "exp", "exp_total",
            "gamemode", "flying", "sneaking", "playtime", "playtime_raw");

    /**
     * Bytes per mebibyte, used to turn Runtime's byte counts into the whole-MB numbers of the ram_
     * values.
     */
    private static final long MB = 1024 * 1024;

    /**
     * Supplies formats(), the Vault check, the logger and the enable time used as an uptime
     * fallback.
     */
    private final PlaceholdersPlugin plugin;
    /** A {@link VaultInfo} when Vault is present, otherwise {@code null}. */
    private final VaultInfo vaultInfo;
    /**
     * Source of the tps and mspt values; this class only reads it.
     */
    private final TickClock clock;

    /** The newest snapshot. Swapped whole, never edited. */
    private volatile Snapshot snapshot = Snapshot.EMPTY;

    /** The last sampled values of each online player, by UUID. */
    private final ConcurrentHashMap<UUID, Map<String, String>> players = new ConcurrentHashMap<>();

    /**
     * The repeating sample task from start(); null before start and after stop.
     */
    private Scheduler.Task task;

    /**
     * The sampling switches below keep these defaults until applySettings runs.
     */
    private boolean samplePlayers = true;
    private boolean sampleWorlds = true;
    private boolean worldCounts = true;
    /**
     * Also forced false by applySettings whenever the plugin reports no Vault.
     */
    private boolean useVault = true;
    private boolean countUnique = true;

    /** Milliseconds between two counts of the unique accounts. */
    private long uniqueInterval = 300_000;
    /**
     * Negative means not counted yet, which forces a count on the next cycle.
     */
    private int unique = -1;
    /**
     * Wall-clock milliseconds of the last count, compared against uniqueInterval.
     */
    private long uniqueTaken;

    /** Whether the Folia notice has been logged already. */
    private boolean saidNoFoliaCounts;

    /**
     * Builds a VaultInfo only when the plugin reports Vault present at this moment.
     */
    Sampler(PlaceholdersPlugin plugin, TickClock clock) {
        this.plugin = plugin;
        vaultInfo = plugin.vaultPresent() ? new VaultInfo(plugin) : null;
        this.clock = clock;
    }

    /** The newest snapshot. */
    Snapshot snapshot() {
        // Readers may keep the returned object; a later cycle replaces the field and never changes
        // an existing Snapshot.
        return snapshot;
    }

    /** What the player looked like at the last cycle. {@code null} -> unknown. */
    Map<String, String> player(UUID id) {
        // A null id is answered directly, because ConcurrentHashMap.get rejects null keys.
        return id == null ? null : players.get(id);
    }

    /**
     * Defaults apply for missing keys. The unique refresh is held to at least 30 seconds: a
     * configured 10 gives max(30, 10) * 1000 = 30000 ms.
     */
    void applySettings(YamlConfiguration config) {
        samplePlayers = config.getBoolean("sampling.players", true);
        sampleWorlds = config.getBoolean("sampling.worlds", true);
        worldCounts = config.getBoolean("sampling.world-counts", true);
        useVault = config.getBoolean("sampling.vault", true) && plugin.vaultPresent();
        countUnique = config.getBoolean("sampling.unique-players", true);
        uniqueInterval = 1000L * Math.max(30, config.getInt("sampling.unique-refresh-seconds", 300));
        // The notice is logged once per Sampler, even across reloads. worldCounts keeps its
        // configured value, but welten ignores it on Folia.
        if (worldCounts && Scheduler.folia() && !saidNoFoliaCounts) {
            saidNoFoliaCounts = true;
            plugin.getLogger().info("Folia: entity and chunk counts per world stay off. Each region"
                    + " owns its own, and counting them from outside is not allowed there"
                    + " - %skph_world_entities_...% answers with the unknown marker instead.");
        }
    }

    /**
     * Stopping first keeps a repeated start from leaving two timers running.
     */
    void start(int ticks) {
        stop();
        // Periods below 5 ticks are raised to 5: a value of 2 runs every 5 ticks.
        long period = Math.max(5, ticks);
        sample(); // right away, not only after the first period
        // The task runs every period ticks, starting one period after the immediate sample above.
        task = Scheduler.timer(plugin, this::sample, period, period);
    }

    void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void sample() {
        Formats fmt = plugin.formats();
        // With world sampling off this is an empty map, so the server entities and chunks sums
        // give the unknown marker.
        Map<String, Map<String, String>> welten = sampleWorlds ? welten(fmt) : Map.of();
        // Complete, then swapped. A reader never sees one half filled in.
        snapshot = new Snapshot(server(fmt, welten), zeit(fmt), welten);
        // When player sampling is turned off, the stored players are dropped so old answers do not
        // linger.
        if (samplePlayers) {
            spieler(fmt);
        } else if (!players.isEmpty()) {
            players.clear();
        }
    }

    // ---------------------------------------------------------------
    // The server
    // ---------------------------------------------------------------

    private Map<String, String> server(Formats fmt, Map<String, Map<String, String>> welten) {
        // Filled in order, then handed out as an immutable copy.
        Map<String, String> v = new LinkedHashMap<>();

        int online = Bukkit.getOnlinePlayers().size();
        int max = Bukkit.getMaxPlayers();
        v.put("online", String.valueOf(online));
        v.put("max", String.valueOf(max));
        // Clamped at zero when more players are online than the configured maximum.
        v.put("free", String.valueOf(Math.max(0, max - online)));
        v.put("unique", zaehleKonten(fmt));

        // Null only when the clock's source is server and the server gave no answer; then every
        // tps entry is the unknown marker.
        double[] tps = clock.tps();
        String[] windows = {"1m", "5m", "15m"};
        for (int i = 0; i < 3; i++) {
            String fenster = windows[i];
            String zahl = tps == null ? fmt.unknown() : Formats.decimals(tps[i], 2);
            String farbe = tps == null ? fmt.unknown() : fmt.tpsColored(tps[i]);
            v.put("tps_" + fenster, zahl);
            v.put("tps_" + fenster + "_colored", farbe);
            // The 1-minute window also answers the bare tps and tps_colored names.
            if (i == 0) {
                v.put("tps", zahl);
                v.put("tps_colored", farbe);
            }
        }

        double mspt = clock.mspt();
        // NaN means no server value, and there is no measured fallback for mspt.
        boolean gemessen = !Double.isNaN(mspt);
        v.put("mspt", gemessen ? Formats.decimals(mspt, 2) : fmt.unknown());
        v.put("mspt_colored", gemessen ? fmt.msptColored(mspt) : fmt.unknown());

        long uptime = uptimeSeconds();
        v.put("uptime", fmt.duration(uptime));
        v.put("uptime_seconds", String.valueOf(uptime));

        Runtime rt = Runtime.getRuntime();
        // Whole MB by integer division. With a maximum of 4096 MB and 1024 MB used, ram_percent is
        // 1024 * 100 / 4096 = 25.
        long maxMb = rt.maxMemory() / MB;
        long used = (rt.totalMemory() - rt.freeMemory()) / MB;
        v.put("ram_used", String.valueOf(used));
        v.put("ram_max", String.valueOf(maxMb));
        v.put("ram_free", String.valueOf(Math.max(0, maxMb - used)));
        // A maximum of zero gives 0 percent rather than dividing by zero.
        v.put("ram_percent", String.valueOf(maxMb <= 0 ? 0 : used * 100 / maxMb));

        v.put("platform", Plattform.NAME);
        v.put("version", sicher(Bukkit.getVersion()));
        v.put("bukkit_version", sicher(Bukkit.getBukkitVersion()));
        v.put("name", sicher(Bukkit.getName()));
        v.put("motd", sicher(Bukkit.getMotd()));
        v.put("port", String.valueOf(Bukkit.getPort()));
        v.put("worlds", String.valueOf(Bukkit.getWorlds().size()));

        // Summed from the per-world maps built earlier in the same cycle.
        v.put("entities", summe(welten, "entities", fmt));
        v.put("chunks", summe(welten, "chunks", fmt));
        return Map.copyOf(v);
    }

    /**
     * Account count, recounted at most once per {@link #uniqueInterval}.
     */
    private String zaehleKonten(Formats fmt) {
        // With counting off, the marker is returned and the stored count is left as it was.
        if (!countUnique) {
            return fmt.unknown();
        }
        long jetzt = System.currentTimeMillis();
        // The first call always counts because unique starts at -1. Later calls recount only once
        // uniqueInterval has passed, so a 300 s interval reuses one count for every cycle in those
        // five minutes.
        if (unique < 0 || jetzt - uniqueTaken >= uniqueInterval) {
            unique = Bukkit.getOfflinePlayers().length;
            uniqueTaken = jetzt;
        }
        return fmt.exact(unique);
    }

    /**
     * Add up what each world reports - or give the unknown marker as soon as
     * one world has no number, or when there is no world at all.
     */
    private String summe(Map<String, Map<String, String>> welten, String feld, Formats fmt) {
        // The flag starts false so that no worlds at all yields the unknown marker instead of 0.
        long sum = 0;
        boolean vollstaendig = false;
        for (Map<String, String> w : welten.values()) {
            try {
                // A missing field becomes "", which fails to parse like the unknown marker does.
                // Two worlds with "12" and "5" give "17"; one unknown entry makes the whole sum
                // unknown.
                sum += Long.parseLong(w.getOrDefault(feld, ""));
                vollstaendig = true;
            } catch (NumberFormatException unknown) {
                return fmt.unknown();
            }
        }
        return vollstaendig ? String.valueOf(sum) : fmt.unknown();
    }

    private static String sicher(String s) {
        // Keeps null server strings out of the maps, since Map.copyOf rejects null values.
        return s == null ? "" : s;
    }

    /**
     * Uses the JVM's uptime in whole seconds, falling back to the time since the plugin was
     * enabled if the management bean cannot be read.
     */
    private long uptimeSeconds() {
        try {
            return ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
        } catch (Throwable ignored) {
            return (System.currentTimeMillis() - plugin.enabledAt()) / 1000;
        }
    }

    /** Which server software runs, judged by the classes it ships. */
    private static final class Plattform {
        /**
         * Computed once, when this nested class is first used, and the same for every later cycle.
         */
        static final String NAME = bestimme();

        private static String bestimme() {
            // The first match wins, so the order of the checks decides the label.
            if (Scheduler.folia()) {
                return "Folia";
            }
            if (da("io.papermc.paper.configuration.Configuration") || da("com.destroystokyo.paper.PaperConfig")) {
                return "Paper";
            }
            if (da("org.spigotmc.SpigotConfig")) {
                return "Spigot";
            }
            return "CraftBukkit";
        }

        /**
         * Class.forName also initialises the class when it is found; only its absence is caught.
         */
        private static boolean da(String name) {
            try {
                Class.forName(name);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    // ---------------------------------------------------------------
    // Time
    // ---------------------------------------------------------------

    private Map<String, String> zeit(Formats fmt) {
        // Each configured clock pattern becomes a key; a pattern that formats to null gets the
        // unknown marker.
        Map<String, String> v = new LinkedHashMap<>();
        // All patterns share one instant, so their values agree within a cycle.
        ZonedDateTime jetzt = ZonedDateTime.now(fmt.zone());
        for (String muster : fmt.clockNames()) {
            String s = fmt.clock(muster, jetzt);
            v.put(muster, s == null ? fmt.unknown() : s);
        }
        v.put("zone", fmt.zone().getId());
        return Map.copyOf(v);
    }

    // ---------------------------------------------------------------
    // Worlds
    // ---------------------------------------------------------------

    private Map<String, Map<String, String>> welten(Formats fmt) {
        // Players per world, counted from the player maps of the previous cycle, since players are
        // refreshed only after the snapshot is built. Keys are lower-cased to match the world keys
        // below.
        Map<String, Integer> zahl = new HashMap<>();
        if (samplePlayers) {
            for (Map<String, String> p : players.values()) {
                String w = p.get("world");
                if (w != null) {
                    zahl.merge(w.toLowerCase(Locale.ROOT), 1, Integer::sum);
                }
            }
        }

        // Folia forbids counting entities and chunks from outside the region
        // that owns them, so there they give the unknown marker.
        boolean entitiesHier = worldCounts && !Scheduler.folia();

        Map<String, Map<String, String>> v = new LinkedHashMap<>();
        for (World world : Bukkit.getWorlds()) {
            // World keys are lower-cased, so placeholder lookups must use lower-case names.
            String n = world.getName().toLowerCase(Locale.ROOT);
            Map<String, String> w = new LinkedHashMap<>();

            // Worlds with nobody in them get 0; with player sampling off the marker is used, since
            // no count exists.
            w.put("players", samplePlayers ? String.valueOf(zahl.getOrDefault(n, 0)) : fmt.unknown());
            long ticks = world.getTime();
            w.put("ticks", String.valueOf(ticks));
            w.put("time", uhrzeit(ticks));
            w.put("weather", fmt.weather(world.hasStorm(), world.isThundering()));
            w.put("difficulty", String.valueOf(world.getDifficulty()));
            w.put("pvp", fmt.bool(world.getPVP()));
            w.put("environment", String.valueOf(world.getEnvironment()));
            // Entity and chunk counts come from the world API on the sampling thread, and only
            // when counting is allowed here.
            w.put("entities", entitiesHier ? String.valueOf(world.getEntities().size()) : fmt.unknown());
            w.put("chunks", entitiesHier ? String.valueOf(world.getLoadedChunks().length) : fmt.unknown());

            // Each world map is frozen before it is stored, so Snapshot readers get read-only
            // maps.
            v.put(n, Map.copyOf(w));
        }
        return Map.copyOf(v);
    }

    /**
     * Ticks to a clock time, such as Minecraft itself draws one: Tick 0 is 06:00,
     * tick 18000 is midnight.
     */
    private static String uhrzeit(long ticks) {
        // Folds any tick value, negative ones included, into 0..23999. -500 gives 23500, which is
        // hour (23 + 6) % 24 = 5 and minute 500 * 60 / 1000 = 30, so 05:30. 18000 gives (18 + 6) %
        // 24 = 0, so 00:00.
        long t = ((ticks % 24000) + 24000) % 24000;
        long stunden = (t / 1000 + 6) % 24;
        long minuten = (t % 1000) * 60 / 1000;
        return (stunden < 10 ? "0" : "") + stunden + ":" + (minuten < 10 ? "0" : "") + minuten;
    }

    // ---------------------------------------------------------------
    // Player
    // ---------------------------------------------------------------

    private void spieler(Formats fmt) {
        // Collects who is online now so that entries of players who left can be dropped at the
        // end.
        Set<UUID> drinnen = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            UUID id = p.getUniqueId();
            drinnen.add(id);

            // What is read on the sampling thread: name, ids, the two
            // persisted timestamps and Vault.
            Map<String, String> basis = new LinkedHashMap<>();
            basis.put("name", sicher(p.getName()));
            basis.put("uuid", id.toString());
            basis.put("online", fmt.bool(true));
            basis.put("first_join", fmt.date(p.getFirstPlayed()));
            basis.put("last_seen", fmt.date(p.getLastPlayed()));
            // Vault values go into basis here, on the sampling thread, before the player-thread
            // part copies it.
            vault(fmt, p, basis);

            // basis is captured and only copied, never changed, by the task, so it can run later
            // on another thread.
            Runnable lesen = () -> sammleAmSpieler(fmt, p, basis, id);
            if (Scheduler.folia()) {
                // On Folia a player may only be read on the thread that owns them.
                Scheduler.atEntity(plugin, p, lesen);
            } else {
                // Off Folia the rest is read inline, so the player's entry is fresh when this
                // method returns.
                lesen.run();
            }
        }
        // Who left, leaves - with them go their last answers.
        players.keySet().retainAll(drinnen);
    }

    private void vault(Formats fmt, Player p, Map<String, String> v) {
        // Without Vault every Vault key still gets a value, so the player map always has the same
        // keys.
        if (!useVault || vaultInfo == null) {
            v.put("group", fmt.unknown());
            v.put("prefix", "");
            v.put("suffix", "");
            v.put("balance", fmt.unknown());
            v.put("balance_raw", fmt.unknown());
            return;
        }

        String gruppe = vaultInfo.group(p);
        // An empty group from VaultInfo means none was found and becomes the unknown marker.
        v.put("group", gruppe.isEmpty() ? fmt.unknown() : gruppe);
        v.put("prefix", Text.chat(vaultInfo.prefix(p)));
        v.put("suffix", Text.chat(vaultInfo.suffix(p)));

        double geld = vaultInfo.balance(p);
        // VaultInfo reports a missing balance as NaN, kept apart from a real 0.
        boolean da = !Double.isNaN(geld);
        v.put("balance", da ? fmt.compact(geld) : fmt.unknown());
        v.put("balance_raw", da ? String.valueOf(geld) : fmt.unknown());
    }

    /** The part that has to run on the player's thread. */
    private void sammleAmSpieler(Formats fmt, Player p, Map<String, String> basis, UUID id) {
        // The player may have left between scheduling and running; then no entry is written.
        if (!p.isOnline()) {
            return;
        }
        // A fresh copy, so basis stays as it was and the finished map replaces the old entry in
        // one put.
        Map<String, String> v = new LinkedHashMap<>(basis);

        v.put("displayname", sicher(p.getDisplayName()));
        v.put("locale", sicher(p.getLocale()));
        int ping = p.getPing();
        v.put("ping", String.valueOf(ping));
        v.put("ping_colored", fmt.pingColored(ping));

        World w = p.getWorld();
        v.put("world", w.getName());
        v.put("world_environment", String.valueOf(w.getEnvironment()));
        Location loc = p.getLocation();
        v.put("x", Formats.decimals(loc.getX(), 1));
        v.put("y", Formats.decimals(loc.getY(), 1));
        v.put("z", Formats.decimals(loc.getZ(), 1));
        v.put("block_x", String.valueOf(loc.getBlockX()));
        v.put("block_y", String.valueOf(loc.getBlockY()));
        v.put("block_z", String.valueOf(loc.getBlockZ()));
        v.put("biome", biom(w, loc));
        v.put("direction", fmt.direction(loc.getYaw()));

        double leben = p.getHealth();
        v.put("health", Formats.decimals(leben, 1));
        v.put("health_rounded", String.valueOf(Math.round(leben)));
        v.put("max_health", Formats.decimals(p.getMaxHealth(), 1));
        v.put("food", String.valueOf(p.getFoodLevel()));
        v.put("level", String.valueOf(p.getLevel()));
        float exp = p.getExp();
        // getExp is the progress toward the next level as a fraction, shown as a percentage with
        // no decimals.
        v.put("exp", Formats.decimals(exp * 100.0, 0));
        v.put("exp_total", String.valueOf(p.getTotalExperience()));
        v.put("gamemode", String.valueOf(p.getGameMode()));
        v.put("flying", fmt.bool(p.isFlying()));
        v.put("sneaking", fmt.bool(p.isSneaking()));

        // PLAY_ONE_MINUTE counts ticks; negative values count as none.
        int spielzeit = Math.max(0, p.getStatistic(Statistic.PLAY_ONE_MINUTE));
        // 20 ticks per second, so 72000 ticks gives 3600 seconds and a playtime_raw of 3600 / 60 =
        // 60 minutes.
        long sekunden = spielzeit / 20;
        v.put("playtime", fmt.duration(sekunden));
        v.put("playtime_raw", String.valueOf(sekunden / 60));

        // The map is frozen before it is stored, and each cycle replaces it whole.
        players.put(id, Map.copyOf(v));
    }

    /**
     * The biome key, or empty if the server cannot give one.
     */
    private static String biom(World w, Location loc) {
        try {
            // Any failure, including a biome type that is not Keyed, gives the empty string.
            return ((Keyed) w.getBiome(loc)).getKey().getKey();
        } catch (Throwable ignored) {
            return "";
        }
    }

    // ---------------------------------------------------------------
    // Listing
    // ---------------------------------------------------------------

    /** Every placeholder name the given snapshot can answer, sorted per group. */
    static List<String> names(Snapshot snap) {
        // Built from the given snapshot, so world and server names follow whatever the last cycle
        // found.
        List<String> namen = new ArrayList<>();

        List<String> zeug = new ArrayList<>(snap.server().keySet());
        Collections.sort(zeug);
        for (String z : zeug) {
            namen.add("server_" + z);
        }

        zeug = new ArrayList<>(snap.time().keySet());
        Collections.sort(zeug);
        for (String z : zeug) {
            namen.add("time_" + z);
        }

        List<String> welten = new ArrayList<>(snap.worlds().keySet());
        Collections.sort(welten);
        // Grouped by field, then by world: worlds "a" and "b" give world_players_a,
        // world_players_b, world_time_a, and so on.
        for (String feld : WORLD_FIELDS) {
            for (String w : welten) {
                namen.add("world_" + feld + "_" + w);
            }
        }

        // Player names keep the order of PLAYER_FIELDS and are not sorted.
        for (String feld : PLAYER_FIELDS) {
            namen.add("player_" + feld);
        }

        // Open-ended forms, shown with their argument.
        namen.add("format_<number>");
        namen.add("format_exact_<number>");
        namen.add("duration_<seconds>");
        return List.copyOf(namen);
    }
}
