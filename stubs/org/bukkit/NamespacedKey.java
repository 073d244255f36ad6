/* Stand-in for Bukkit's NamespacedKey, such as minecraft:plains: here only the key part. */
package org.bukkit;

public final class NamespacedKey {
    private final String key;

    private NamespacedKey(String key) {
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(key); }

    public String getKey() { return key; }
}
