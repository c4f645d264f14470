/*
 * Describes one crate reward: the item to hand over and its amount, a selection weight, console
 * commands, chat and broadcast messages, a permission, economy amounts, and preview and animation
 * placement. The item stack is cloned on every set and get, so outside code never holds the stored
 * stack. Setters clamp numbers to lower bounds and turn null strings into empty ones, and copy()
 * builds an equivalent instance through those same setters.
 */
package cz.valvoto.lukycrates.rewards;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class Reward {
    private final String id;
    private ItemStack item;
    private double weight;
    private int amount;
    /**
     * Final list handed out by getCommands; callers add and remove commands on this list directly.
     */
    private final List<String> commands;
    private String playerMessage;
    private String broadcastMessage;
    private boolean giveItem;
    private boolean commandOnly;
    private String permission;
    private double economyGive;
    private double economyTake;
    private double economyMinBalance;
    private boolean previewVisible;
    private int previewSlot;
    private int previewOrder;
    private int animationOrder;

    public Reward(String id) {
        // A null or blank id is replaced by a random UUID string, so every reward has a non-empty
        // id.
        this.id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        this.weight = 10.0;
        this.amount = 1;
        this.commands = new ArrayList<>();
        this.playerMessage = "";
        this.broadcastMessage = "";
        this.giveItem = true;
        this.commandOnly = false;
        this.permission = "";
        this.economyGive = 0.0;
        this.economyTake = 0.0;
        this.economyMinBalance = 0.0;
        this.previewVisible = true;
        this.previewSlot = -1;
        this.previewOrder = 0;
        this.animationOrder = 0;
    }

    public String getId() {
        return id;
    }

    public ItemStack getItem() {
        return item == null ? null : item.clone();
    }

    /**
     * Stores a clone and caps its stack count at the material's maximum: with amount 100 and a
     * 64-stack item, the stored stack holds 64 while amount keeps 100.
     */
    public void setItem(ItemStack item) {
        this.item = item == null ? null : item.clone();
        if (this.item != null && amount > 0) {
            this.item.setAmount(Math.min(amount, this.item.getMaxStackSize()));
        }
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        // Weight never drops below 0.0001, so zero or negative input still leaves a tiny positive
        // share of the crate total.
        this.weight = Math.max(0.0001, weight);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // Amount is at least 1; the stored item's count follows it, capped at the max stack size.
        this.amount = Math.max(1, amount);
        if (item != null) item.setAmount(Math.min(this.amount, item.getMaxStackSize()));
    }

    public List<String> getCommands() {
        return commands;
    }

    public String getPlayerMessage() {
        return playerMessage;
    }

    public void setPlayerMessage(String playerMessage) {
        this.playerMessage = playerMessage == null ? "" : playerMessage;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public void setBroadcastMessage(String broadcastMessage) {
        this.broadcastMessage = broadcastMessage == null ? "" : broadcastMessage;
    }

    public boolean isGiveItem() {
        return giveItem;
    }

    public void setGiveItem(boolean giveItem) {
        this.giveItem = giveItem;
    }

    public boolean isCommandOnly() {
        return commandOnly;
    }

    public void setCommandOnly(boolean commandOnly) {
        // Turning command-only on also clears giveItem, but turning it off does not restore
        // giveItem.
        this.commandOnly = commandOnly;
        if (commandOnly) this.giveItem = false;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission == null ? "" : permission;
    }

    public double getEconomyGive() {
        return economyGive;
    }

    public void setEconomyGive(double economyGive) {
        // Negative economy amounts are clamped to zero; the take and minimum-balance setters below
        // do the same.
        this.economyGive = Math.max(0.0, economyGive);
    }

    public double getEconomyTake() {
        return economyTake;
    }

    public void setEconomyTake(double economyTake) {
        this.economyTake = Math.max(0.0, economyTake);
    }

    public double getEconomyMinBalance() {
        return economyMinBalance;
    }

    public void setEconomyMinBalance(double economyMinBalance) {
        this.economyMinBalance = Math.max(0.0, economyMinBalance);
    }

    public boolean isPreviewVisible() {
        return previewVisible;
    }

    public void setPreviewVisible(boolean previewVisible) {
        this.previewVisible = previewVisible;
    }

    public int getPreviewSlot() {
        return previewSlot;
    }

    public void setPreviewSlot(int previewSlot) {
        this.previewSlot = previewSlot;
    }

    public int getPreviewOrder() {
        return previewOrder;
    }

    public void setPreviewOrder(int previewOrder) {
        this.previewOrder = previewOrder;
    }

    public int getAnimationOrder() {
        return animationOrder;
    }

    public void setAnimationOrder(int animationOrder) {
        this.animationOrder = animationOrder;
    }

    /**
     * Returns a fresh clone sized to the amount and again capped at the max stack size, or null
     * when no item is set.
     */
    public ItemStack createGiveStack() {
        if (item == null) return null;
        ItemStack stack = item.clone();
        stack.setAmount(Math.min(amount, stack.getMaxStackSize()));
        return stack;
    }

    /**
     * setItem runs while the clone's amount is still 1, so its stack holds 1 until the later
     * setAmount sets the real count. setGiveItem precedes setCommandOnly, so a command-only source
     * yields giveItem false in the clone, and the command list is copied rather than shared.
     */
    public Reward copy() {
        Reward clone = new Reward(id);
        clone.setItem(item);
        clone.setWeight(weight);
        clone.setAmount(amount);
        clone.getCommands().addAll(commands);
        clone.setPlayerMessage(playerMessage);
        clone.setBroadcastMessage(broadcastMessage);
        clone.setGiveItem(giveItem);
        clone.setCommandOnly(commandOnly);
        clone.setPermission(permission);
        clone.setEconomyGive(economyGive);
        clone.setEconomyTake(economyTake);
        clone.setEconomyMinBalance(economyMinBalance);
        clone.setPreviewVisible(previewVisible);
        clone.setPreviewSlot(previewSlot);
        clone.setPreviewOrder(previewOrder);
        clone.setAnimationOrder(animationOrder);
        return clone;
    }
}
