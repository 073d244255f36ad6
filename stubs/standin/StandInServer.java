/*
 * The stand-in server program. No Minecraft server can be had here, so this does the host's part
 * and no more: it reads a setup file (stubs/setup.yml, or the path given), builds the stand-in
 * Server from it, enables the PlaceholderAPI and Vault stand-ins where the setup lists them, then
 * the plugin that plugin.yml on the classpath names, and runs a main thread at 20 ticks a second.
 * Each line of standard input runs on that thread: a command line as the console, which holds
 * every permission; "as <player> <line>" as that online player; "tab <command line>" prints the
 * completions of its last word; "stop", or the end of input, disables the plugins and exits.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    /** The console: every permission; what it is sent is printed without color codes. */
    public static final CommandSender CONSOLE = new CommandSender() {
        @Override public void sendMessage(String message) {
            System.out.println(message.replaceAll("\u00A7[0-9a-fk-orx]", ""));
        }

        @Override public boolean hasPermission(String permission) { return true; }
    };

    private StandInServer() {}

    public static void main(String[] args) throws Exception {
        // One log line a record: [LEVEL] [logger, such as the plugin's name] message
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(new ConsoleHandler());

        YamlConfiguration setup = new YamlConfiguration();
        setup.load(new File(args.length > 0 ? args[0] : "stubs/setup.yml"));
        Server server = boot(setup, new File("."));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                server.getLogger().warning("Console closed: " + e);
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.getPluginManager().disablePlugins();
                    System.exit(0);
                }
                console(server, line);
            }
            server.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
        }
    }

    /** Builds the server, then enables the stand-ins that the setup lists and the plugin of plugin.yml. */
    public static Server boot(YamlConfiguration setup, File folder) throws Exception {
        Server server = new Server(setup);
        Bukkit.setServer(server);
        List<String> present = setup.getStringList("plugins");
        if (present.contains("PlaceholderAPI")) {
            enable(server, new PlaceholderAPIPlugin(), "name: PlaceholderAPI\nversion: 2.11.6-standin\ncommands: {papi: {}}", folder);
        }
        if (present.contains("Vault")) {
            enable(server, new Vault(setup.getConfigurationSection("players")), "name: Vault\nversion: 1.7.3-standin", folder);
        }
        ClassLoader loader = StandInServer.class.getClassLoader();
        PluginDescriptionFile description = new PluginDescriptionFile(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        server.getPluginManager().enablePlugin(plugin);
        server.getLogger().info("Done - type a command, \"as <player> <command>\", \"tab <command>\" or \"stop\".");
        return server;
    }

    private static void enable(Server server, JavaPlugin plugin, String pluginYml, File folder) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(pluginYml));
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        server.getPluginManager().enablePlugin(plugin);
    }

    /** Runs one console line; what the command sends is printed on standard output. */
    public static void console(Server server, String line) {
        CommandSender sender = CONSOLE;
        String rest = line.stripLeading();
        if (rest.startsWith("as ")) {
            String[] parts = rest.split(" ", 3);
            Player player = server.getPlayerExact(parts[1]);
            if (player == null || parts.length < 3) {
                System.out.println("No online player " + parts[1] + " - as <player> <command line>");
                return;
            }
            sender = player;
            rest = parts[2];
        }
        if (rest.startsWith("tab ")) {
            // The last word may be empty: "tab skph " completes the first argument.
            String[] words = rest.substring(4).split(" ", -1);
            PluginCommand command = server.getPluginCommand(words[0]);
            System.out.println("Completions: " + (command == null || words.length < 2 ? List.of()
                    : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length))));
        } else if (!rest.isEmpty() && !server.dispatchCommand(sender, rest)) {
            System.out.println("Unknown command: " + rest.split(" ")[0]);
        }
    }
}
