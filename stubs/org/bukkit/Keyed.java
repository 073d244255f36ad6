/* Stand-in for Bukkit's Keyed: something named by a namespaced key. */
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
