/*
 * Builds the built-in "vote" crate: a chest block with roulette animation, a tripwire-hook key,
 * quick open, no cooldown, Czech texts with placeholders, and five weighted rewards. itemReward
 * fills each Reward with its item, amount, weight, messages and give and command flags. createVote
 * then adjusts the money and feed rewards after creating them.
 */
package cz.valvoto.lukycrates.crates;

import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class DefaultCrates {

    private DefaultCrates() {
    }

    public static Crate createVote() {
        Crate crate = new Crate("vote");
        crate.setDisplayName("&a&lVote Crate");
        crate.setIcon(new ItemStack(Material.CHEST));
        crate.setAnimationType(AnimationType.ROULETTE);
        crate.setPreviewEnabled(true);
        crate.setQuickOpen(true);
        crate.setCooldownSeconds(0L);
        crate.setBlockType(Material.CHEST);
        crate.setKeyMaterial(Material.TRIPWIRE_HOOK);
        crate.setKeyName("&e&lVote Key");
        crate.setKeyLore(new ArrayList<>());
        crate.setBroadcast("&a<player>&7 otevřel &b<crate>&7 a vyhrál &f<reward>&7!");
        crate.setCrateItemName("&a&l<crate>");
        crate.setCrateItemLore(List.of(
                "&7Polož tuto bednu na zem.",
                "&ePravý klik = otevření"
        ));
        crate.setHologramLines(List.of(
                "<crate_name>",
                "&fLevý klik &8» &e<left_click_action>",
                "&fPravý klik &8» &a<right_click_action>"
        ));
        // The five weights are 25, 35, 20, 15 and 5, summing to 100, so netherite holds 5 of the
        // 100 total.
        crate.getRewards().add(itemReward("diamonds", Material.DIAMOND, 8, 25,
                "&aZískal jsi diamanty!", "", true, false));
        crate.getRewards().add(itemReward("iron", Material.IRON_INGOT, 32, 35,
                "&aZískal jsi železné ingoty!", "", true, false));
        // Gives no item and is command-only. Its item only gets the "$500" display name, and the
        // payout comes from setEconomyGive(500.0).
        Reward money = itemReward("money", Material.GOLD_INGOT, 1, 20,
                "&aZískal jsi &e$500&a!", "", false, true);
        // The edited stack is set back through setItem, so the name is stored whether or not
        // getItem returned a copy.
        ItemStack moneyItem = money.getItem();
        if (moneyItem != null) {
            moneyItem.editMeta(meta -> meta.displayName(TextUtil.parse("&a$500")));
            money.setItem(moneyItem);
        }
        money.setEconomyGive(500.0);
        crate.getRewards().add(money);
        Reward feed = itemReward("command-feed", Material.COOKED_BEEF, 1, 15,
                "&aByl jsi nakrmen a vyléčen!", "", false, true);
        // Both commands carry the %player% placeholder for the winner.
        feed.getCommands().add("effect give %player% minecraft:saturation 10 10");
        feed.getCommands().add("effect give %player% minecraft:regeneration 5 2");
        crate.getRewards().add(feed);
        crate.getRewards().add(itemReward("netherite", Material.NETHERITE_INGOT, 1, 5,
                "&d&lVzácná výhra! &7Netherite ingot!",
                "&d<player>&7 vyhrál vzácný &8Netherite Ingot&7!", true, false));
        return crate;
    }

    private static Reward itemReward(String id, Material material, int amount, double weight,
                                     String playerMessage, String broadcast, boolean giveItem, boolean commandOnly) {
        Reward reward = new Reward(id);
        // The stack is capped at the material's max stack size while setAmount keeps the full
        // amount. Iron at 32 fits in a 64 stack, so both are 32.
        ItemStack item = new ItemStack(material, Math.min(amount, material.getMaxStackSize()));
        reward.setItem(item);
        reward.setAmount(amount);
        reward.setWeight(weight);
        reward.setPlayerMessage(playerMessage);
        reward.setBroadcastMessage(broadcast);
        reward.setGiveItem(giveItem);
        reward.setCommandOnly(commandOnly);
        return reward;
    }
}
