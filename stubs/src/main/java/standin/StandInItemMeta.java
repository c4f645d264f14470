// Stand-in for the Paper server: item meta.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemRarity;
import org.bukkit.inventory.meta.ItemMeta;

/** Name, lore, custom model data, enchantments, flags, glint, rarity and persistent data. */
public final class StandInItemMeta implements ItemMeta {
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glint;
    private ItemRarity rarity;
    private StandInPdc pdc = new StandInPdc();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // ignoreLevelRestriction is ignored and any level is stored; Paper stores a level outside
        // the enchantment's start-to-max range only when that flag is true, and otherwise returns
        // false without changing the meta.
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return Set.copyOf(flags);
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glint != null;
    }

    @Override
    public Boolean getEnchantmentGlintOverride() {
        if (glint == null) {
            throw new IllegalStateException("We don't have enchantment_glint_override! Check hasEnchantmentGlintOverride first!");
        }
        return glint;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public ItemRarity getRarity() {
        if (rarity == null) {
            throw new IllegalStateException("We don't have rarity! Check hasRarity first!");
        }
        return rarity;
    }

    @Override
    public void setRarity(ItemRarity rarity) {
        this.rarity = rarity;
    }

    @Override
    public StandInPdc getPersistentDataContainer() {
        return pdc;
    }

    /** True when it carries nothing, so a stack with it equals one without meta. */
    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && enchants.isEmpty()
                && flags.isEmpty() && glint == null && rarity == null && pdc.isEmpty();
    }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            copy.pdc = pdc.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(compact(displayName), compact(m.displayName))
                && Objects.equals(compactAll(lore), compactAll(m.lore)) && Objects.equals(customModelData, m.customModelData)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && Objects.equals(glint, m.glint)
                && rarity == m.rarity && pdc.equals(m.pdc);
    }

    @Override
    public int hashCode() {
        return Objects.hash(compact(displayName), compactAll(lore), customModelData, enchants, flags, glint, rarity, pdc);
    }

    private static Component compact(Component component) {
        return component == null ? null : component.compact();
    }

    private static List<Component> compactAll(List<Component> components) {
        return components == null ? null : components.stream().map(Component::compact).toList();
    }

    /** Components as MiniMessage strings, persistent data as a map. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", MINI.serialize(displayName));
        }
        if (lore != null) {
            map.put("lore", lore.stream().map(MINI::serialize).toList());
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().toString(), level));
            map.put("enchants", levels);
        }
        if (!flags.isEmpty()) {
            map.put("flags", flags.stream().map(Enum::name).toList());
        }
        if (glint != null) {
            map.put("enchantment-glint-override", glint);
        }
        if (rarity != null) {
            map.put("rarity", rarity.name());
        }
        if (!pdc.isEmpty()) {
            map.put("persistent-data", pdc.serialize());
        }
        return map;
    }

    public static StandInItemMeta deserialize(Map<?, ?> map) {
        StandInItemMeta meta = new StandInItemMeta();
        if (map.get("display-name") != null) {
            meta.displayName = MINI.deserialize(String.valueOf(map.get("display-name")));
        }
        if (map.get("lore") instanceof List<?> lines) {
            meta.lore(lines.stream().map(line -> MINI.deserialize(String.valueOf(line))).toList());
        }
        if (map.get("custom-model-data") instanceof Number number) {
            meta.customModelData = number.intValue();
        }
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> {
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(key)));
                if (enchantment != null && level instanceof Number n) {
                    meta.enchants.put(enchantment, n.intValue());
                }
            });
        }
        if (map.get("flags") instanceof List<?> names) {
            names.forEach(name -> meta.flags.add(ItemFlag.valueOf(String.valueOf(name))));
        }
        if (map.get("enchantment-glint-override") instanceof Boolean b) {
            meta.glint = b;
        }
        if (map.get("rarity") != null) {
            meta.rarity = ItemRarity.valueOf(String.valueOf(map.get("rarity")));
        }
        if (map.get("persistent-data") instanceof Map<?, ?> data) {
            meta.pdc = StandInPdc.deserialize(data);
        }
        return meta;
    }
}
