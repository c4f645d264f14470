// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    void sendMessage(String message);

    @Override
    void sendMessage(Component message);

    String getName();
}
