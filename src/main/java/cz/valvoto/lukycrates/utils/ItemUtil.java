/*
 * Builds and changes ItemStacks for menus: named items with optional lore, glowing copies,
 * blank-named fillers, and an emptiness check. Each change follows the same Bukkit pattern: get
 * the meta, change it, then write it back with setItemMeta. Names and lore go through ItemNaming,
 * so they are never italic by default.
 */
package cz.valvoto.lukycrates.utils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemUtil {
    private ItemUtil() {
    }

    /** Vytvoří item s barevným jménem. */
    public static ItemStack named(Material material, Component name) {
        ItemStack stack = new ItemStack(material);
        // getItemMeta returns a copy, so changes only take effect once setItemMeta writes it back.
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            ItemNaming.setColoredName(meta, name);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /** Vytvoří item s barevným jménem a lore. */
    public static ItemStack named(Material material, Component name, List<Component> lore) {
        // The meta is fetched again after named() has stored the name, so the name is kept when
        // the lore is added.
        ItemStack stack = named(material, name);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.lore(ItemNaming.styleLines(lore));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public static void applyGlow(ItemMeta meta) {
        if (meta == null) {
            return;
        }
        try {
            meta.setEnchantmentGlintOverride(Boolean.TRUE);
        } catch (Throwable ignored) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        }
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
    }

    public static void clearRarity(ItemMeta meta) {
        if (meta == null) {
            return;
        }
        try {
            // Any error is ignored and the item keeps its current rarity.
            meta.setRarity(ItemRarity.COMMON);
        } catch (Throwable ignored) {
        }
    }

    public static ItemStack withGlow(ItemStack stack) {
        // Null and air stacks are returned as the same reference, not copied.
        if (stack == null || stack.getType().isAir()) {
            return stack;
        }
        // A copy is changed, so the caller's stack keeps no glint.
        ItemStack clone = stack.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta != null) {
            // Capture name and lore before modifying meta.
            Component name = ItemNaming.readColoredName(meta);
            List<Component> lore = meta.lore();
            applyGlow(meta); // glint + flags
            clearRarity(meta);
            // When the item had no coloured name, it ends up with neither a custom name nor an
            // itemName.
            ItemNaming.clearItemName(meta);
            if (name != null) {
                ItemNaming.setColoredName(meta, name);
            }
            if (lore != null) {
                meta.lore(ItemNaming.styleLines(lore));
            }
            clone.setItemMeta(meta);
        }
        return clone;
    }

    /** Vytvoří filler item s prázdným jménem. */
    public static ItemStack filler(Material material) {
        // A single space gives the item a blank-looking name instead of the material's default
        // name.
        return named(material, TextUtil.parse(" "));
    }

    /** Vytvoří filler item s vlastním jménem. */
    public static ItemStack filler(Material material, String name) {
        // A null or blank name is replaced with a single space.
        return named(material, TextUtil.parse(name == null || name.isBlank() ? " " : name));
    }

    /** Helper pro lore — vytvoří list Component. */
    public static List<Component> lore(Component... lines) {
        List<Component> list = new ArrayList<>();
        // Null entries are kept; named() later turns them into empty lines.
        for (Component line : lines) list.add(line);
        return list;
    }

    public static boolean isEmpty(ItemStack stack) {
        // A stack with an amount of 0 or less also counts as empty.
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }
}
