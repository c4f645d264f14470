package cz.valvoto.lukycrates.gui.holders;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;

import org.bukkit.entity.Player;

/**
 * Legacy alias kept for old callers.
 *
 * @deprecated use {@link CratePreviewHolder}.
 */
@Deprecated
public final class PreviewGuiHolder {

    /**
     * Not instantiable. open always shows the first page.
     */
    private PreviewGuiHolder() {
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        CratePreviewHolder.open(plugin, player, crate);
    }
}
