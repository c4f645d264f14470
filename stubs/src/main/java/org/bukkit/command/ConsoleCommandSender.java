// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
