package cz.valvoto.lukycrates.preview;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** A filler item shown in one slot of the preview inventory. */
public final class PreviewDecoration {
    private Material material;
    private String name;
    private List<String> lore = new ArrayList<>();

    /** A gray glass pane with a blank name, the same defaults CrateStorage reads with. */
    public PreviewDecoration() {
        this(Material.GRAY_STAINED_GLASS_PANE, " ");
    }

    public PreviewDecoration(Material material, String name) {
        this.material = material;
        this.name = name;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLore() {
        return lore;
    }

    /** Stores a copy; null becomes an empty list. */
    public void setLore(List<String> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    public PreviewDecoration copy() {
        PreviewDecoration copy = new PreviewDecoration(material, name);
        copy.setLore(lore);
        return copy;
    }
}
