// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
