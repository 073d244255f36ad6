/* lib.platform.Players on the stand-in server: work per online player, names a sender may see. */
package net.beltaza.placeholders.lib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class PlayersTest {

    @TempDir static File folder;
    static Server server;
    static Plugin plugin;

    @BeforeAll static void boot() throws Exception {
        YamlConfiguration setup = new YamlConfiguration();
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        setup.load(new File("stubs/setup.yml"));
        server = StandInServer.boot(setup, folder);
        plugin = server.getPluginManager().getPlugin("SKPlaceholders");
    }

    @Test void eachRunsOnTheSchedulerForEveryOnlinePlayer() {
        // Bukkit's static calls answer from whichever server was set last, so each test sets it
        // before Players is used.
        Bukkit.setServer(server);
        List<String> seen = new ArrayList<>();
        Players.each(plugin, player -> seen.add(player.getName()));
        // Players.each only schedules the work, so nothing has been handled until Server.tick runs
        // the scheduler's due tasks.
        assertEquals(List.of(), seen, "not before the next tick");
        server.tick();
        // The order follows the online list, which Server fills in the setup file's key order.
        assertEquals(List.of("Steve", "Alex"), seen);
    }

    @Test void visibleNamesByPrefixAndSight() {
        Bukkit.setServer(server);
        assertEquals(List.of("Steve", "Alex"), Players.visibleNames(server.getPlayerExact("Steve")));
        assertEquals(List.of("Alex"), Players.visibleNames(server.getPlayerExact("Alex")), "Steve is hidden from Alex");
        // The prefix is matched ignoring case, so "sT" keeps Steve and drops Alex.
        assertEquals(List.of("Steve"), Players.visibleNames(server.getPlayerExact("Steve"), "sT"));
        // The console with a null prefix gets every online name, with no filter on name or sight.
        assertEquals(List.of("Steve", "Alex"), Players.visibleNames(StandInServer.CONSOLE, null));
    }
}
