/*
 * Reads and writes crate definitions, one YAML file per crate, in the "crates" folder under the
 * plugin's data folder. loadAll lists the .yml files (copying a bundled example when there are
 * none) and passes each to load, which builds a Crate with defaults, reads rewards through
 * readReward and finishes with loadPreview, which relies on those rewards. save writes every
 * setting plus writePreview's block to a temporary file and moves it over the crate file. On load,
 * rewards may be a keyed section or a list, and locations may be maps or strings; save always
 * writes lists.
 */
package cz.valvoto.lukycrates.storage;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.AnimationType;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.preview.PreviewButton;
import cz.valvoto.lukycrates.preview.PreviewDecoration;
import cz.valvoto.lukycrates.preview.PreviewLayoutMode;
import cz.valvoto.lukycrates.preview.PreviewSettings;
import cz.valvoto.lukycrates.preview.PreviewTemplate;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.LocationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public final class CrateStorage {

    /**
     * Used for the data folder, bundled resources, the main config (hologram default lines) and
     * logging.
     */
    private final LukyCratesPlugin plugin;
    /**
     * Single directory holding every crate file; save names files "<id>.yml" and delete looks up
     * "<lowercased id>.yml" here.
     */
    private final File cratesFolder;

    public CrateStorage(LukyCratesPlugin plugin) {
        this.plugin = plugin;
        // Only builds the path; the directory is created lazily by loadAll or save through mkdirs.
        this.cratesFolder = new File(plugin.getDataFolder(), "crates");
    }

    /**
     * Returns crates keyed by id in file-listing order. A file that throws is logged and skipped,
     * so one broken file does not stop the rest from loading. If two files share an id, the one
     * read later replaces the earlier entry.
     */
    public Map<String, Crate> loadAll() {
        Map<String, Crate> result = new LinkedHashMap<>();
        // If the folder is missing and cannot be created, an empty map is returned and nothing is
        // loaded.
        if (!cratesFolder.exists() && !cratesFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create crates folder.");
            return result;
        }
        // The suffix check is lowercased, so "Vote.YML" is listed as well as "vote.yml".
        File[] files = cratesFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        // Seeds the folder with the bundled example only when there is no crate file at all and
        // the resource is actually packaged. saveResource is called with replace=false, so it will
        // not overwrite an existing file.
        if ((files == null || files.length == 0) && plugin.getResource("crates/vote.yml") != null) {
            plugin.saveResource("crates/vote.yml", false);
            // The folder is listed again so the freshly copied example is picked up in the same
            // pass.
            files = cratesFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        }
        // listFiles returns null on an I/O error or if the path is not a directory; in that case
        // nothing is loaded.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            try {
                Crate crate = load(file);
                if (crate != null) {
                    result.put(crate.getId(), crate);
                }
            } catch (Exception ex) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load crate file " + file.getName(), ex);
            }
        }
        return result;
    }

    /**
     * Builds one Crate from a YAML file. Each key falls back to a default when absent, often the
     * value the new Crate already holds, so a sparse file still produces a usable crate. Rewards
     * are read before loadPreview, because the preview's reward-slot mapping is applied onto those
     * Reward objects.
     */
    public Crate load(File file) {
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        String id = yaml.getString("id");
        // A missing or blank "id" key falls back to the file name, e.g. "vote.yml" gives the id
        // "vote".
        if (id == null || id.isBlank()) {
            id = file.getName().replace(".yml", "");
        }
        Crate crate = new Crate(id);
        crate.setDisplayName(yaml.getString("display-name", crate.getDisplayName()));
        if (yaml.isList("lore")) {
            crate.setLore(yaml.getStringList("lore"));
        }
        // A fully serialized ItemStack under "icon" wins; "icon-type" is only read when that is
        // absent. An unknown material name leaves the crate's own default icon untouched.
        ItemStack icon = yaml.getItemStack("icon");
        if (icon != null) {
            crate.setIcon(icon);
        } else {
            Material iconType = Material.matchMaterial(yaml.getString("icon-type", "CHEST"));
            if (iconType != null) {
                crate.setIcon(new ItemStack(iconType));
            }
        }
        // Missing "animation" means ROULETTE; how unknown names map is decided by
        // AnimationType.fromString.
        crate.setAnimationType(AnimationType.fromString(yaml.getString("animation", "ROULETTE")));
        crate.setPreviewEnabled(yaml.getBoolean("preview-enabled", true));
        crate.setQuickOpen(yaml.getBoolean("quick-open", true));
        crate.setCooldownSeconds(yaml.getLong("cooldown", 0L));
        crate.setPermission(yaml.getString("permission", ""));
        crate.setBroadcast(yaml.getString("broadcast", ""));

        // An unrecognised block-type name returns null from matchMaterial and the crate keeps its
        // existing block type.
        Material blockType = Material.matchMaterial(yaml.getString("block-type", "CHEST"));
        if (blockType != null) {
            crate.setBlockType(blockType);
        }
        crate.setPlaceable(yaml.getBoolean("placeable", true));
        crate.setBreakable(yaml.getBoolean("breakable", true));
        crate.setDropItemOnBreak(yaml.getBoolean("drop-item-on-break", true));
        crate.setPlacePermission(yaml.getString("place-permission", ""));
        crate.setBreakPermission(yaml.getString("break-permission", ""));

        ConfigurationSection crateItem = yaml.getConfigurationSection("crate-item");
        if (crateItem != null) {
            Material mat = Material.matchMaterial(crateItem.getString("material", "CHEST"));
            if (mat != null) {
                crate.setCrateItemMaterial(mat);
            }
            crate.setCrateItemName(crateItem.getString("name", crate.getCrateItemName()));
            if (crateItem.isList("lore")) {
                crate.setCrateItemLore(crateItem.getStringList("lore"));
            }
            crate.setCrateItemGlowing(crateItem.getBoolean("glowing", true));
            // Custom model data is only set when the key exists, matching save, which writes it
            // only when it is non-null.
            if (crateItem.contains("custom-model-data")) {
                crate.setCustomModelData(crateItem.getInt("custom-model-data"));
            }
        }

        ConfigurationSection hologram = yaml.getConfigurationSection("hologram");
        // When the crate file has its own hologram section, every hologram setting is read from it
        // with the defaults shown. Without the section, only the lines are taken from the main
        // config, and the rest of the crate's hologram settings are left as they were.
        if (hologram != null) {
            crate.setHologramEnabled(hologram.getBoolean("enabled", true));
            crate.setHologramHeight(hologram.getDouble("height", 2.35));
            crate.setHologramLineSpacing(hologram.getDouble("line-spacing", 0.28));
            crate.setHologramScale((float) hologram.getDouble("scale", 0.90D));
            crate.setHologramShadowed(hologram.getBoolean("shadowed", true));
            crate.setHologramSeeThrough(hologram.getBoolean("see-through", false));
            crate.setHologramBackgroundColor(hologram.getString("background-color", "#00000000"));
            crate.setHologramAlignment(hologram.getString("alignment", "CENTER"));
            crate.setHologramBillboard(hologram.getString("billboard", "CENTER"));
            crate.setHologramMaxLineWidth(hologram.getInt("max-line-width", 200));
            if (hologram.isList("lines")) {
                // The list is copied so the rewrites below do not touch the list held by the
                // configuration.
                List<String> lines = new ArrayList<>(hologram.getStringList("lines"));
                if (!lines.isEmpty()) {
                    String first = lines.get(0);
                    // A first line that just shows the crate id becomes the "<crate_name>"
                    // placeholder. Case is ignored, and a few colour prefixes are accepted.
                    // Example: id "vote" with first line "&6&lVOTE" becomes "<crate_name>". A
                    // literal "<crate>" matches only exactly.
                    if (first != null && (first.equalsIgnoreCase(crate.getId())
                            || first.equalsIgnoreCase("&6&l" + crate.getId())
                            || first.equalsIgnoreCase("&e" + crate.getId())
                            || first.equalsIgnoreCase("&a&l" + crate.getId())
                            || first.equals("<crate>"))) {
                        lines.set(0, "<crate_name>");
                    }
                }
                // Recognises an older click hint, where the second line contains "pravý" and the
                // third contains "levý" (both checks lowercase the line), and replaces both lines.
                // The new text is in left-then-right order, with the action placeholders.
                if (lines.size() >= 3
                        && lines.get(1) != null && lines.get(1).toLowerCase(Locale.ROOT).contains("pravý")
                        && lines.get(2) != null && lines.get(2).toLowerCase(Locale.ROOT).contains("levý")) {
                    lines.set(1, "&fLevý klik &8» &e<left_click_action>");
                    lines.set(2, "&fPravý klik &8» &a<right_click_action>");
                }
                crate.setHologramLines(lines);
            }
        } else {
            // No hologram section: the global "hologram.default-lines" are used, and an empty or
            // missing list leaves the crate's own lines unchanged.
            List<String> defaults = plugin.getConfigManager().getConfig().getStringList("hologram.default-lines");
            if (!defaults.isEmpty()) {
                crate.setHologramLines(defaults);
            }
        }

        ConfigurationSection effects = yaml.getConfigurationSection("effects");
        // Each of the place, break and open blocks is optional; within a block, a missing sound or
        // particle keeps the crate's current value.
        if (effects != null) {
            ConfigurationSection place = effects.getConfigurationSection("place");
            if (place != null) {
                crate.setPlaceSound(place.getString("sound", crate.getPlaceSound()));
                crate.setPlaceParticle(place.getString("particle", crate.getPlaceParticle()));
            }
            ConfigurationSection breakFx = effects.getConfigurationSection("break");
            if (breakFx != null) {
                crate.setBreakSound(breakFx.getString("sound", crate.getBreakSound()));
                crate.setBreakParticle(breakFx.getString("particle", crate.getBreakParticle()));
            }
            ConfigurationSection open = effects.getConfigurationSection("open");
            if (open != null) {
                crate.setOpenSound(open.getString("sound", crate.getOpenSound()));
                crate.setOpenParticle(open.getString("particle", crate.getOpenParticle()));
            }
        }

        ConfigurationSection keySection = yaml.getConfigurationSection("physical-key");
        if (keySection != null) {
            Material keyMat = Material.matchMaterial(keySection.getString("material", "TRIPWIRE_HOOK"));
            if (keyMat != null) {
                crate.setKeyMaterial(keyMat);
            }
            crate.setKeyName(keySection.getString("name", crate.getKeyName()));

            // getStringList yields an empty list when "lore" is absent, so a physical-key section
            // without lore clears the key lore to empty.
            List<String> keyLore = new ArrayList<>(keySection.getStringList("lore"));
            // Lines matching isAutoGeneratedKeyLore are dropped, so only the lines the user wrote
            // are kept on the crate.
            keyLore.removeIf(CrateStorage::isAutoGeneratedKeyLore);
            crate.setKeyLore(keyLore);
        }

        List<?> locationList = yaml.getList("locations");
        if (locationList != null) {
            for (Object entry : locationList) {
                // Map entries are the form save writes. They are copied into a throwaway section
                // so that LocationUtil.read can use its section-based reader; keys are stringified
                // with String.valueOf.
                if (entry instanceof Map<?, ?> map) {
                    ConfigurationSection fake = new YamlConfiguration();
                    for (Map.Entry<?, ?> e : map.entrySet()) {
                        fake.set(String.valueOf(e.getKey()), e.getValue());
                    }
                    Location location = LocationUtil.read(fake);
                    if (location != null) {
                        crate.getLocations().add(location);
                    }
                } else if (entry instanceof String raw) {
                    Location location = LocationUtil.deserialize(raw);
                    if (location != null) {
                        crate.getLocations().add(location);
                    }
                }
            }
        }

        ConfigurationSection rewardsSection = yaml.getConfigurationSection("rewards");
        // Keyed form: each child section is one reward, and its key is the fallback id.
        // Non-section children are skipped.
        if (rewardsSection != null) {
            for (String key : rewardsSection.getKeys(false)) {
                ConfigurationSection section = rewardsSection.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                crate.getRewards().add(readReward(section, key));
            }
        } else {
            // List form, which save writes. Entries that are not maps are skipped.
            List<?> rewardList = yaml.getList("rewards");
            if (rewardList != null) {
                int index = 0;
                for (Object entry : rewardList) {
                    if (entry instanceof Map<?, ?> map) {
                        // createSection, unlike set, turns the nested preview map into a section.
                        ConfigurationSection section = new YamlConfiguration().createSection("reward", map);
                        // The fallback id counts only map entries. For example, a list [map,
                        // "text", map] with no ids gives reward_1 and reward_2.
                        String rewardId = section.getString("id", "reward_" + (index + 1));
                        crate.getRewards().add(readReward(section, rewardId));
                        index++;
                    }
                }
            }
        }

        // Must come after the rewards are loaded, because it assigns preview slots to them by id.
        loadPreview(yaml, crate);
        return crate;
    }

    /**
     * Fills the crate's PreviewSettings from the "preview" section. It clears the reward-slot and
     * decoration maps before refilling them, so stale entries are not kept. It then sets up the
     * four buttons with size-based defaults, applies the template border where needed, and pushes
     * the reward-slot mapping onto rewards.
     */
    private void loadPreview(FileConfiguration yaml, Crate crate) {
        PreviewSettings preview = crate.getPreviewSettings();
        ConfigurationSection section = yaml.getConfigurationSection("preview");
        // No preview section: title, template and layout are set to defaults and the border is
        // applied. The size is not set here, so it stays at whatever value the settings object
        // already holds.
        if (section == null) {
            preview.setTitle("&6&l" + crate.getDisplayName());
            preview.setTemplate(PreviewTemplate.SIMPLE_BORDER);
            preview.setLayoutMode(PreviewLayoutMode.AUTO);
            preview.applyTemplateBorder();
            return;
        }
        // The size is read before the button defaults below, because their slots are computed from
        // it.
        preview.setSize(section.getInt("size", 54));
        preview.setTitle(section.getString("title", "&6&l" + crate.getDisplayName()));
        preview.setLayoutMode(PreviewLayoutMode.fromString(section.getString("layout-mode", "AUTO")));
        preview.setTemplate(PreviewTemplate.fromString(section.getString("template", "SIMPLE_BORDER")));
        preview.setOpenSound(section.getString("open-sound", "UI_BUTTON_CLICK"));
        Material decorMat = Material.matchMaterial(section.getString("decoration-material", "GRAY_STAINED_GLASS_PANE"));
        if (decorMat != null) {
            preview.setDecorationMaterial(decorMat);
        }
        preview.setDecorationName(section.getString("decoration-name", " "));

        preview.getRewardSlots().clear();
        ConfigurationSection rewardSlots = section.getConfigurationSection("reward-slots");
        if (rewardSlots != null) {
            for (String key : rewardSlots.getKeys(false)) {
                preview.getRewardSlots().put(key, rewardSlots.getInt(key));
            }
        }

        preview.getDecorations().clear();
        ConfigurationSection decorations = section.getConfigurationSection("decorations");
        if (decorations != null) {
            // Decoration keys are slot numbers. A non-numeric key, or a key whose value is not a
            // section, is skipped.
            for (String key : decorations.getKeys(false)) {
                int slot;
                try {
                    slot = Integer.parseInt(key);
                } catch (NumberFormatException ex) {
                    continue;
                }
                ConfigurationSection dec = decorations.getConfigurationSection(key);
                if (dec == null) {
                    continue;
                }
                PreviewDecoration decoration = new PreviewDecoration();
                Material mat = Material.matchMaterial(dec.getString("material", "GRAY_STAINED_GLASS_PANE"));
                if (mat != null) {
                    decoration.setMaterial(mat);
                }
                decoration.setName(dec.getString("name", " "));
                if (dec.isList("lore")) {
                    decoration.setLore(dec.getStringList("lore"));
                }
                preview.getDecorations().put(slot, decoration);
            }
        }

        // The default close slot is the smaller of 49 and size − 5. For size 54 that is 49; for
        // size 27 it is 22.
        preview.setCloseButton(readButton(section.getConfigurationSection("close-button"),
                new PreviewButton(Math.min(49, preview.getSize() - 5), Material.BARRIER, "&cZavřít")));
        // The default info slot is size − 9, floored at 0. For size 54 that is 45; for size 9 it
        // is 0.
        PreviewButton defaultInfo = new PreviewButton(Math.max(0, preview.getSize() - 9), Material.BOOK, "&eInformace");
        defaultInfo.setLore(List.of("&7Kliknutím pravým tlačítkem", "&7otevřeš tuto bednu."));
        preview.setInfoButton(readButton(section.getConfigurationSection("info-button"), defaultInfo));
        // The next and previous buttons default to slot −1; a configured "slot" key replaces it.
        preview.setNextButton(readButton(section.getConfigurationSection("next-button"),
                new PreviewButton(-1, Material.ARROW, "&aDalší")));
        preview.setPrevButton(readButton(section.getConfigurationSection("prev-button"),
                new PreviewButton(-1, Material.ARROW, "&ePředchozí")));

        // The template border is only applied for a template other than CUSTOM and NONE when no
        // explicit decorations were loaded; any loaded decoration suppresses it.
        if (preview.getTemplate() != PreviewTemplate.CUSTOM
                && preview.getTemplate() != PreviewTemplate.NONE
                && preview.getDecorations().isEmpty()) {
            preview.applyTemplateBorder();
        }

        // The mapping fills only rewards whose own preview slot is still negative, so a slot set
        // on the reward itself wins. Ids that match no reward are ignored.
        for (Map.Entry<String, Integer> entry : preview.getRewardSlots().entrySet()) {
            Reward reward = crate.getReward(entry.getKey());
            if (reward != null && reward.getPreviewSlot() < 0) {
                reward.setPreviewSlot(entry.getValue());
            }
        }
    }

    /**
     * Builds a button from an optional section on top of a copy of the fallback, so the passed
     * default object is never modified. Each missing key, or an unknown material name, keeps the
     * fallback's value.
     */
    private PreviewButton readButton(ConfigurationSection section, PreviewButton fallback) {
        if (section == null) {
            return fallback.copy();
        }
        PreviewButton button = fallback.copy();
        button.setSlot(section.getInt("slot", button.getSlot()));
        Material mat = Material.matchMaterial(section.getString("material", button.getMaterial().name()));
        if (mat != null) {
            button.setMaterial(mat);
        }
        button.setName(section.getString("name", button.getName()));
        if (section.isList("lore")) {
            button.setLore(section.getStringList("lore"));
        }
        return button;
    }

    /**
     * Reads one reward. The id comes from "id", else the caller's fallback, else a timestamp-based
     * id. The item is either a full ItemStack or an item-type plus an amount. The preview fields
     * are read from a nested "preview" block or from flat keys with the same meaning.
     */
    private Reward readReward(ConfigurationSection section, String fallbackId) {
        String id = section.getString("id", fallbackId);
        if (id == null || id.isBlank()) {
            id = fallbackId != null && !fallbackId.isBlank() ? fallbackId : "reward_" + System.currentTimeMillis();
        }
        Reward reward = new Reward(id);
        ItemStack item = section.getItemStack("item");
        if (item != null) {
            reward.setItem(item);
        } else {
            String itemType = section.getString("item-type");
            if (itemType != null) {
                Material material = Material.matchMaterial(itemType);
                if (material != null) {
                    // The amount is clamped to at least 1 and at most the material's max stack
                    // size. For example, DIAMOND with amount 100 gives a stack of 64, and amount 0
                    // gives 1.
                    int amount = Math.max(1, section.getInt("amount", 1));
                    reward.setItem(new ItemStack(material, Math.min(amount, material.getMaxStackSize())));
                }
            }
        }
        reward.setWeight(section.getDouble("weight", 10.0D));
        // "amount" is stored again here unclamped, separately from the item stack built above.
        reward.setAmount(section.getInt("amount", 1));
        reward.setGiveItem(section.getBoolean("give-item", true));
        reward.setCommandOnly(section.getBoolean("command-only", false));
        reward.setPermission(section.getString("permission", ""));
        reward.setPlayerMessage(section.getString("player-message", ""));
        reward.setBroadcastMessage(section.getString("broadcast", ""));
        reward.setEconomyGive(section.getDouble("economy-give", 0.0D));
        reward.setEconomyTake(section.getDouble("economy-take", 0.0D));
        reward.setEconomyMinBalance(section.getDouble("economy-min", 0.0D));
        // The command list is cleared before it is filled, so the Reward ends up holding only this
        // section's commands.
        reward.getCommands().clear();
        reward.getCommands().addAll(section.getStringList("commands"));
        ConfigurationSection preview = section.getConfigurationSection("preview");
        if (preview != null) {
            reward.setPreviewVisible(preview.getBoolean("visible", true));
            reward.setPreviewSlot(preview.getInt("slot", -1));
            reward.setPreviewOrder(preview.getInt("order", 0));
            // When "animation-order" is absent it takes the preview order just read, e.g. order 3
            // gives an animation order of 3.
            reward.setAnimationOrder(preview.getInt("animation-order", reward.getPreviewOrder()));
        } else {
            reward.setPreviewVisible(section.getBoolean("preview-visible", true));
            reward.setPreviewSlot(section.getInt("preview-slot", -1));
            reward.setPreviewOrder(section.getInt("preview-order", 0));
            reward.setAnimationOrder(section.getInt("animation-order", reward.getPreviewOrder()));
        }
        return reward;
    }

    /**
     * Writes the whole crate to "<id>.yml", rebuilding the YAML from scratch, so keys that are not
     * written here do not survive a save. Nothing is written if the folder cannot be created.
     */
    public void save(Crate crate) {
        if (!cratesFolder.exists() && !cratesFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create crates folder.");
            return;
        }
        File file = new File(cratesFolder, crate.getId() + ".yml");
        FileConfiguration yaml = new YamlConfiguration();
        yaml.set("id", crate.getId());
        yaml.set("display-name", crate.getDisplayName());
        yaml.set("lore", crate.getLore());
        yaml.set("icon", crate.getIcon());
        yaml.set("animation", crate.getAnimationType().name());
        yaml.set("preview-enabled", crate.isPreviewEnabled());
        yaml.set("quick-open", crate.isQuickOpen());
        yaml.set("cooldown", crate.getCooldownSeconds());
        yaml.set("permission", crate.getPermission());
        yaml.set("broadcast", crate.getBroadcast());

        yaml.set("block-type", crate.getBlockType().name());
        yaml.set("placeable", crate.isPlaceable());
        yaml.set("breakable", crate.isBreakable());
        yaml.set("drop-item-on-break", crate.isDropItemOnBreak());
        yaml.set("place-permission", crate.getPlacePermission());
        yaml.set("break-permission", crate.getBreakPermission());

        yaml.set("crate-item.material", crate.getCrateItemMaterial().name());
        yaml.set("crate-item.name", crate.getCrateItemName());
        yaml.set("crate-item.lore", crate.getCrateItemLore());
        yaml.set("crate-item.glowing", crate.isCrateItemGlowing());
        if (crate.getCustomModelData() != null) {
            yaml.set("crate-item.custom-model-data", crate.getCustomModelData());
        }

        yaml.set("hologram.enabled", crate.isHologramEnabled());
        yaml.set("hologram.height", crate.getHologramHeight());
        yaml.set("hologram.line-spacing", crate.getHologramLineSpacing());
        yaml.set("hologram.scale", crate.getHologramScale());
        yaml.set("hologram.shadowed", crate.isHologramShadowed());
        yaml.set("hologram.see-through", crate.isHologramSeeThrough());
        yaml.set("hologram.background-color", crate.getHologramBackgroundColor());
        yaml.set("hologram.alignment", crate.getHologramAlignment());
        yaml.set("hologram.billboard", crate.getHologramBillboard());
        yaml.set("hologram.max-line-width", crate.getHologramMaxLineWidth());
        yaml.set("hologram.lines", crate.getHologramLines());

        yaml.set("effects.place.sound", crate.getPlaceSound());
        yaml.set("effects.place.particle", crate.getPlaceParticle());
        yaml.set("effects.break.sound", crate.getBreakSound());
        yaml.set("effects.break.particle", crate.getBreakParticle());
        yaml.set("effects.open.sound", crate.getOpenSound());
        yaml.set("effects.open.particle", crate.getOpenParticle());

        yaml.set("physical-key.material", crate.getKeyMaterial().name());
        yaml.set("physical-key.name", crate.getKeyName());
        yaml.set("physical-key.lore", crate.getKeyLore());

        // Locations are written as block coordinates with their world name; fractional coordinates
        // and rotation are not kept. Locations whose world is null are skipped.
        List<Map<String, Object>> locations = new ArrayList<>();
        for (Location location : crate.getLocations()) {
            if (location.getWorld() == null) {
                continue;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("world", location.getWorld().getName());
            map.put("x", location.getBlockX());
            map.put("y", location.getBlockY());
            map.put("z", location.getBlockZ());
            map.put("crate-id", crate.getId());
            locations.add(map);
        }
        yaml.set("locations", locations);

        // Rewards are always saved in list form, with the preview fields nested under "preview".
        // This matches load's list branch and readReward's nested branch.
        List<Map<String, Object>> rewards = new ArrayList<>();
        for (Reward reward : crate.getRewards()) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", reward.getId());
            map.put("weight", reward.getWeight());
            map.put("amount", reward.getAmount());
            map.put("give-item", reward.isGiveItem());
            map.put("command-only", reward.isCommandOnly());
            map.put("permission", reward.getPermission());
            map.put("player-message", reward.getPlayerMessage());
            map.put("broadcast", reward.getBroadcastMessage());
            map.put("economy-give", reward.getEconomyGive());
            map.put("economy-take", reward.getEconomyTake());
            map.put("economy-min", reward.getEconomyMinBalance());
            // The commands are placed as a new ArrayList rather than the reward's own list object.
            map.put("commands", new ArrayList<>(reward.getCommands()));
            map.put("item", reward.getItem());
            Map<String, Object> previewMap = new LinkedHashMap<>();
            previewMap.put("visible", reward.isPreviewVisible());
            previewMap.put("slot", reward.getPreviewSlot());
            previewMap.put("order", reward.getPreviewOrder());
            previewMap.put("animation-order", reward.getAnimationOrder());
            map.put("preview", previewMap);
            rewards.add(map);
        }
        yaml.set("rewards", rewards);
        writePreview(yaml, crate);

        try {
            // Writing to a ".yml.tmp" file and then doing an atomic move means readers see either
            // the old file or the complete new one.
            File temp = new File(cratesFolder, crate.getId() + ".yml.tmp");
            yaml.save(temp);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            // If writing the temp file or the atomic move throws an IOException, the crate is
            // written straight to its target file. Only a failure of that second write is logged.
            try {
                yaml.save(file);
            } catch (IOException fallback) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save crate " + crate.getId(), fallback);
            }
        }
    }

    /**
     * Writes the preview block, mirroring the keys loadPreview reads. Reward-slot and decoration
     * keys become path segments, so a decoration in slot 10 is stored under
     * "preview.decorations.10".
     */
    private void writePreview(FileConfiguration yaml, Crate crate) {
        PreviewSettings preview = crate.getPreviewSettings();
        yaml.set("preview.size", preview.getSize());
        yaml.set("preview.title", preview.getTitle());
        yaml.set("preview.layout-mode", preview.getLayoutMode().name());
        yaml.set("preview.template", preview.getTemplate().name());
        yaml.set("preview.open-sound", preview.getOpenSound());
        yaml.set("preview.decoration-material", preview.getDecorationMaterial().name());
        yaml.set("preview.decoration-name", preview.getDecorationName());
        yaml.set("preview.reward-slots", null);
        for (Map.Entry<String, Integer> entry : preview.getRewardSlots().entrySet()) {
            yaml.set("preview.reward-slots." + entry.getKey(), entry.getValue());
        }
        yaml.set("preview.decorations", null);
        for (Map.Entry<Integer, PreviewDecoration> entry : preview.getDecorations().entrySet()) {
            String path = "preview.decorations." + entry.getKey();
            PreviewDecoration decoration = entry.getValue();
            yaml.set(path + ".material", decoration.getMaterial().name());
            yaml.set(path + ".name", decoration.getName());
            yaml.set(path + ".lore", decoration.getLore());
        }
        writeButton(yaml, "preview.close-button", preview.getCloseButton());
        writeButton(yaml, "preview.info-button", preview.getInfoButton());
        writeButton(yaml, "preview.next-button", preview.getNextButton());
        writeButton(yaml, "preview.prev-button", preview.getPrevButton());
    }

    /**
     * Every button gets all four keys written, so readButton will find an explicit value for each
     * one on the next load.
     */
    private void writeButton(FileConfiguration yaml, String path, PreviewButton button) {
        yaml.set(path + ".slot", button.getSlot());
        yaml.set(path + ".material", button.getMaterial().name());
        yaml.set(path + ".name", button.getName());
        yaml.set(path + ".lore", button.getLore());
    }

    /**
     * The id is lowercased to build the file name; a file that does not exist is silently ignored,
     * and only a failed delete is logged.
     */
    public void delete(String id) {
        File file = new File(cratesFolder, id.toLowerCase(Locale.ROOT) + ".yml");
        if (file.exists() && !file.delete()) {
            plugin.getLogger().warning("Could not delete crate file: " + file.getName());
        }
    }

    // Recognises key lore lines the plugin adds itself, so they are not stored twice.
    private static boolean isAutoGeneratedKeyLore(String line) {
        if (line == null) {
            return false;
        }
        // Colour codes (& or § followed by 0-9, a-f, k-o or r, in any case) are removed, then the
        // text is trimmed and lowercased. For example, "&7&lPhysical Key " becomes "physical key"
        // and matches.
        String plain = line.replaceAll("(?i)[&§][0-9a-fk-or]", "").trim().toLowerCase(Locale.ROOT);
        // Accented and unaccented spellings are both accepted. Some phrases must match the whole
        // line, while the ones ending in "lukycrates" only need to appear inside it.
        return plain.equals("fyzický klíč") || plain.equals("fyzicky klic")
                || plain.contains("fyzický klíč lukycrates") || plain.contains("fyzicky klic lukycrates")
                || plain.equals("physical key") || plain.startsWith("key type: physical")
                || plain.equals("fyzický klíč lukycrates");
    }
}
