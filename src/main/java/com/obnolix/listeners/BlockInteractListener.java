/*
 * Routes each main-hand block click or pressure step by the player's mode from the
 * PlayerStateManager. INFO reports a block's reinforcement. REINFORCE creates, repairs, upgrades
 * or transfers a reinforcement after checking group permission and charging material. Otherwise,
 * right-clicks and steps on reinforced containers, openable blocks or powerable blocks are blocked
 * for non-members. Doors and double chests are covered through BlockUtil.getOtherHalf, both when
 * reinforcing and when checking access. The player state's activeGroup, personalGroup and
 * activeMaterial are read, and activeGroup may be set.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.models.BlockKey;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.PlayerState;
import com.obnolix.models.Reinforcement;
import com.obnolix.util.BlockUtil;
import com.obnolix.util.Msg;

import java.util.Optional;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;

public class BlockInteractListener implements Listener {
    private final ObnoLix plugin;

    public BlockInteractListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only the main hand is handled, so one click does not run twice or charge twice. A step
        // (PHYSICAL) has no hand and is handled too.
        if (event.getHand() != EquipmentSlot.HAND && event.getAction() != Action.PHYSICAL) {
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        // Clicks in the air have no clicked block and are ignored here.
        if (block == null || block.getType() == Material.AIR) {
            return;
        }

        PlayerState state = plugin.getPlayerStateManager().get(player);

        // Handle Info Mode
        if (state.mode == PlayerState.Mode.INFO && (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_BLOCK)) {
            // Cancelled so an info click neither breaks nor uses the block.
            event.setCancelled(true);
            Reinforcement r = plugin.getReinforcementManager().get(block);
            if (r != null) {
                Msg.send(player, "&aLocked by: &f" + r.groupName);
                Msg.send(player, "&aMaterial: &f" + r.material);
                Msg.send(player, "&aHealth: &f" + r.health);
            } else {
                Msg.send(player, "&cNot reinforced.");
            }
            return;
        }

        // Handle Reinforce Mode
        if (state.mode == PlayerState.Mode.REINFORCE && event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Cancelling the left click keeps the block from being damaged or broken while it is
            // reinforced.
            event.setCancelled(true);
            
            boolean requireGroup = plugin.getConfig().getBoolean("reinforcements.require-group", true);
            String groupToUse = state.activeGroup;
            if (groupToUse == null) {
                if (requireGroup) {
                    String msg = plugin.getConfig().getString("messages.group-required", "&cYou must be in a group to do this.");
                    Msg.send(player, msg);
                    return;
                } else {
                    // Without require-group, the player's personal group is used, created if the
                    // state names none, and stored as the active group.
                    groupToUse = state.personalGroup != null ? state.personalGroup : plugin.getGroupManager().getOrCreatePersonalGroup(player.getUniqueId()).name;
                    state.activeGroup = groupToUse;
                }
            }

            Optional<Group> targetGroupOpt = plugin.getGroupManager().getGroup(groupToUse);
            // A group name that resolves to no group skips this permission check, and reinforcing
            // still goes ahead under that name.
            if (targetGroupOpt.isPresent()) {
                Group g = targetGroupOpt.get();
                if (!plugin.getGroupManager().hasPermission(g, player.getUniqueId(), GroupPermission.REINFORCE)) {
                    Msg.send(player, "&cYou do not have permission to reinforce for group " + g.name);
                    return;
                }
            }

            Reinforcement existing = plugin.getReinforcementManager().get(block);
            Material mat = state.activeMaterial;

            if (existing != null) {
                // Changing an existing reinforcement also needs REINFORCE in the group that
                // currently owns it, so a player cannot take over another group's block.
                Optional<Group> ownerGroupOpt = plugin.getGroupManager().getGroup(existing.groupName);
                if (ownerGroupOpt.isPresent()) {
                    Group owner = ownerGroupOpt.get();
                    if (!plugin.getGroupManager().hasPermission(owner, player.getUniqueId(), GroupPermission.REINFORCE)) {
                        Msg.send(player, "&cYou do not have permission to reinforce for group " + owner.name);
                        return;
                    }
                }

                int maxHp = plugin.getReinforcementManager().getHealthForMaterial(existing.material);
                boolean consumeOnFull = plugin.getConfig().getBoolean("reinforcements.consume-on-full-durability", false);
                
                // Names compare case-insensitively, so "Base" and "base" count as the same group.
                boolean isChangingGroup = !existing.groupName.equalsIgnoreCase(groupToUse);
                // A null activeMaterial never counts as an upgrade.
                boolean isUpgradingMaterial = mat != null && mat != existing.material;

                // Example: with consume-on-full off, health 10 of max 10, the same group and the
                // same or no material, nothing is charged and the click is refused. Missing
                // health, a group change or a new material lets it through.
                if (!consumeOnFull && existing.health >= maxHp && !isChangingGroup && !isUpgradingMaterial) {
                    Msg.send(player, plugin.getConfig().getString("messages.already-reinforced", "&cThis block is already at full health!"));
                    return;
                } else {
                    if (player.getGameMode() != GameMode.CREATIVE) {
                        // A null result means nothing could be paid; otherwise the returned
                        // material is what the reinforcement is made of.
                        Material paymentMat = plugin.getReinforcementManager().processPayment(player, state.activeMaterial);
                        if (paymentMat == null) {
                            String msg = plugin.getConfig().getString("messages.not-enough-material", "&cYou need a valid reinforcement material in your inventory or /wallet!");
                            Msg.send(player, Msg.transform(msg, "%material%", state.activeMaterial != null ? state.activeMaterial.name() : "ANY"));
                            return;
                        }
                        mat = paymentMat;
                    } else if (mat == null) {
                        // Creative players pay nothing, and STONE is used when no material is
                        // chosen.
                        mat = Material.STONE;
                    }
                    
                    int newMaxHp = plugin.getReinforcementManager().getHealthForMaterial(mat);
                    existing.groupName = groupToUse;
                    existing.material = mat;
                    // Health is reset to the full health of the new material, so a repair and an
                    // upgrade both end at full.
                    existing.health = newMaxHp;
                    
                    plugin.getReinforcementManager().saveReinforcement(existing);
                    
                    Block otherHalf = BlockUtil.getOtherHalf(block);
                    if (otherHalf != null) {
                        // The other half gets its own reinforcement with the same group, material
                        // and health, and is not charged separately.
                        Reinforcement rOther = new Reinforcement(
                            new BlockKey(otherHalf.getWorld().getUID(), otherHalf.getX(), otherHalf.getY(), otherHalf.getZ()),
                            mat,
                            groupToUse
                        );
                        rOther.health = newMaxHp;
                        plugin.getReinforcementManager().addReinforcement(rOther);
                    }
                    
                    if (isChangingGroup) {
                        // existing.health equals newMaxHp here.
                        Msg.send(player, "&aReinforcement transferred to &e" + groupToUse + " &aand updated to &e" + mat.name() + " &7(&b" + existing.health + " HP&7).");
                    } else {
                        String msg = plugin.getConfig().getString("messages.upgraded", "&aReinforcement upgraded/repaired with &e%material% &7(&b%hp% HP&7).");
                        msg = Msg.transform(msg, "%material%", mat.name(), "%hp%", String.valueOf(existing.health));
                        Msg.send(player, msg);
                    }
                    return;
                }
            } else {
                if (player.getGameMode() != GameMode.CREATIVE) {
                    Material paymentMat = plugin.getReinforcementManager().processPayment(player, state.activeMaterial);
                    if (paymentMat == null) {
                        String msg = plugin.getConfig().getString("messages.not-enough-material", "&cYou need a valid reinforcement material in your inventory or /wallet!");
                        Msg.send(player, Msg.transform(msg, "%material%", state.activeMaterial != null ? state.activeMaterial.name() : "ANY"));
                        return;
                    }
                    mat = paymentMat;
                } else if (mat == null) {
                    mat = Material.STONE;
                }
                
                // The player pays once, even when the other half is also reinforced below.
                plugin.getReinforcementManager().reinforce(block, player, groupToUse, mat);
                
                Block otherHalf = BlockUtil.getOtherHalf(block);
                if (otherHalf != null) {
                    plugin.getReinforcementManager().reinforce(otherHalf, player, groupToUse, mat);
                }
            }
            return;
        }

        // Interaction checks (RIGHT_CLICK_BLOCK or PHYSICAL)
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.PHYSICAL) {
            Reinforcement r = plugin.getReinforcementManager().get(block);
            if (r == null) {
                // A door's or double chest's other half is checked when this block has no
                // reinforcement, so locking one half locks both.
                Block otherHalf = BlockUtil.getOtherHalf(block);
                if (otherHalf != null) {
                    r = plugin.getReinforcementManager().get(otherHalf);
                }
            }
            
            if (r != null) {
                // Only blocks with an inventory, openable blocks such as doors, and powerable
                // blocks such as levers are locked. Other uses of reinforced blocks pass through.
                boolean isInteractive = block.getState() instanceof InventoryHolder ||
                                        block.getBlockData() instanceof Openable ||
                                        block.getBlockData() instanceof Powerable;
                                        
                if (isInteractive) {
                    // Here the admin bypass needs BYPASS mode in the player state, not creative
                    // mode as when breaking.
                    boolean adminBypass = player.hasPermission("obnolix.bypass") && state.mode == PlayerState.Mode.BYPASS;
                    // Membership is checked by group name alone, with no specific group permission
                    // required.
                    boolean isMember = plugin.getGroupManager().isMember(r.groupName, player.getUniqueId());
                    
                    if (!isMember && !adminBypass) {
                        event.setCancelled(true);
                        // The block name is turned into words, so OAK_DOOR shows as "oak door".
                        Msg.send(player, "&cThis " + block.getType().name().toLowerCase().replace("_", " ") + " is locked by &e" + r.groupName + "&c!");
                    }
                }
            }
        }
    }
}
