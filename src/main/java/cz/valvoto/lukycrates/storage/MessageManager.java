package cz.valvoto.lukycrates.storage;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts from messages.yml in the data folder. A message may hold {@code <prefix>}, which becomes
 * the "prefix" entry, and the {@code <name>} placeholders its caller passes.
 */
public final class MessageManager {

    private final LukyCratesPlugin plugin;
    private FileConfiguration messages = new YamlConfiguration();

    public MessageManager(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies the bundled messages.yml when the data folder has none, then reads the file. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** The text stored under the key, or the key itself when it is missing. */
    public String raw(String key) {
        return messages.getString(key, key);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, null);
    }

    /** An empty message sends nothing, so a text can be switched off in messages.yml. */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = raw(key);
        if (sender == null || text.isEmpty()) {
            return;
        }
        sender.sendMessage(TextUtil.parse(withPrefix(text), placeholders));
    }

    /** Sends a literal text, parsed for colours but without placeholders. */
    public void sendRaw(CommandSender sender, String text) {
        if (sender != null && text != null) {
            sender.sendMessage(TextUtil.parse(text));
        }
    }

    /** Sends a literal text, such as a reward's player message, behind the prefix. */
    public void sendPrefixed(CommandSender sender, String text, Map<String, String> placeholders) {
        if (sender != null && text != null) {
            sender.sendMessage(TextUtil.parse(prefix() + text, placeholders));
        }
    }

    /** Sends a literal text behind the prefix to every player and the console. */
    public void broadcastPrefixed(String text, Map<String, String> placeholders) {
        if (text != null) {
            Bukkit.broadcast(TextUtil.parse(prefix() + text, placeholders));
        }
    }

    /** Builds a placeholder map from key, value pairs: map("crate", id, "amount", "3"). */
    public Map<String, String> map(String... keyValuePairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            map.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return map;
    }

    private String prefix() {
        return messages.getString("prefix", "");
    }

    private String withPrefix(String text) {
        return text.replace("<prefix>", prefix());
    }
}
