/* Stand-in for a Bukkit biome, known by its key. */
package org.bukkit.block;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Biome implements Keyed {
    private final NamespacedKey key;

    public Biome(NamespacedKey key) { this.key = key; }

    @Override public NamespacedKey getKey() { return key; }
}
