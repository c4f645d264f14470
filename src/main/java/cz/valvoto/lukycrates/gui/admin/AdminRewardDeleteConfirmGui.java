/*
 * Shows one reward of a crate in a 27-slot confirmation inventory and lets an admin confirm or
 * cancel deleting it. The constructor builds and renders the inventory, and open shows it to a
 * player. Every click and drag is cancelled, and the handled flag lets only the first click on a
 * button act. On confirm the crate and the reward are both looked up again by id before removal,
 * and the player then returns to the rewards list.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminRewardDeleteConfirmGui implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    /**
     * Only the id is kept, so the confirm step resolves the reward against the crate manager's
     * crate as it is at click time.
     */
    private final String rewardId;
    private final Inventory inventory;
    /**
     * Set by the first click on slot 11, 15 or 22; later clicks return at once, so a double click
     * cannot run removal twice or reopen the list twice.
     */
    private boolean handled;

    public AdminRewardDeleteConfirmGui(LukyCratesPlugin plugin, Crate crate, Reward reward) {
        this.plugin = plugin;
        this.crate = crate;
        this.rewardId = reward.getId();
        this.inventory = Bukkit.createInventory(
                this,
                27,
                TextUtil.parse(plugin.getMessageManager().raw("reward-delete-confirm-title"))
        );
        render(reward);
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate, Reward reward) {
        player.openInventory(new AdminRewardDeleteConfirmGui(plugin, crate, reward).getInventory());
    }

    /**
     * Fills every slot with filler first, then overwrites slot 11 (confirm), 13 (preview), 15
     * (cancel) and 22 (back).
     */
    private void render(Reward reward) {
        inventory.clear();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        // The reward's stack is cloned so the lore appended below changes only the preview; a
        // reward without an item is shown as a barrier.
        ItemStack preview = reward.getItem() == null ? new ItemStack(Material.BARRIER) : reward.getItem().clone();
        ItemMeta meta = preview.getItemMeta();
        if (meta != null) {
            // Existing lore is copied into a mutable list, or an empty one is used when the item
            // has none, and the id and warning lines go after a blank line.
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            lore.add(Component.empty());
            lore.add(TextUtil.parse("&8ID: &7" + rewardId));
            lore.add(TextUtil.parse("&cTato akce je nevratná."));
            meta.lore(lore);
            preview.setItemMeta(meta);
        }
        inventory.setItem(13, preview);

        inventory.setItem(11, ItemUtil.named(
                Material.LIME_CONCRETE,
                TextUtil.parse(plugin.getMessageManager().raw("reward-delete-confirm")),
                ItemUtil.lore(TextUtil.parse("&7Trvale smaže odměnu"))
        ));
        inventory.setItem(15, ItemUtil.named(
                Material.RED_CONCRETE,
                TextUtil.parse(plugin.getMessageManager().raw("reward-delete-cancel")),
                ItemUtil.lore(TextUtil.parse("&7Nic se neuloží"))
        ));
        inventory.setItem(22, ItemUtil.named(
                Material.ARROW,
                TextUtil.parse("&eZpět"),
                ItemUtil.lore(TextUtil.parse("&7Zpět na seznam odměn"))
        ));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onDrag(InventoryDragEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (handled) {
            return;
        }
        // Clicks by a non-player, or outside any inventory where the clicked inventory is null, do
        // nothing.
        if (!(event.getWhoClicked() instanceof Player player) || event.getClickedInventory() == null) {
            return;
        }
        if (event.isShiftClick() || event.getClick().isKeyboardClick() || event.getClick().isCreativeAction()) {
            event.setCancelled(true);
        }

        // Raw slots 0 to 26 are this inventory, so clicks in the player's own inventory never
        // match a button slot.
        int slot = event.getRawSlot();
        // Cancel and back both return to the list with nothing changed.
        if (slot == 15 || slot == 22) {
            handled = true;
            AdminRewardsGui.open(plugin, player, crate);
            return;
        }

        if (slot != 11) {
            return;
        }

        handled = true;
        // The crate held since opening may no longer be registered; looking it up by id gives the
        // current instance or null, and on null the player gets a message and the inventory
        // closes.
        Crate live = plugin.getCrateManager().getCrate(crate.getId());
        if (live == null) {
            plugin.getMessageManager().send(player, "crate-not-found", plugin.getMessageManager().map("crate", crate.getId()));
            player.closeInventory();
            return;
        }

        // The reward may have been removed since the screen opened, so this is checked before
        // removing.
        if (live.getReward(rewardId) == null) {
            plugin.getMessageManager().send(player, "reward-not-found");
            AdminRewardsGui.open(plugin, player, live);
            return;
        }

        // When removeReward returns false the player is told and still sent back to the list.
        boolean removed = plugin.getCrateManager().removeReward(live, rewardId);
        if (!removed) {
            plugin.getMessageManager().send(player, "reward-delete-failed");
            AdminRewardsGui.open(plugin, player, live);
            return;
        }

        // The crate and crate_id placeholders both receive the crate id; crate_name gets the
        // display name.
        plugin.getMessageManager().send(player, "reward-deleted",
                plugin.getMessageManager().map("crate", live.getId(), "crate_name", live.getDisplayName(), "crate_id", live.getId()));
        AdminRewardsGui.open(plugin, player, live);
    }
}
