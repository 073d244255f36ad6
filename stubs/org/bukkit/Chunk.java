/* Stand-in for a Bukkit chunk: the stand-in worlds only count them. */
package org.bukkit;

public interface Chunk {
}
