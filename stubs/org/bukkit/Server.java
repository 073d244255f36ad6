/*
 * Stand-in for the Minecraft server behind the Bukkit API; no game runs here. It holds what the
 * setup file describes (name, versions, motd, port, max players, worlds, online and known offline
 * players), the plugin and services managers, the scheduler and the plugins' commands, and runs one
 * tick whenever the stand-in program's main thread asks. Like Paper it reports its tick rate over
 * 1, 5 and 15 minutes and the mean cost of its last 100 ticks, measured from those ticks.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final YamlConfiguration setup;
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> online = new ArrayList<>();
    private final List<OfflinePlayer> accounts = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** By lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** nanoTime at the start of each of the last 15 minutes of ticks, at 20 a second. */
    private final long[] starts = new long[15 * 60 * 20];
    /** Nanoseconds that each of the last 100 ticks took. */
    private final long[] costs = new long[100];
    private long ticks;

    /** Builds worlds and players from the setup; players with online: true are online now. */
    public Server(YamlConfiguration setup) {
        this.setup = setup;
        ConfigurationSection w = section("worlds");
        for (String name : w.getKeys(false)) worlds.add(new World(name, w.getConfigurationSection(name)));
        ConfigurationSection p = section("players");
        for (String name : p.getKeys(false)) {
            ConfigurationSection data = p.getConfigurationSection(name);
            if (!data.getBoolean("online", false)) {
                accounts.add(new OfflinePlayer(name, data));
                continue;
            }
            World world = getWorld(data.getString("world", worlds.get(0).getName()));
            Player player = new Player(name, data, world);
            online.add(player);
            accounts.add(player);
        }
    }

    private ConfigurationSection section(String path) {
        ConfigurationSection s = setup.getConfigurationSection(path);
        return s == null ? new YamlConfiguration() : s;
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }

    /** Everyone who has played here, online or not. */
    public OfflinePlayer[] getOfflinePlayers() { return accounts.toArray(new OfflinePlayer[0]); }

    public Player getPlayerExact(String name) {
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public int getMaxPlayers() { return setup.getInt("server.max-players", 20); }

    public String getVersion() { return setup.getString("server.version", "unknown"); }

    public String getBukkitVersion() { return setup.getString("server.bukkit-version", "unknown"); }

    public String getName() { return setup.getString("server.name", "StandIn"); }

    public String getMotd() { return setup.getString("server.motd", ""); }

    public int getPort() { return setup.getInt("server.port", 25565); }

    public List<World> getWorlds() { return List.copyOf(worlds); }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) return world;
        }
        return null;
    }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public Logger getLogger() { return Logger.getLogger("Server"); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Registers the commands that the plugin's plugin.yml names, with their aliases. */
    public void registerCommands(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(plugin);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            Object aliases = values.get("aliases");
            for (Object alias : aliases instanceof List<?> list ? list : aliases == null ? List.of() : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
            }
        });
    }

    /** Runs a command line such as {@code skph list world}; false when no command has that name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** One tick: the scheduler's due tasks, timed. */
    public void tick() {
        long start = System.nanoTime();
        starts[(int) (ticks % starts.length)] = start;
        scheduler.tick();
        costs[(int) (ticks % costs.length)] = System.nanoTime() - start;
        ticks++;
    }

    /** Ticks per second over the last 1, 5 and 15 minutes, at most 20; NaN before two ticks. */
    public double[] getTPS() {
        return new double[]{rate(60), rate(300), rate(900)};
    }

    private double rate(int seconds) {
        int n = (int) Math.min(ticks, seconds * 20L);
        if (n < 2) return Double.NaN;
        long newest = starts[(int) ((ticks - 1) % starts.length)];
        long oldest = starts[(int) ((ticks - n) % starts.length)];
        return Math.min(20, (n - 1) / ((newest - oldest) / 1e9));
    }

    /** Milliseconds that one of the last 100 ticks took on average; NaN before the first tick. */
    public double getAverageTickTime() {
        int n = (int) Math.min(ticks, costs.length);
        if (n == 0) return Double.NaN;
        long sum = 0;
        for (int i = 0; i < n; i++) sum += costs[i];
        return sum / 1e6 / n;
    }
}
