/*
 * Stand-in for an online Bukkit Player, answering from its entry in the setup file (world, place,
 * health, food, levels, game mode, ping, locale, display name, play time, ...). An op holds every
 * permission and any other player none, as on a server without a permissions plugin. What is sent
 * to the player is printed on standard output after its name, without color codes.
 */
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

public class Player extends OfflinePlayer implements CommandSender, Entity {
    private final Location location;

    public Player(String name, ConfigurationSection data, World world) {
        super(name, data);
        location = new Location(world, data.getDouble("x", 0), data.getDouble("y", 64),
                data.getDouble("z", 0), (float) data.getDouble("yaw", 0));
    }

    @Override public boolean isOnline() { return true; }

    public boolean isOp() { return data.getBoolean("op", false); }

    @Override public boolean hasPermission(String permission) { return isOp(); }

    @Override public void sendMessage(String message) {
        System.out.println(getName() + " < " + message.replaceAll("\u00A7[0-9a-fk-orx]", ""));
    }

    /** False for the players that the setup lists under this one's cannot-see. */
    public boolean canSee(Player other) { return !data.getStringList("cannot-see").contains(other.getName()); }

    public String getDisplayName() { return data.getString("display-name", getName()); }

    public String getLocale() { return data.getString("locale", "en_us"); }

    public int getPing() { return data.getInt("ping", 0); }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location; }

    public double getHealth() { return data.getDouble("health", 20); }

    public double getMaxHealth() { return data.getDouble("max-health", 20); }

    public int getFoodLevel() { return data.getInt("food", 20); }

    public int getLevel() { return data.getInt("level", 0); }

    /** Progress toward the next level, 0 to 1. */
    public float getExp() { return (float) data.getDouble("exp", 0); }

    public int getTotalExperience() { return data.getInt("total-exp", 0); }

    public GameMode getGameMode() {
        return GameMode.valueOf(data.getString("game-mode", "SURVIVAL").toUpperCase(Locale.ROOT));
    }

    public boolean isFlying() { return data.getBoolean("flying", false); }

    public boolean isSneaking() { return data.getBoolean("sneaking", false); }

    /** PLAY_ONE_MINUTE, the only statistic here, counts ticks played. */
    public int getStatistic(Statistic statistic) { return data.getInt("played-ticks", 0); }
}
