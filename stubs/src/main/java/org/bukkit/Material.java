// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

import standin.StandInBlockData;

/**
 * The materials LukyCrates and its default files use, plus common blocks and items. A block's kind
 * says what data it has: "B" none, "H" a horizontal facing, "A" any facing, "C" a chest.
 */
public enum Material implements Keyed {
    // air
    AIR("air"), CAVE_AIR("air"), VOID_AIR("air"),
    // plain blocks
    STONE("B"), GRASS_BLOCK("B"), DIRT("B"), COBBLESTONE("B"), OAK_PLANKS("B"), OAK_LOG("B"),
    /**
     * In Bukkit several "B" blocks here carry block states: GLASS_PANE and the stained panes their
     * side connections, TNT unstable, NOTE_BLOCK instrument, note and powered, TARGET power,
     * RESPAWN_ANCHOR charges. This stub gives them the same kind as STONE.
     */
    SAND("B"), GRAVEL("B"), GLASS("B"), GLASS_PANE("B"), OBSIDIAN("B"), CRYING_OBSIDIAN("B"),
    BEDROCK("B"), TNT("B"), BEACON("B"), BOOKSHELF("B"), CRAFTING_TABLE("B"), ENCHANTING_TABLE("B"),
    GLOWSTONE("B"), SEA_LANTERN("B"), AMETHYST_BLOCK("B"), NOTE_BLOCK("B"), TARGET("B"), BARRIER("B"),
    SPONGE("B"), RESPAWN_ANCHOR("B"), LODESTONE("B"), DRAGON_EGG("B"), COAL_ORE("B"), IRON_ORE("B"),
    COPPER_ORE("B"), GOLD_ORE("B"), REDSTONE_ORE("B"), LAPIS_ORE("B"), DIAMOND_ORE("B"), EMERALD_ORE("B"),
    ANCIENT_DEBRIS("B"), COAL_BLOCK("B"), IRON_BLOCK("B"), COPPER_BLOCK("B"), GOLD_BLOCK("B"), REDSTONE_BLOCK("B"),
    LAPIS_BLOCK("B"), DIAMOND_BLOCK("B"), EMERALD_BLOCK("B"), NETHERITE_BLOCK("B"),
    // blocks that are not full-size stacks
    OAK_SIGN("B", 16), OAK_HANGING_SIGN("B", 16), PLAYER_HEAD("B"),
    // blocks facing one of the four horizontal directions
    ENDER_CHEST("H"), FURNACE("H"), BLAST_FURNACE("H"), SMOKER("H"), TRIPWIRE_HOOK("H"), LADDER("H"),
    /**
     * Bukkit's data for several "H" blocks has more states than a facing, such as a repeater's
     * delay, locked and powered, or a campfire's lit, signal_fire and waterlogged, and a Bukkit
     * hopper may also face down; here each has only the kind "H".
     */
    REPEATER("H"), COMPARATOR("H"), BELL("H"), HOPPER("H"), ANVIL("H"), IRON_DOOR("H"),
    CARVED_PUMPKIN("H"), JACK_O_LANTERN("H"), STONECUTTER("H"), LECTERN("H"), END_PORTAL_FRAME("H"), CAMPFIRE("H"),
    // blocks facing any of the six directions
    BARREL("A"), DISPENSER("A"), DROPPER("A"), OBSERVER("A"), PISTON("A"), COMMAND_BLOCK("A"), END_ROD("A"),
    SHULKER_BOX("A", 1),
    // chests
    CHEST("C"), TRAPPED_CHEST("C"),
    // coloured blocks
    WHITE_STAINED_GLASS_PANE("B"), ORANGE_STAINED_GLASS_PANE("B"), MAGENTA_STAINED_GLASS_PANE("B"), LIGHT_BLUE_STAINED_GLASS_PANE("B"),
    YELLOW_STAINED_GLASS_PANE("B"), LIME_STAINED_GLASS_PANE("B"), PINK_STAINED_GLASS_PANE("B"), GRAY_STAINED_GLASS_PANE("B"),
    LIGHT_GRAY_STAINED_GLASS_PANE("B"), CYAN_STAINED_GLASS_PANE("B"), PURPLE_STAINED_GLASS_PANE("B"), BLUE_STAINED_GLASS_PANE("B"),
    BROWN_STAINED_GLASS_PANE("B"), GREEN_STAINED_GLASS_PANE("B"), RED_STAINED_GLASS_PANE("B"), BLACK_STAINED_GLASS_PANE("B"),
    WHITE_STAINED_GLASS("B"), ORANGE_STAINED_GLASS("B"), MAGENTA_STAINED_GLASS("B"), LIGHT_BLUE_STAINED_GLASS("B"),
    YELLOW_STAINED_GLASS("B"), LIME_STAINED_GLASS("B"), PINK_STAINED_GLASS("B"), GRAY_STAINED_GLASS("B"),
    LIGHT_GRAY_STAINED_GLASS("B"), CYAN_STAINED_GLASS("B"), PURPLE_STAINED_GLASS("B"), BLUE_STAINED_GLASS("B"),
    BROWN_STAINED_GLASS("B"), GREEN_STAINED_GLASS("B"), RED_STAINED_GLASS("B"), BLACK_STAINED_GLASS("B"),
    WHITE_CONCRETE("B"), ORANGE_CONCRETE("B"), MAGENTA_CONCRETE("B"), LIGHT_BLUE_CONCRETE("B"),
    YELLOW_CONCRETE("B"), LIME_CONCRETE("B"), PINK_CONCRETE("B"), GRAY_CONCRETE("B"),
    LIGHT_GRAY_CONCRETE("B"), CYAN_CONCRETE("B"), PURPLE_CONCRETE("B"), BLUE_CONCRETE("B"),
    BROWN_CONCRETE("B"), GREEN_CONCRETE("B"), RED_CONCRETE("B"), BLACK_CONCRETE("B"),
    WHITE_WOOL("B"), ORANGE_WOOL("B"), MAGENTA_WOOL("B"), LIGHT_BLUE_WOOL("B"),
    YELLOW_WOOL("B"), LIME_WOOL("B"), PINK_WOOL("B"), GRAY_WOOL("B"),
    LIGHT_GRAY_WOOL("B"), CYAN_WOOL("B"), PURPLE_WOOL("B"), BLUE_WOOL("B"),
    BROWN_WOOL("B"), GREEN_WOOL("B"), RED_WOOL("B"), BLACK_WOOL("B"),
    WHITE_SHULKER_BOX("A", 1), ORANGE_SHULKER_BOX("A", 1), MAGENTA_SHULKER_BOX("A", 1), LIGHT_BLUE_SHULKER_BOX("A", 1),
    YELLOW_SHULKER_BOX("A", 1), LIME_SHULKER_BOX("A", 1), PINK_SHULKER_BOX("A", 1), GRAY_SHULKER_BOX("A", 1),
    LIGHT_GRAY_SHULKER_BOX("A", 1), CYAN_SHULKER_BOX("A", 1), PURPLE_SHULKER_BOX("A", 1), BLUE_SHULKER_BOX("A", 1),
    BROWN_SHULKER_BOX("A", 1), GREEN_SHULKER_BOX("A", 1), RED_SHULKER_BOX("A", 1), BLACK_SHULKER_BOX("A", 1),
    // dyes
    WHITE_DYE, ORANGE_DYE, MAGENTA_DYE, LIGHT_BLUE_DYE, YELLOW_DYE, LIME_DYE,
    PINK_DYE, GRAY_DYE, LIGHT_GRAY_DYE, CYAN_DYE, PURPLE_DYE, BLUE_DYE,
    BROWN_DYE, GREEN_DYE, RED_DYE, BLACK_DYE,
    // items
    ARROW, BOOK, CLOCK, COMPASS, COOKED_BEEF, BREAD, APPLE, GOLDEN_APPLE,
    ENCHANTED_GOLDEN_APPLE, DIAMOND, EMERALD, ENDER_EYE, FEATHER, FIREWORK_ROCKET, FIREWORK_STAR, GLOWSTONE_DUST,
    GOLD_INGOT, GOLD_NUGGET, IRON_INGOT, IRON_NUGGET, COPPER_INGOT, NETHERITE_INGOT, NETHERITE_SCRAP, COAL,
    CHARCOAL, LAPIS_LAZULI, REDSTONE, QUARTZ, AMETHYST_SHARD, GUNPOWDER, INK_SAC, ITEM_FRAME,
    MAP, NAME_TAG, NETHER_STAR, PAINTING, PAPER, SLIME_BALL, STICK, STRING,
    BONE, BLAZE_ROD, BLAZE_POWDER, EXPERIENCE_BOTTLE, HEART_OF_THE_SEA, ECHO_SHARD, TRIAL_KEY, OMINOUS_TRIAL_KEY,
    ENDER_PEARL(16), ARMOR_STAND(16), SNOWBALL(16), EGG(16), BUCKET(16), WRITTEN_BOOK(16),
    WRITABLE_BOOK(1), ENCHANTED_BOOK(1), KNOWLEDGE_BOOK(1), CHEST_MINECART(1), MINECART(1), TOTEM_OF_UNDYING(1),
    ELYTRA(1), TRIDENT(1), BOW(1), SPYGLASS(1), WATER_BUCKET(1), IRON_SWORD(1),
    DIAMOND_SWORD(1), DIAMOND_PICKAXE(1), DIAMOND_AXE(1), DIAMOND_SHOVEL(1), DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1),
    DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1), NETHERITE_SWORD(1), NETHERITE_PICKAXE(1), NETHERITE_AXE(1), NETHERITE_HELMET(1),
    NETHERITE_CHESTPLATE(1);

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final String kind;
    private final int maxStackSize;
    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    Material() {
        this(null, 64);
    }

    Material(int maxStackSize) {
        this(null, maxStackSize);
    }

    Material(String kind) {
        this(kind, 64);
    }

    Material(String kind, int maxStackSize) {
        this.kind = kind;
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return "air".equals(kind);
    }

    public boolean isBlock() {
        return kind != null;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Fresh block data with the game's defaults (facing north, single chest). */
    public BlockData createBlockData() {
        if (!isBlock()) {
            throw new IllegalArgumentException("Not a block: " + this);
        }
        return StandInBlockData.create(this, kind);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /** By name or "minecraft:" key, ignoring case; spaces become underscores. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        String filtered = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
