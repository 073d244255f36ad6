/*
 * The plug-in's life on the stand-in server and its command: enable, disable, reload, list, test,
 * permission and usage, tab completion.
 */
package net.beltaza.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholdersPluginTest {

    /**
     * Each test boots its own server in a fresh temporary folder, so a settings file written by
     * one test never reaches another.
     */
    @TempDir File folder;
    StandIn s;

    @AfterEach void close() {
        // s is still null if the constructor threw; close removes the log handler so later tests
        // do not write into this list.
        if (s != null) s.close();
    }

    @Test void enableWritesSettingsRegistersCommandHooksPapiAndStartsTimers() throws Exception {
        s = new StandIn(folder);
        assertTrue(s.settingsFile().isFile());
        // A bare command prints the usage line, and every reply begins with the bracketed prefix.
        assertEquals("[SKPH] Usage: /skph reload | list [group] | test <placeholder>", s.one("skplaceholders"));
        // Enable schedules exactly two repeating tasks.
        assertEquals(2, Bukkit.getScheduler().getPendingTasks().size(), "clock and sampler");
        assertTrue(s.log.contains("PlaceholderAPI hooked: %skph_...% is live."), s.log.toString());
        assertTrue(s.log.stream().anyMatch(line -> line.startsWith("SKPlaceholders ready - sampling every 20 ticks")));
        // The line logged by Startup.melde: the plugin's name and version, then the server's name
        // and version.
        assertTrue(s.log.contains("SKPlaceholders 1.0.0 enabled on StandIn 1.21.4-standin (MC: 1.21.4)."));
    }

    @Test void badZoneAndDatePatternAreWarnedAndStartupGoesOn() throws Exception {
        // The settings hold a zone that does not exist, plus a pattern with an unclosed quote next
        // to a valid one; both are logged and enabling goes on.
        s = new StandIn(folder, "time:\n  zone: Mars/Olympus\n  formats:\n    bad: \"yyyy-MM-dd'\"\n    hour: HH\n", setup -> {});
        assertTrue(s.log.stream().anyMatch(line -> line.startsWith("time.zone: 'Mars/Olympus' is not a time zone")));
        assertTrue(s.log.stream().anyMatch(line -> line.startsWith("time.formats.bad:")));
        assertTrue(s.plugin().isEnabled());
        // With the bad zone, the system default zone is used.
        assertEquals("[SKPH] %skph_time_zone%: " + ZoneId.systemDefault().getId(), s.one("skph test time_zone"));
    }

    @Test void stopCancelsClockAndSampler() throws Exception {
        s = new StandIn(folder);
        // Disabling through the plugin manager cancels both timers, leaving nothing pending.
        s.server.getPluginManager().disablePlugins();
        assertEquals(List.of(), Bukkit.getScheduler().getPendingTasks());
    }

    @Test void reloadReadsSettingsAgainAndRestarts() throws Exception {
        s = new StandIn(folder);
        String settings = Files.readString(s.settingsFile().toPath());
        // Edits the file on disk: the million suffix and the refresh period, so the reload can be
        // seen to read both.
        Files.writeString(s.settingsFile().toPath(), settings.replace("million: \"M\"", "million: \" Mio\"")
                .replace("refresh-ticks: 20", "refresh-ticks: 40"));

        // Kept to compare by identity one tick after the reload.
        Snapshot before = s.plugin().sampler().snapshot();
        assertEquals("[SKPH] Reloaded - sampling every 40 ticks.", s.one("skph reload"));
        assertEquals("[SKPH] %skph_format_1360019%: 1.36 Mio", s.one("skph test format_1360019"));
        s.ticks(1);
        // One tick after reload already gives a new snapshot, so the restarted sampler runs at its
        // first tick and does not wait 40 ticks.
        assertNotSame(before, s.plugin().sampler().snapshot(), "the restarted sampler samples at once");
        // Still two tasks, so the reload replaced the old clock and sampler rather than adding to
        // them.
        assertEquals(2, Bukkit.getScheduler().getPendingTasks().size(), "the old timers replaced");
    }

    @Test void listFiltersByGroupCapsAtSixtyAndWarnsWithoutPapi() throws Exception {
        s = new StandIn(folder);
        // The group name is matched ignoring case.
        List<String> world = s.run("skph list WORLD");
        // The header counts the group's 18 placeholders and names all six groups; header plus 18
        // names gives 19 lines.
        assertEquals("[SKPH] 18 placeholders (groups: server, time, world, player, format, duration):", world.get(0));
        assertEquals(19, world.size());
        assertEquals("[SKPH] %skph_world_players_world%", world.get(1));

        List<String> all = s.run("skph list");
        // The full list stops at 60 names: the header, 60 names and a closing line make 62.
        assertEquals(62, all.size());
        int count = s.plugin().placeholderNames().size();
        // The closing line gives the number left out, the total minus 60.
        assertEquals("[SKPH] ... " + (count - 60) + " more - narrow it down with /skph list <group>", all.get(61));
        s.close();

        // A second server in its own subfolder, whose setup lists no plugins, so PlaceholderAPI is
        // absent.
        s = new StandIn(new File(folder, "bare"), null, setup -> setup.set("plugins", List.of()));
        assertTrue(s.log.stream().anyMatch(line -> line.startsWith("PlaceholderAPI is not installed")));
        // Without PlaceholderAPI, list answers with this warning on its first line, whatever group
        // is asked for.
        assertEquals("[SKPH] PlaceholderAPI is not installed - %skph_...% cannot be shown until it is.",
                s.run("skph list nothing").get(0));
    }

    @Test void testAnswersValueEmptyUnknownAndUsage() throws Exception {
        s = new StandIn(folder);
        // Percent signs and an upper-case prefix are accepted, and the reply shows the name
        // lower-cased.
        assertEquals("[SKPH] %skph_server_online%: 2", s.one("skph test %SKPH_server_online%"));
        // "as Steve" runs the line as that player; an empty value is shown as (empty) rather than
        // left blank.
        assertEquals("Steve < [SKPH] %skph_player_suffix%: (empty)", s.one("as Steve skph test player_suffix"));
        // The skph_ prefix without percent signs is also accepted; an unknown name is reported as
        // such.
        assertEquals("[SKPH] %skph_nothing_here% is not a placeholder.", s.one("skph test skph_nothing_here"));
        // test without an argument falls back to the usage line.
        assertEquals("[SKPH] Usage: /skph reload | list [group] | test <placeholder>", s.one("skph test"));
    }

    @Test void permissionAndUsage() throws Exception {
        s = new StandIn(folder);
        // Alex lacks the permission, so reload is refused.
        assertEquals("Alex < [SKPH] You do not have permission to do that.", s.one("as Alex skph reload"));
        assertEquals("[SKPH] Usage: /skph reload | list [group] | test <placeholder>", s.one("skph foo"));
        // Steve, who may reload, gets the usage line for a bare command.
        assertEquals("Steve < [SKPH] Usage: /skph reload | list [group] | test <placeholder>", s.one("as Steve skph"));
    }

    @Test void tabCompletion() throws Exception {
        s = new StandIn(folder);
        // The trailing space asks for completions of the first argument.
        assertEquals("Completions: [reload, list, test]", s.one("tab skph "));
        // Group completion matches the typed prefix ignoring case, so W gives world.
        assertEquals("Completions: [world]", s.one("tab skph list W"));
        assertEquals("Completions: [time_date, time_datetime]", s.one("tab skph test time_da"));
        // Completions for test are capped at 50 names.
        assertEquals(50, s.one("tab skph test ").split(", ").length, "of more than 50 names");
        // A sender without the permission gets no completions.
        assertEquals("Completions: []", s.one("as Alex tab skph "));
    }
}
