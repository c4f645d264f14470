/*
 * Sets and reads item names on ItemMeta, using the customName and itemName methods when the
 * running API has them and displayName when it does not. The methods are looked up once by
 * reflection when the class loads and kept in static fields, where null means unavailable.
 * setColoredName clears itemName first, so the only name left on the item is the coloured custom
 * name. The style helpers turn off the client's default italics, and debugName logs a name's state
 * before and after it is set.
 */
package cz.valvoto.lukycrates.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.inventory.meta.ItemMeta;

/** Utility pro praci se jmény itemů; customName/itemName se hledají reflexí, pokud je API nabízí. */
public final class ItemNaming {

    /**
     * Each setter and getter may be null on its own; if a setter is found but its getter lookup
     * throws, the setter stays set and the getter stays null.
     */
    private static final Method CUSTOM_NAME_SET;
    private static final Method CUSTOM_NAME_GET;
    private static final Method ITEM_NAME_SET;
    private static final Method ITEM_NAME_GET;

    static {
        Method customSet = null;
        Method customGet = null;
        Method itemSet = null;
        Method itemGet = null;
        // The two pairs are looked up in separate try blocks, so a missing customName does not
        // stop itemName from being found.
        try {
            customSet = ItemMeta.class.getMethod("customName", Component.class);
            customGet = ItemMeta.class.getMethod("customName");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            itemSet = ItemMeta.class.getMethod("itemName", Component.class);
            itemGet = ItemMeta.class.getMethod("itemName");
        } catch (NoSuchMethodException ignored) {
        }
        CUSTOM_NAME_SET = customSet;
        CUSTOM_NAME_GET = customGet;
        ITEM_NAME_SET = itemSet;
        ITEM_NAME_GET = itemGet;
    }

    private ItemNaming() {
    }

    /** Disable Minecraft's default italic styling for unstyled item names/lore. */
    public static Component style(Component component) {
        if (component == null) {
            // Never returns null; null input becomes an empty component.
            return Component.empty();
        }
        // Italic is set explicitly to FALSE rather than left unset, which overrides the italic the
        // client applies by default; child components without their own italic setting inherit
        // FALSE.
        return component.decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public static List<Component> styleLines(List<Component> lines) {
        if (lines == null) {
            // Null stays null rather than becoming an empty list.
            return null;
        }
        // The result is a new list and the input is not changed; null entries become empty,
        // non-italic lines.
        List<Component> out = new ArrayList<>(lines.size());
        for (Component line : lines) {
            out.add(style(line == null ? Component.empty() : line));
        }
        return out;
    }

    /** Nastaví barevné jméno itemu. */
    public static void setColoredName(ItemMeta meta, Component name) {
        if (meta == null) {
            return;
        }
        Component styled = style(name);
        // itemName is cleared first, so the name shown comes only from the custom name or display
        // name set below.
        clearItemName(meta);
        if (CUSTOM_NAME_SET != null) {
            try {
                CUSTOM_NAME_SET.invoke(meta, styled);
                // On success the method returns here; a reflective failure falls through to
                // displayName.
                return;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // fallback
        meta.displayName(styled);
    }

    public static void clearItemName(ItemMeta meta) {
        if (meta == null || ITEM_NAME_SET == null) {
            return;
        }
        try {
            // The argument is wrapped in an array so invoke receives one null argument; a bare
            // null would be read as no arguments at all and the call would fail.
            ITEM_NAME_SET.invoke(meta, new Object[]{null});
        } catch (ReflectiveOperationException ignored) {
        }
    }

    public static Component readColoredName(ItemMeta meta) {
        if (meta == null) {
            return null;
        }
        if (CUSTOM_NAME_GET != null) {
            try {
                Object value = CUSTOM_NAME_GET.invoke(meta);
                // A result that is not a Component falls through to displayName().
                if (value instanceof Component component) {
                    return component;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return meta.displayName();
    }

    public static Component readItemName(ItemMeta meta) {
        if (meta == null || ITEM_NAME_GET == null) {
            return null;
        }
        try {
            Object value = ITEM_NAME_GET.invoke(meta);
            // Returns null when the method is missing, fails, or returns something other than a
            // Component.
            return value instanceof Component component ? component : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Writes four info lines tagged [KeyDebug], and two more when afterSet carries a non-null
     * meta.
     */
    public static void debugName(Logger logger, String tag, String raw, Component parsed, ItemMeta beforeSet, ItemStackRef afterSet) {
        if (logger == null) {
            return;
        }
        Component before = beforeSet == null ? null : readColoredName(beforeSet);
        Component itemName = beforeSet == null ? null : readItemName(beforeSet);
        logger.info("[KeyDebug] " + tag + " raw=" + raw);
        logger.info("[KeyDebug] " + tag + " parsed=" + TextUtil.toAmpersand(parsed) + " parser=" + TextUtil.parserType(raw));
        logger.info("[KeyDebug] " + tag + " before-set customName/displayName=" + TextUtil.toAmpersand(before));
        logger.info("[KeyDebug] " + tag + " before-set itemName=" + TextUtil.toAmpersand(itemName));
        if (afterSet != null && afterSet.meta != null) {
            logger.info("[KeyDebug] " + tag + " after-set customName/displayName=" + TextUtil.toAmpersand(readColoredName(afterSet.meta)));
            logger.info("[KeyDebug] " + tag + " after-set itemName=" + TextUtil.toAmpersand(readItemName(afterSet.meta)));
        }
    }

    /**
     * Holds the meta read after the name was set; a null meta skips the after-set lines.
     */
    public static final class ItemStackRef {
        public final ItemMeta meta;

        public ItemStackRef(ItemMeta meta) {
            this.meta = meta;
        }
    }
}
