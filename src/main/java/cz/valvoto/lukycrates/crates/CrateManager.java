/*
 * Keeps every crate in memory in a map keyed by id and writes each change through to the
 * CrateStorage backend. load must run first: it replaces the map with what storage holds, or seeds
 * and saves a default vote crate when storage is empty. create, rename and delete change the map
 * and storage together. delete and rename also remove the holograms at the crate's locations
 * through the hologram manager. pickReward draws a weighted random reward from those the player
 * may receive, and createPhysicalKey builds key items tagged with the keys held by the KeyManager.
 */
package cz.valvoto.lukycrates.crates;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.storage.CrateStorage;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.ItemNaming;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Owns the in-memory set of Crate objects and delegates persistence to a CrateStorage backend.
 * When storage holds no crates, it seeds a default "vote" crate.
 */
public final class CrateManager {

    private final LukyCratesPlugin plugin;
    private final CrateStorage storage;
    /**
     * Insertion order is kept, so listings follow load and creation order, and getCrateAt returns
     * the first crate found at a location. create and rename store lowercase keys, which match the
     * lowercased lookup in getCrate.
     */
    private final Map<String, Crate> crates = new LinkedHashMap<>();

    public CrateManager(LukyCratesPlugin plugin, CrateStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    // ------------------------------------------------------------------ Lifecycle

    /** Loads all crates from storage, creating the default vote crate when none exist. */
    public void load() {
        // Clearing first means a reload drops crates that are no longer in storage instead of
        // keeping stale ones.
        crates.clear();
        Map<String, Crate> loaded = storage.loadAll();
        if (loaded.isEmpty()) {
            Crate vote = DefaultCrates.createVote();
            crates.put(vote.getId(), vote);
            storage.save(vote);
            plugin.getLogger().info("Created default crate: vote");
        } else {
            crates.putAll(loaded);
            // Write every loaded crate back to storage.
            for (Crate c : loaded.values()) {
                storage.save(c);
            }
        }
    }

    /** Persists every crate. */
    public void saveAll() {
        for (Crate c : crates.values()) {
            storage.save(c);
        }
    }

    public void save(Crate crate) {
        if (crate == null) {
            return;
        }
        storage.save(crate);
    }

    // ------------------------------------------------------------------ Access

    public Collection<Crate> getCrates() {
        // A read-only view: callers cannot modify it, but it reflects later additions and
        // removals.
        return Collections.unmodifiableCollection(crates.values());
    }

    public List<String> getCrateIds() {
        // A copy, so callers may change it without touching the map.
        return new ArrayList<>(crates.keySet());
    }

    public Crate getCrate(String id) {
        if (id == null) {
            return null;
        }
        // The lookup lowercases the id, so 'Vote' finds 'vote'.
        return crates.get(id.toLowerCase(Locale.ROOT));
    }

    public boolean exists(String id) {
        return getCrate(id) != null;
    }

    // ------------------------------------------------------------------ CRUD

    /** Creates and persists a new blank crate. Returns null if the id already exists. */
    public Crate create(String id) {
        // Ids are normalised to lowercase, with spaces turned into underscores: 'Gold Crate'
        // becomes 'gold_crate'.
        String key = id.toLowerCase(Locale.ROOT).replace(' ', '_');
        if (crates.containsKey(key)) {
            return null;
        }
        Crate crate = new Crate(key);
        crates.put(key, crate);
        storage.save(crate);
        return crate;
    }

    /** Deletes a crate from memory and storage and removes the holograms at its locations. */
    public boolean delete(String id) {
        Crate removed = crates.remove(id.toLowerCase(Locale.ROOT));
        if (removed == null) {
            return false;
        }
        // The loop runs over a copy of the locations, so hologram removal cannot disturb it.
        for (Location loc : new ArrayList<>(removed.getLocations())) {
            plugin.getHologramManager().remove(loc);
        }
        storage.delete(removed.getId());
        return true;
    }

    /** Registers a fully-built crate. */
    public void register(Crate crate) {
        if (crate == null) {
            return;
        }
        // The crate is keyed by its own id, unchanged, and replaces any crate already under that
        // key.
        crates.put(crate.getId(), crate);
        storage.save(crate);
    }

    /** Renames a crate: creates it under the new id with copied settings and deletes the old one. */
    public Crate rename(Crate crate, String newId) {
        String key = newId.toLowerCase(Locale.ROOT).replace(' ', '_');
        // Renaming a crate to its own normalised id is allowed and simply rebuilds it.
        if (crates.containsKey(key) && !key.equals(crate.getId())) {
            return null;
        }
        // Remove holograms at the old crate's locations first
        for (Location loc : new ArrayList<>(crate.getLocations())) {
            plugin.getHologramManager().remove(loc);
        }
        // The old entry is deleted before the new one is saved, so when the new key equals the old
        // id, the fresh record is the one left in storage.
        crates.remove(crate.getId());
        storage.delete(crate.getId());
        Crate renamed = new Crate(key);
        crate.copySettingsTo(renamed);
        crates.put(key, renamed);
        storage.save(renamed);
        // The holograms were removed under the old crate, so they are rebuilt for the renamed one.
        plugin.getHologramManager().refreshCrate(renamed);
        return renamed;
    }

    // ------------------------------------------------------------------ Helpers

    /** Returns the crate placed at a location, if any. */
    public Crate getCrateAt(Location location) {
        if (location == null) {
            return null;
        }
        for (Crate c : crates.values()) {
            if (c.isAt(location)) {
                return c;
            }
        }
        return null;
    }

    /** Picks a reward from a crate respecting weights, player permission and economy balance. */
    public Reward pickReward(Crate crate, Player player) {
        List<Reward> eligible = new ArrayList<>();
        double totalWeight = 0;
        for (Reward reward : crate.getRewards()) {
            String perm = reward.getPermission();
            // Rewards whose permission the player lacks are skipped; a null or blank permission
            // means no restriction.
            if (perm != null && !perm.isBlank() && !player.hasPermission(perm)) {
                continue;
            }
            // Economy requirement: only offer rewards the player can actually afford.
            if (reward.getEconomyMinBalance() > 0
                    && plugin.getVaultHook().isEnabled()
                    && plugin.getVaultHook().getBalance(player) < reward.getEconomyMinBalance()) {
                continue;
            }
            // A reward reaches this point when it is permitted and, if the Vault hook is enabled,
            // affordable; when the hook is disabled, a minimum balance is not checked.
            eligible.add(reward);
            totalWeight += reward.getWeight();
        }
        // Null means nothing can be drawn: there is no eligible reward, or the weights sum to zero
        // or less.
        if (eligible.isEmpty() || totalWeight <= 0) {
            return null;
        }
        // Weighted draw: pick is uniform in [0, total), and the first reward whose running weight
        // sum reaches it wins. With weights 1 and 3 the total is 4; a pick of 0.5 returns the
        // first reward and a pick of 2.7 the second.
        double pick = ThreadLocalRandom.current().nextDouble(totalWeight);
        double cursor = 0;
        for (Reward reward : eligible) {
            cursor += reward.getWeight();
            if (pick <= cursor) {
                return reward;
            }
        }
        // Falls back to the last reward if the loop ends without a match.
        return eligible.get(eligible.size() - 1);
    }

    /** Builds the physical key item for a crate. */
    public ItemStack createPhysicalKey(Crate crate, int amount) {
        // Both shorter overloads tag their debug log lines with the source 'createPhysicalKey'.
        return createPhysicalKey(crate, amount, null, "createPhysicalKey");
    }

    /** Same as above but lets the caller override the display name. */
    public ItemStack createPhysicalKey(Crate crate, int amount, String nameOverride) {
        return createPhysicalKey(crate, amount, nameOverride, "createPhysicalKey");
    }

    public ItemStack createPhysicalKey(Crate crate, int amount, String nameOverride, String debugSource) {
        // Only a lower bound of 1 is applied to the amount here, whereas crate items are also
        // capped at 64.
        ItemStack item = new ItemStack(crate.getKeyMaterial(), Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        // Build the raw name string. Debug output is emitted only when config debug is on.
        String rawName = nameOverride != null ? nameOverride
                : (crate.getKeyName() == null ? "" : crate.getKeyName());
        Map<String, String> placeholders = CratePlaceholders.of(crate);
        // The name is the override when one is given, else the crate's key name, else an empty
        // string, with crate placeholders filled in.
        String resolvedName = TextUtil.applyPlaceholders(rawName, placeholders);

        String id = crate.getId().toLowerCase(Locale.ROOT);
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The item type is KeyManager.ITEM_TYPE_PHYSICAL_KEY, and the lowercased crate id is
        // written under the KeyManager's crate id key.
        pdc.set(plugin.getKeyManager().getItemTypeKey(), PersistentDataType.STRING, KeyManager.ITEM_TYPE_PHYSICAL_KEY);
        pdc.set(plugin.getKeyManager().getCrateIdKey(), PersistentDataType.STRING, id);
        // The crate id is also stored under the crate and key id keys
        pdc.set(plugin.getKeyManager().getCrateKey(), PersistentDataType.STRING, id);
        pdc.set(plugin.getKeyManager().getKeyIdKey(), PersistentDataType.STRING, id);

        // Glow is controlled by the key.glow setting, which defaults to on.
        if (plugin.getConfigManager().getConfig().getBoolean("key.glow", true)) {
            ItemUtil.applyGlow(meta);
        }

        // KEY LORE
        if (nameOverride != null) {
            // With a name override, the crate's lore is replaced by a single fixed test line.
            meta.lore(List.of(TextUtil.parse("&7Debug key color test")
                    .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE)));
        } else {
            List<String> lore = crate.getKeyLore();
            if (lore != null && !lore.isEmpty()) {
                List<Component> finalLore = new ArrayList<>();
                for (String line : lore) {
                    // Null or blank lore lines are dropped; if none remain, the lore is cleared
                    // rather than set to an empty list.
                    if (line == null || line.isBlank()) {
                        continue;
                    }
                    finalLore.add(TextUtil.parse(TextUtil.applyPlaceholders(line, placeholders))
                            .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE));
                }
                meta.lore(finalLore.isEmpty() ? null : finalLore);
            } else {
                meta.lore(null);
            }
        }

        // Italics are turned off so the name shows as configured.
        Component finalName = TextUtil.parse(resolvedName)
                .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
        meta.displayName(finalName);

        // The debug flag is read once and used for logging both before and after the meta is
        // applied.
        boolean debug = plugin.getConfigManager().getConfig().getBoolean("settings.debug", false);
        if (debug) {
            plugin.getLogger().info("[KeyDebug] source=" + debugSource
                    + " crate=" + crate.getId()
                    + " clonedStoredItemStack=false material=" + item.getType());
            plugin.getLogger().info("[KeyDebug] raw=" + resolvedName
                    + " parser=" + TextUtil.parserType(resolvedName));
            plugin.getLogger().info("[KeyDebug] parsed=" + TextUtil.toAmpersand(finalName));
            plugin.getLogger().info("[KeyDebug] before-set displayName="
                    + TextUtil.toAmpersand(meta.displayName()));
            // A failure while reading the rarity is logged as n/a, so it cannot stop the key from
            // being built.
            try {
                plugin.getLogger().info("[KeyDebug] rarity=" + meta.getRarity());
            } catch (Throwable t) {
                plugin.getLogger().info("[KeyDebug] rarity=n/a");
            }
            plugin.getLogger().info("[KeyDebug] itemName="
                    + TextUtil.toAmpersand(ItemNaming.readItemName(meta)));
        }

        // Every tag, the lore and the name are applied to the stack together here.
        item.setItemMeta(meta);

        if (debug) {
            ItemMeta verify = item.getItemMeta();
            plugin.getLogger().info("[KeyDebug] after-set displayName="
                    + TextUtil.toAmpersand(verify == null ? null : verify.displayName()));
            plugin.getLogger().info("[KeyDebug] physical-key-final="
                    + TextUtil.toAmpersand(verify == null ? null : verify.displayName()));
        }

        return item;
    }

    /** Raw test key with no LukyCrates key metadata. */
    public ItemStack createRawDebugKey(String legacyName) {
        // Builds a single tripwire hook that carries only a display name and no persistent data
        // tags.
        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        // A null name falls back to a fixed vote key name.
        String raw = (legacyName == null) ? "&e&lVote Key" : legacyName;
        Component name = TextUtil.parse(raw)
                .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
        meta.displayName(name);
        item.setItemMeta(meta);
        if (plugin.getConfigManager().getConfig().getBoolean("settings.debug", false)) {
            ItemMeta verify = item.getItemMeta();
            plugin.getLogger().info("[KeyDebug] rawkey raw=" + raw
                    + " parser=" + TextUtil.parserType(raw)
                    + " final=" + TextUtil.toAmpersand(verify == null ? null : verify.displayName()));
        }
        return item;
    }

    /** Removes a reward from a crate's list and its preview slot map. */
    public boolean removeReward(Crate crate, String rewardId) {
        if (crate == null || rewardId == null || rewardId.isBlank()) {
            return false;
        }
        // When the reward is not found, the method returns false without saving.
        Reward existing = crate.getReward(rewardId);
        if (existing == null) {
            return false;
        }
        // Removal ignores case both in the reward list and in the preview slot map, so every entry
        // matching the id is removed.
        crate.getRewards().removeIf(r -> r.getId().equalsIgnoreCase(rewardId));
        crate.getPreviewSettings().getRewardSlots().entrySet()
                .removeIf(e -> e.getKey().equalsIgnoreCase(rewardId));
        // The crate is saved straight away so the removal persists.
        save(crate);
        return true;
    }

    /** Generates a unique reward id like reward_004. */
    public String nextRewardId(Crate crate) {
        int i = 1;
        while (true) {
            // Ids are zero-padded to three digits: 1 gives reward_001 and 1000 gives reward_1000.
            String id = "reward_" + String.format(Locale.ROOT, "%03d", i);
            if (crate.getReward(id) == null) {
                return id;
            }
            i++;
            // Once reward_001 through reward_9999 are all taken, the id uses the first eight
            // characters of a random UUID and is returned without a further check.
            if (i > 9999) {
                return "reward_" + UUID.randomUUID().toString().substring(0, 8);
            }
        }
    }
}
