/*
 * Turns crate items into crate blocks when placed and handles clicks on existing crate blocks.
 * onPlace cancels the vanilla placement for every crate item and, once its checks pass, hands the
 * block to the placement service on the scheduler for that location. In onInteract, a left-click
 * opens the preview, or the edit GUI for sneaking admins. A right-click runs permission, session
 * and cooldown checks and consumes a key only after they pass, so a refused open costs nothing; it
 * then plays effects and starts the opening session.
 */
package cz.valvoto.lukycrates.listeners;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.admin.AdminCrateEditGui;
import cz.valvoto.lukycrates.gui.holders.CratePreviewHolder;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.utils.EffectUtil;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class CrateInteractListener implements Listener {

    private final LukyCratesPlugin plugin;

    public CrateInteractListener(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Items that are not crates return here and are placed normally.
        Crate crate = plugin.getCrateItemService().getCrate(item);
        if (crate == null) {
            return;
        }
        Player player = event.getPlayer();
        if (!crate.isPlaceable()) {
            event.setCancelled(true);
            plugin.getMessageManager().sendRaw(player, "&cTuto bednu nelze pokládat.");
            return;
        }
        if (!plugin.getPlacementService().canPlace(player, crate)) {
            event.setCancelled(true);
            plugin.getMessageManager().send(player, "no-permission");
            return;
        }
        // From here on the vanilla block is never placed; placeCrate puts the crate block down
        // later. Each early return below therefore leaves the item in the player's hand.
        event.setCancelled(true);
        Block target = event.getBlock();
        if (plugin.getCrateManager().getCrateAt(target.getLocation()) != null) {
            plugin.getMessageManager().sendRaw(player, "&cNa tomto místě už je bedna.");
            return;
        }
        Material placeType = crate.getBlockType();
        // A missing, non-block or air block type falls back to CHEST.
        if (placeType == null || !placeType.isBlock() || placeType.isAir()) {
            placeType = Material.CHEST;
        }
        // Refuses spots where placeType would join a neighbouring chest into a double chest, as
        // the placement service decides.
        if (plugin.getPlacementService().wouldFormDoubleChest(target, placeType)) {
            plugin.getMessageManager().sendRaw(player, "&cCrate nelze položit vedle jiné chestky.");
            return;
        }
        // Placement runs as a task tied to the target location rather than inside the event.
        plugin.getScheduler().runAtLocation(target.getLocation(),
                () -> plugin.getPlacementService().placeCrate(player, crate, target, true));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Interact fires once per hand, so handling only the main hand keeps one click from being
        // processed twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        Crate crate = plugin.getCrateManager().getCrateAt(block.getLocation());
        if (crate == null) {
            return;
        }
        // Every interaction with a crate block is cancelled, so the vanilla action on the block
        // does not happen, even when a check below refuses.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Holders of lukycrates.admin pass each permission check in this handler and also skip
            // the cooldown.
            if (player.isSneaking() && player.hasPermission("lukycrates.admin")) {
                AdminCrateEditGui.open(plugin, player, crate);
                return;
            }
            if (!player.hasPermission("lukycrates.preview") && !player.hasPermission("lukycrates.admin")) {
                plugin.getMessageManager().send(player, "no-permission");
                return;
            }
            if (!crate.isPreviewEnabled()) {
                plugin.getMessageManager().send(player, "preview-disabled");
                return;
            }
            CratePreviewHolder.open(plugin, player, crate);
            return;
        }
        // Other actions stop here with the event already cancelled.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (!player.hasPermission("lukycrates.open") && !player.hasPermission("lukycrates.admin")) {
            plugin.getMessageManager().send(player, "no-permission");
            return;
        }
        // When this setting is on (the default is off), each crate also needs the node
        // lukycrates.crate.<id>.
        if (plugin.getConfigManager().getConfig().getBoolean("settings.require-crate-permission", false)) {
            String node = "lukycrates.crate." + crate.getId();
            if (!player.hasPermission(node) && !player.hasPermission("lukycrates.admin")) {
                plugin.getMessageManager().send(player, "no-permission");
                return;
            }
        }
        // A null or blank crate permission means no extra node is needed.
        if (crate.getPermission() != null && !crate.getPermission().isBlank()) {
            if (!player.hasPermission(crate.getPermission()) && !player.hasPermission("lukycrates.admin")) {
                plugin.getMessageManager().send(player, "no-permission");
                return;
            }
        }
        if (plugin.getSessionManager().hasSession(player)) {
            plugin.getMessageManager().send(player, "already-opening");
            return;
        }
        if (!player.hasPermission("lukycrates.bypass.cooldown") && !player.hasPermission("lukycrates.admin")) {
            long until = plugin.getPlayerDataStorage().getCooldown(player.getUniqueId(), crate.getId());
            long now = System.currentTimeMillis();
            if (until > now) {
                // Rounds the remaining time up to whole seconds. With 1500 ms left, (1500 + 999) /
                // 1000 = 2, shown as "2s"; with 1 ms left, it shows 1.
                long seconds = (until - now + 999) / 1000;
                plugin.getMessageManager().send(player, "crate-cooldown",
                        plugin.getMessageManager().map("time", seconds + "s"));
                return;
            }
        }
        // The key is taken only after all checks, so it is spent only when the session is about to
        // start.
        KeyManager.KeyConsumeResult keyResult = plugin.getKeyManager().consumeKey(player, crate);
        if (keyResult == KeyManager.KeyConsumeResult.NONE) {
            plugin.getMessageManager().send(player, "no-key");
            return;
        }
        Sound openSound = EffectUtil.parseSound(plugin, crate.getOpenSound(), Sound.ENTITY_PLAYER_LEVELUP);
        Particle openParticle = EffectUtil.parseParticle(plugin, crate.getOpenParticle(), Particle.TOTEM_OF_UNDYING);
        EffectUtil.playSound(player, openSound);
        EffectUtil.spawnParticle(block.getLocation(), openParticle, 8);
        // Sneaking on a crate with quick open enabled passes skip as true to the session.
        boolean skip = player.isSneaking() && crate.isQuickOpen();
        plugin.getSessionManager().start(player, crate, keyResult, skip);
    }
}
