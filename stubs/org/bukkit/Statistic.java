/* Stand-in for Bukkit's statistics: the one that the plugin reads. */
package org.bukkit;

public enum Statistic { PLAY_ONE_MINUTE }
