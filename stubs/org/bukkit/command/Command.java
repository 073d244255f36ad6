/* Stand-in for Bukkit's Command: what an executor is handed as the command it runs. */
package org.bukkit.command;

public class Command {
}
