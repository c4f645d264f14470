/*
 * Holds every setting of one crate, including display text, key item, placeable crate item, block
 * behaviour, hologram styling, effect names and preview settings, together with its rewards and
 * the block locations where it stands. The constructor gives each field a default, and most
 * setters normalise input: null or blank becomes a default, lists are copied, numbers are clamped
 * and the icon is cloned. addLocation stores locations snapped to whole blocks and keeps each
 * block at most once, comparing by world and block coordinates only. copySettingsTo pushes each
 * field through the target's setters so the same normalisation applies there.
 */
package cz.valvoto.lukycrates.crates;

import cz.valvoto.lukycrates.preview.PreviewSettings;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class Crate {

    /**
     * Lower-cased in the constructor and never changed, so crates created as "Gold" and "gold" get
     * the same id.
     */
    private final String id;
    private String displayName;
    private List<String> lore;
    private ItemStack icon;

    /**
     * Handed out live by getRewards, so callers add and remove rewards on this plain list
     * directly.
     */
    private final List<Reward> rewards;
    /**
     * Copy-on-write, so iterating over it, as isAt does, works on a snapshot and does not fail if
     * a location is added or removed meanwhile.
     */
    private final List<Location> locations;

    private AnimationType animationType;
    private boolean previewEnabled;

    private Material keyMaterial;
    private String keyName;
    private List<String> keyLore;
    private boolean quickOpen;
    /**
     * Kept at zero or above by its setter.
     */
    private long cooldownSeconds;

    private String permission;
    private String broadcast;

    private Material blockType;
    private boolean placeable;
    private boolean breakable;
    private boolean dropItemOnBreak;
    private String placePermission;
    private String breakPermission;

    private Material crateItemMaterial;
    private String crateItemName;
    private List<String> crateItemLore;
    private boolean crateItemGlowing;
    /**
     * Null is allowed and kept; no default is substituted, unlike most other fields.
     */
    private Integer customModelData;

    /* ----- Hologram (per-crate) ----- */
    private boolean hologramEnabled;
    private double hologramHeight;
    private double hologramLineSpacing;
    private float hologramScale;
    private boolean hologramShadowed;
    private boolean hologramSeeThrough;
    private String hologramBackgroundColor; // např. "#00000000"
    private String hologramAlignment;
    private String hologramBillboard;
    private int hologramMaxLineWidth;
    private List<String> hologramLines;

    /* ----- Sound/Particle effects ----- */
    private String placeSound;
    private String placeParticle;
    private String breakSound;
    private String breakParticle;
    private String openSound;
    private String openParticle;

    /* ----- Preview settings (per-crate) ----- */
    private final PreviewSettings previewSettings;

    public Crate(String id) {
        // Only the field is lower-cased; the texts below use the id as given. new Crate("Gold")
        // gets id "gold", display name "&eGold" and key name "&eGold Key", while the preview title
        // uses the lower-cased "&6&lgold".
        this.id = id.toLowerCase();
        this.displayName = "&e" + id;
        this.lore = new ArrayList<>();
        this.icon = new ItemStack(Material.CHEST);
        this.rewards = new ArrayList<>();
        this.locations = new CopyOnWriteArrayList<>();
        this.animationType = AnimationType.ROULETTE;
        this.previewEnabled = true;

        this.keyMaterial = Material.TRIPWIRE_HOOK;
        this.keyName = "&e" + id + " Key";
        this.keyLore = new ArrayList<>();
        this.quickOpen = true;
        this.cooldownSeconds = 0;

        this.permission = "";
        this.broadcast = "";

        this.blockType = Material.CHEST;
        this.placeable = true;
        this.breakable = true;
        this.dropItemOnBreak = true;
        this.placePermission = "";
        this.breakPermission = "";

        this.crateItemMaterial = Material.CHEST;
        // Stores the literal "<crate>" text, whereas setCrateItemName falls back to "&6&l" plus
        // the id when given null.
        this.crateItemName = "&6&l<crate>";
        this.crateItemLore = new ArrayList<>(List.of("&7Polož tuto bednu na zem."));
        this.crateItemGlowing = true;
        this.customModelData = null;

        this.hologramEnabled = true;
        this.hologramHeight = 2.35;
        this.hologramLineSpacing = 0.28;
        this.hologramScale = 0.9f;
        this.hologramShadowed = true;
        this.hologramSeeThrough = false;
        this.hologramBackgroundColor = "#00000000";
        this.hologramAlignment = "CENTER";
        this.hologramBillboard = "CENTER";
        this.hologramMaxLineWidth = 200;
        this.hologramLines = new ArrayList<>(List.of(
                "<crate_name>",
                "&fLevý klik &8» &e<left_click_action>",
                "&fPravý klik &8» &a<right_click_action>"
        ));

        this.placeSound = "BLOCK_CHEST_OPEN";
        this.placeParticle = "HAPPY_VILLAGER";
        this.breakSound = "BLOCK_CHEST_CLOSE";
        this.breakParticle = "SMOKE";
        this.openSound = "ENTITY_PLAYER_LEVELUP";
        this.openParticle = "TOTEM_OF_UNDYING";

        // The title is set before the template border is applied, both on this crate's own final
        // instance, which copySettingsTo later fills rather than replaces.
        this.previewSettings = new PreviewSettings();
        this.previewSettings.setTitle("&6&l" + this.id);
        this.previewSettings.applyTemplateBorder();
    }

    public PreviewSettings getPreviewSettings() { return previewSettings; }

    public String getId() { return id; }

    public String getDisplayName() {
        // Falls back to the id when the stored name is null or blank, so readers never get an
        // empty name.
        return displayName == null || displayName.isBlank() ? id : displayName;
    }

    public Component displayNameComponent() {
        return TextUtil.parse(getDisplayName());
    }

    public void setDisplayName(String displayName) {
        // Null or blank input stores the id itself rather than an empty text.
        this.displayName = displayName == null || displayName.isBlank() ? id : displayName;
    }

    public List<String> getLore() { return lore; }
    /**
     * Stores a copy, so later changes to the caller's list do not reach this crate; the getter
     * returns the stored list itself, not a copy.
     */
    public void setLore(List<String> lore) { this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore); }

    public ItemStack getIcon() {
        // Returns a clone so callers can change the item without touching the stored icon.
        return icon == null ? new ItemStack(Material.CHEST) : icon.clone();
    }

    public void setIcon(ItemStack icon) {
        this.icon = icon == null ? new ItemStack(Material.CHEST) : icon.clone();
        // The amount is forced to one after cloning, so an icon taken from a stack of 16 is stored
        // as a single item.
        this.icon.setAmount(1);
    }

    public List<Reward> getRewards() { return rewards; }
    public List<Location> getLocations() { return locations; }

    public AnimationType getAnimationType() { return animationType; }
    public void setAnimationType(AnimationType animationType) {
        // Null falls back to ROULETTE, the same value the constructor uses.
        this.animationType = animationType == null ? AnimationType.ROULETTE : animationType;
    }

    public boolean isPreviewEnabled() { return previewEnabled; }
    public void setPreviewEnabled(boolean previewEnabled) { this.previewEnabled = previewEnabled; }

    public Material getKeyMaterial() { return keyMaterial; }
    public void setKeyMaterial(Material keyMaterial) {
        this.keyMaterial = keyMaterial == null ? Material.TRIPWIRE_HOOK : keyMaterial;
    }

    public String getKeyName() { return keyName; }
    public void setKeyName(String keyName) { this.keyName = keyName == null ? "" : keyName; }

    public List<String> getKeyLore() { return keyLore; }
    public void setKeyLore(List<String> keyLore) { this.keyLore = keyLore == null ? new ArrayList<>() : new ArrayList<>(keyLore); }

    public boolean isQuickOpen() { return quickOpen; }
    public void setQuickOpen(boolean quickOpen) { this.quickOpen = quickOpen; }

    public long getCooldownSeconds() { return cooldownSeconds; }
    /**
     * Negative values become 0, so -5 is stored as 0.
     */
    public void setCooldownSeconds(long cooldownSeconds) { this.cooldownSeconds = Math.max(0, cooldownSeconds); }

    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission == null ? "" : permission; }

    public String getBroadcast() { return broadcast; }
    public void setBroadcast(String broadcast) { this.broadcast = broadcast == null ? "" : broadcast; }

    public Material getBlockType() { return blockType; }
    public void setBlockType(Material blockType) { this.blockType = blockType == null ? Material.CHEST : blockType; }

    public boolean isPlaceable() { return placeable; }
    public void setPlaceable(boolean placeable) { this.placeable = placeable; }

    public boolean isBreakable() { return breakable; }
    public void setBreakable(boolean breakable) { this.breakable = breakable; }

    public boolean isDropItemOnBreak() { return dropItemOnBreak; }
    public void setDropItemOnBreak(boolean dropItemOnBreak) { this.dropItemOnBreak = dropItemOnBreak; }

    public String getPlacePermission() { return placePermission; }
    public void setPlacePermission(String placePermission) {
        this.placePermission = placePermission == null ? "" : placePermission;
    }

    public String getBreakPermission() { return breakPermission; }
    public void setBreakPermission(String breakPermission) {
        this.breakPermission = breakPermission == null ? "" : breakPermission;
    }

    public Material getCrateItemMaterial() { return crateItemMaterial; }
    public void setCrateItemMaterial(Material crateItemMaterial) {
        this.crateItemMaterial = crateItemMaterial == null ? Material.CHEST : crateItemMaterial;
    }

    public String getCrateItemName() { return crateItemName; }
    public void setCrateItemName(String crateItemName) {
        // Null falls back to "&6&l" plus this crate's lower-cased id, while an empty string is
        // kept as it is.
        this.crateItemName = crateItemName == null ? "&6&l" + id : crateItemName;
    }

    public List<String> getCrateItemLore() { return crateItemLore; }
    public void setCrateItemLore(List<String> crateItemLore) {
        this.crateItemLore = crateItemLore == null ? new ArrayList<>() : new ArrayList<>(crateItemLore);
    }

    public boolean isCrateItemGlowing() { return crateItemGlowing; }
    public void setCrateItemGlowing(boolean crateItemGlowing) { this.crateItemGlowing = crateItemGlowing; }

    public Integer getCustomModelData() { return customModelData; }
    public void setCustomModelData(Integer customModelData) { this.customModelData = customModelData; }

    public boolean isHologramEnabled() { return hologramEnabled; }
    public void setHologramEnabled(boolean hologramEnabled) { this.hologramEnabled = hologramEnabled; }

    public double getHologramHeight() { return hologramHeight; }
    public void setHologramHeight(double hologramHeight) { this.hologramHeight = hologramHeight; }

    public double getHologramLineSpacing() { return hologramLineSpacing; }
    public void setHologramLineSpacing(double hologramLineSpacing) {
        // Floor of 0.05 with no upper bound: 0 becomes 0.05 and 1.5 stays 1.5.
        this.hologramLineSpacing = Math.max(0.05, hologramLineSpacing);
    }

    public float getHologramScale() { return hologramScale; }
    public void setHologramScale(float hologramScale) {
        // Clamped to 0.1–3.0, so 5 becomes 3.0 and 0 becomes 0.1.
        this.hologramScale = Math.max(0.1f, Math.min(3.0f, hologramScale));
    }

    public boolean isHologramShadowed() { return hologramShadowed; }
    public void setHologramShadowed(boolean hologramShadowed) { this.hologramShadowed = hologramShadowed; }

    public boolean isHologramSeeThrough() { return hologramSeeThrough; }
    public void setHologramSeeThrough(boolean hologramSeeThrough) { this.hologramSeeThrough = hologramSeeThrough; }

    public String getHologramBackgroundColor() { return hologramBackgroundColor; }
    public void setHologramBackgroundColor(String hologramBackgroundColor) {
        this.hologramBackgroundColor = hologramBackgroundColor == null || hologramBackgroundColor.isBlank() ? "#00000000" : hologramBackgroundColor;
    }

    public String getHologramAlignment() { return hologramAlignment; }
    public void setHologramAlignment(String hologramAlignment) {
        this.hologramAlignment = hologramAlignment == null || hologramAlignment.isBlank() ? "CENTER" : hologramAlignment;
    }

    public String getHologramBillboard() { return hologramBillboard; }
    public void setHologramBillboard(String hologramBillboard) {
        this.hologramBillboard = hologramBillboard == null || hologramBillboard.isBlank() ? "CENTER" : hologramBillboard;
    }

    public int getHologramMaxLineWidth() { return hologramMaxLineWidth; }
    public void setHologramMaxLineWidth(int hologramMaxLineWidth) {
        // Clamped to 40–400, so 10 becomes 40 and 500 becomes 400.
        this.hologramMaxLineWidth = Math.max(40, Math.min(400, hologramMaxLineWidth));
    }

    public List<String> getHologramLines() { return hologramLines; }
    public void setHologramLines(List<String> hologramLines) {
        this.hologramLines = hologramLines == null ? new ArrayList<>() : new ArrayList<>(hologramLines);
    }

    /**
     * Repeats the hologram values set in the constructor; keep both places in step when a default
     * changes. Settings outside the hologram are left alone.
     */
    public void resetHologramDefaults() {
        this.hologramEnabled = true;
        this.hologramHeight = 2.35;
        this.hologramLineSpacing = 0.28;
        this.hologramScale = 0.9f;
        this.hologramShadowed = true;
        this.hologramSeeThrough = false;
        this.hologramBackgroundColor = "#00000000";
        this.hologramAlignment = "CENTER";
        this.hologramBillboard = "CENTER";
        this.hologramMaxLineWidth = 200;
        this.hologramLines = new ArrayList<>(List.of(
                "<crate_name>",
                "&fLevý klik &8» &e<left_click_action>",
                "&fPravý klik &8» &a<right_click_action>"
        ));
    }

    public String getPlaceSound() { return placeSound; }
    public void setPlaceSound(String placeSound) { this.placeSound = placeSound == null ? "" : placeSound; }

    public String getPlaceParticle() { return placeParticle; }
    public void setPlaceParticle(String placeParticle) { this.placeParticle = placeParticle == null ? "" : placeParticle; }

    public String getBreakSound() { return breakSound; }
    public void setBreakSound(String breakSound) { this.breakSound = breakSound == null ? "" : breakSound; }

    public String getBreakParticle() { return breakParticle; }
    public void setBreakParticle(String breakParticle) { this.breakParticle = breakParticle == null ? "" : breakParticle; }

    public String getOpenSound() { return openSound; }
    public void setOpenSound(String openSound) { this.openSound = openSound == null ? "" : openSound; }

    public String getOpenParticle() { return openParticle; }
    public void setOpenParticle(String openParticle) { this.openParticle = openParticle == null ? "" : openParticle; }

    /**
     * Case-insensitive linear search returning the first reward whose id matches; a null id or no
     * match returns null.
     */
    public Reward getReward(String rewardId) {
        if (rewardId == null) {
            return null;
        }
        for (Reward reward : rewards) {
            if (reward.getId().equalsIgnoreCase(rewardId)) {
                return reward;
            }
        }
        return null;
    }

    public void addLocation(Location location) {
        // The world is checked first because snapping to a block needs a world; locations without
        // one are ignored without any signal.
        if (location == null || location.getWorld() == null) {
            return;
        }
        // Snaps to the block's own location, dropping fractional coordinates, yaw and pitch.
        Location blockLoc = location.getBlock().getLocation();
        // Removing any entry for the same block first keeps one entry per block; adding a block
        // again moves it to the end of the list.
        removeLocation(blockLoc);
        locations.add(blockLoc);
    }

    public boolean removeLocation(Location location) {
        // Removes every stored entry in the same block and returns true if at least one was
        // removed; a null argument removes nothing, since sameBlock rejects nulls.
        return locations.removeIf(existing -> sameBlock(existing, location));
    }

    public boolean isAt(Location location) {
        if (location == null) {
            return false;
        }
        for (Location existing : locations) {
            if (sameBlock(existing, location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares worlds and integer block coordinates only. (10.7, 64.2, -3.1) and (10.0, 64.9,
     * -3.9) both land in block 10, 64, -4, because negative coordinates round down.
     */
    private boolean sameBlock(Location a, Location b) {
        return a != null && b != null
                && a.getWorld() != null && b.getWorld() != null
                && a.getWorld().equals(b.getWorld())
                && a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }

    public double totalWeight() {
        // Plain sum of all reward weights, so weights 50, 30 and 20 give 100; with no rewards the
        // result is 0.
        double total = 0;
        for (Reward reward : rewards) {
            total += reward.getWeight();
        }
        return total;
    }

    public List<Reward> immutableRewards() {
        // A read-only view, not a copy: it shows later changes made through getRewards, and
        // attempts to modify it throw UnsupportedOperationException.
        return Collections.unmodifiableList(rewards);
    }

    /**
     * Copies every setting except the id. Each value passes through the target's setter, so the
     * target's null handling and clamps apply and its lists and icon become separate copies.
     */
    public void copySettingsTo(Crate target) {
        target.setDisplayName(this.displayName);
        target.setLore(this.lore);
        target.setIcon(this.icon);
        target.getRewards().clear();
        // The rewards themselves are shared by reference, so both crates then hold the same Reward
        // objects in separate lists.
        target.getRewards().addAll(this.rewards);
        target.getLocations().clear();
        // Likewise the target receives the same Location objects, so it ends up placed on the same
        // blocks as this crate.
        target.getLocations().addAll(this.locations);
        target.setAnimationType(this.animationType);
        target.setPreviewEnabled(this.previewEnabled);
        target.setKeyMaterial(this.keyMaterial);
        target.setKeyName(this.keyName);
        target.setKeyLore(this.keyLore);
        target.setQuickOpen(this.quickOpen);
        target.setCooldownSeconds(this.cooldownSeconds);
        target.setPermission(this.permission);
        target.setBroadcast(this.broadcast);
        target.setBlockType(this.blockType);
        target.setPlaceable(this.placeable);
        target.setBreakable(this.breakable);
        target.setDropItemOnBreak(this.dropItemOnBreak);
        target.setPlacePermission(this.placePermission);
        target.setBreakPermission(this.breakPermission);
        target.setCrateItemMaterial(this.crateItemMaterial);
        target.setCrateItemName(this.crateItemName);
        target.setCrateItemLore(this.crateItemLore);
        target.setCrateItemGlowing(this.crateItemGlowing);
        target.setCustomModelData(this.customModelData);
        target.setHologramEnabled(this.hologramEnabled);
        target.setHologramHeight(this.hologramHeight);
        target.setHologramLineSpacing(this.hologramLineSpacing);
        target.setHologramScale(this.hologramScale);
        target.setHologramShadowed(this.hologramShadowed);
        target.setHologramSeeThrough(this.hologramSeeThrough);
        target.setHologramBackgroundColor(this.hologramBackgroundColor);
        target.setHologramAlignment(this.hologramAlignment);
        target.setHologramBillboard(this.hologramBillboard);
        target.setHologramMaxLineWidth(this.hologramMaxLineWidth);
        target.setHologramLines(this.hologramLines);
        target.setPlaceSound(this.placeSound);
        target.setPlaceParticle(this.placeParticle);
        target.setBreakSound(this.breakSound);
        target.setBreakParticle(this.breakParticle);
        target.setOpenSound(this.openSound);
        target.setOpenParticle(this.openParticle);
        // Preview settings are handed to PreviewSettings.copyTo, which fills the target's existing
        // instance.
        this.previewSettings.copyTo(target.getPreviewSettings());
    }

}
