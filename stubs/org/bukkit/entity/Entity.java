/* Stand-in for a Bukkit entity: the stand-in worlds only count them. */
package org.bukkit.entity;

public interface Entity {
}
