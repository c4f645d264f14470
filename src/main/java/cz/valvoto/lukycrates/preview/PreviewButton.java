package cz.valvoto.lukycrates.preview;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/** A button in the preview inventory. A negative slot means the button is not placed. */
public final class PreviewButton {
    private int slot;
    private Material material;
    private String name;
    private List<String> lore = new ArrayList<>();

    public PreviewButton(int slot, Material material, String name) {
        this.slot = slot;
        this.material = material;
        this.name = name;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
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

    /** False for a negative slot, e.g. the -1 that next/prev buttons default to. */
    public boolean isConfigured() {
        return slot >= 0;
    }

    public PreviewButton copy() {
        PreviewButton copy = new PreviewButton(slot, material, name);
        copy.setLore(lore);
        return copy;
    }
}
