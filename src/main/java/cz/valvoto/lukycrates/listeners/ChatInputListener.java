package cz.valvoto.lukycrates.listeners;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.utils.TextUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Asks a player for one line of chat. The next line the player writes is hidden from chat and
 * handed to the callback as plain text on the player's own scheduler.
 */
public final class ChatInputListener implements Listener {

    private final LukyCratesPlugin plugin;
    /**
     * Player UUID to the callback waiting for that player's next chat line. A new request replaces
     * an older one.
     */
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    public ChatInputListener(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /** The prompt is the message with that key from messages.yml. */
    public void request(Player player, String messageKey, Consumer<String> callback) {
        await(player, callback);
        plugin.getMessageManager().send(player, messageKey);
    }

    /** The prompt is the given text itself. */
    public void requestRaw(Player player, String text, Consumer<String> callback) {
        await(player, callback);
        plugin.getMessageManager().sendRaw(player, text);
    }

    /** The inventory is closed so the player can type. */
    private void await(Player player, Consumer<String> callback) {
        pending.put(player.getUniqueId(), callback);
        player.closeInventory();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        Consumer<String> callback = pending.remove(player.getUniqueId());
        if (callback == null) {
            return;
        }
        // Cancelled so nobody else sees the answer. Chat is asynchronous, so the callback goes
        // back to the player's scheduler.
        event.setCancelled(true);
        String text = TextUtil.plain(event.message());
        plugin.getScheduler().runEntity(player, () -> callback.accept(text));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pending.remove(event.getPlayer().getUniqueId());
    }
}
