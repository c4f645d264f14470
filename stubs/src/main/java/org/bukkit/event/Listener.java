// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.event;

public interface Listener {
}
