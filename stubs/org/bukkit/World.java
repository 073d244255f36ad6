/*
 * Stand-in for a Bukkit world, answering from its entry in the setup file: environment, time in
 * ticks (it stands still), storm, thundering, difficulty, pvp, how many entities and loaded chunks
 * it has, and the one biome it is made of.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END, CUSTOM }

    private final String name;
    private final ConfigurationSection data;
    private final List<Entity> entities = new ArrayList<>();
    private final Chunk[] chunks;

    public World(String name, ConfigurationSection data) {
        this.name = name;
        this.data = data;
        for (int i = 0; i < data.getInt("entities", 0); i++) entities.add(new Entity() {});
        chunks = new Chunk[data.getInt("chunks", 0)];
        Arrays.setAll(chunks, i -> new Chunk() {});
    }

    public String getName() { return name; }

    public long getTime() { return data.getLong("time", 0); }

    public boolean hasStorm() { return data.getBoolean("storm", false); }

    public boolean isThundering() { return data.getBoolean("thundering", false); }

    public Difficulty getDifficulty() { return Difficulty.valueOf(upper("difficulty", "NORMAL")); }

    public boolean getPVP() { return data.getBoolean("pvp", true); }

    public Environment getEnvironment() { return Environment.valueOf(upper("environment", "NORMAL")); }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public Chunk[] getLoadedChunks() { return chunks.clone(); }

    public Biome getBiome(Location location) {
        return new Biome(NamespacedKey.minecraft(data.getString("biome", "plains")));
    }

    private String upper(String key, String def) {
        return data.getString(key, def).toUpperCase(Locale.ROOT);
    }
}
