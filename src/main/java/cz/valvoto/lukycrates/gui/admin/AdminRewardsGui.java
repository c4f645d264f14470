/*
 * Lists a crate's rewards in a 54-slot inventory: the first 45 slots show rewards in list order,
 * and slots 45, 49 and 53 hold back, add hint and save. rewardIdsAtSlots records the id rendered
 * in each slot, so a click resolves its reward by id against the crate. Clicking a stack in the
 * player's own inventory adds it as a new reward; on a listed reward, middle click duplicates it,
 * right click opens the delete confirmation and other clicks open the editor. Adding and
 * duplicating save the crate and reopen a fresh list.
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
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminRewardsGui implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    private final Inventory inventory;
    /**
     * Index equals the top-inventory slot the reward was drawn in; rebuilt on every render.
     */
    private final List<String> rewardIdsAtSlots = new ArrayList<>();

    public AdminRewardsGui(LukyCratesPlugin plugin, Crate crate) {
        this.plugin = plugin;
        this.crate = crate;
        this.inventory = Bukkit.createInventory(this, 54, TextUtil.parse("&6Odměny: &e" + crate.getId()));
        render();
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        player.openInventory(new AdminRewardsGui(plugin, crate).getInventory());
    }

    private void render() {
        inventory.clear();
        rewardIdsAtSlots.clear();

        int slot = 0;
        for (Reward reward : crate.getRewards()) {
            // Only the first 45 rewards are shown, so further rewards cannot be clicked from this
            // screen.
            if (slot >= 45) {
                break;
            }
            rewardIdsAtSlots.add(reward.getId());
            // Cloned so the appended lore changes only the display copy, not the reward's stack.
            ItemStack display = reward.getItem() == null ? new ItemStack(Material.BARRIER) : reward.getItem().clone();
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
                lore.add(Component.empty());
                lore.add(TextUtil.parse("&8ID: &7" + reward.getId()));
                lore.add(TextUtil.parse("&7Váha: &e" + reward.getWeight()));
                lore.add(TextUtil.parse("&7Šance: &e" + plugin.getRewardService().formatChance(crate, reward)));
                lore.add(TextUtil.parse("&eLevý klik &7= upravit"));
                lore.add(TextUtil.parse("&cPravý klik &7= odstranit"));
                meta.lore(lore);
                display.setItemMeta(meta);
            }
            inventory.setItem(slot++, display);
        }

        inventory.setItem(49, ItemUtil.named(Material.LIME_DYE, TextUtil.parse("&aPřidat odměnu"), ItemUtil.lore(
                TextUtil.parse("&7Vlož item ze svého inventáře"),
                TextUtil.parse("&7(klikni na item dole)")
        )));
        inventory.setItem(45, ItemUtil.named(Material.ARROW, TextUtil.parse("&eZpět")));
        inventory.setItem(53, ItemUtil.named(Material.EMERALD, TextUtil.parse("&aUložit")));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public boolean allowPlayerInventoryClick() {
        return true;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // A click in the player's own inventory is cancelled, so the stack stays with the player
        // and the reward gets a clone of it; empty slots are ignored.
        if (event.getClickedInventory() != null && event.getClickedInventory().equals(event.getView().getBottomInventory())) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            if (ItemUtil.isEmpty(clicked)) {
                return;
            }

            // The new reward takes the manager's next id, weight 10, giveItem on and an amount
            // equal to the stack size, so clicking a stack of 16 gives amount 16.
            Reward reward = new Reward(plugin.getCrateManager().nextRewardId(crate));
            reward.setItem(clicked.clone());
            reward.setAmount(clicked.getAmount());
            reward.setWeight(10.0D);
            reward.setGiveItem(true);
            crate.getRewards().add(reward);
            plugin.getCrateManager().save(crate);
            plugin.getMessageManager().send(player, "reward-added");
            open(plugin, player, crate);
            return;
        }

        event.setCancelled(true);
        int slot = event.getRawSlot();

        if (slot == 45) {
            AdminCrateEditGui.open(plugin, player, crate);
            return;
        }
        if (slot == 53) {
            plugin.getCrateManager().save(crate);
            plugin.getMessageManager().send(player, "saved");
            return;
        }
        if (slot == 49) {
            plugin.getMessageManager().sendRaw(player, "&eKlikni na item ve svém inventáři pro přidání odměny.");
            return;
        }

        // Negative raw slots and slots past the last rendered reward, including the empty
        // bottom-row slots, do nothing.
        if (slot < 0 || slot >= rewardIdsAtSlots.size()) {
            return;
        }

        String rewardId = rewardIdsAtSlots.get(slot);
        // The id may no longer exist if the reward was removed after render, so the player is told
        // and the list is reopened.
        Reward reward = crate.getReward(rewardId);
        if (reward == null) {
            plugin.getMessageManager().send(player, "reward-not-found");
            open(plugin, player, crate);
            return;
        }

        // The duplicate gets a new id and every copied field, but its preview slot is reset to -1
        // so it does not take the original's fixed preview slot.
        if (event.getClick() == ClickType.MIDDLE) {
            Reward copy = reward.copy();
            Reward clone = new Reward(plugin.getCrateManager().nextRewardId(crate));
            clone.setItem(copy.getItem());
            clone.setWeight(copy.getWeight());
            clone.setAmount(copy.getAmount());
            clone.setGiveItem(copy.isGiveItem());
            clone.setCommandOnly(copy.isCommandOnly());
            clone.setPermission(copy.getPermission());
            clone.setPlayerMessage(copy.getPlayerMessage());
            clone.setBroadcastMessage(copy.getBroadcastMessage());
            clone.setEconomyGive(copy.getEconomyGive());
            clone.setEconomyTake(copy.getEconomyTake());
            clone.setEconomyMinBalance(copy.getEconomyMinBalance());
            clone.getCommands().addAll(copy.getCommands());
            clone.setPreviewVisible(copy.isPreviewVisible());
            clone.setPreviewSlot(-1);
            clone.setPreviewOrder(copy.getPreviewOrder());
            clone.setAnimationOrder(copy.getAnimationOrder());
            crate.getRewards().add(clone);
            plugin.getCrateManager().save(crate);
            plugin.getMessageManager().send(player, "reward-added");
            open(plugin, player, crate);
            return;
        }

        // Right clicks go to the confirmation screen; every other click, middle excepted, opens
        // the editor.
        if (event.isRightClick()) {
            AdminRewardDeleteConfirmGui.open(plugin, player, crate, reward);
            return;
        }

        AdminRewardEditGui.open(plugin, player, crate, reward);
    }
}
