// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.event;

/** Something that happened on the server, handed to listeners by the plugin manager. */
public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
