/*
 * Drives the reinforcement features through console lines: manual mode (/tgr), auto mode (/tgf),
 * info mode (/tgi), the mode reset (/tgo), breaking, mass reinforcing, wallet payment and its
 * order, tab completion, materials set in config, and refusals. The two helpers look a block's
 * reinforcement up in the world of the first online player, so a test needs someone joined before
 * calling them. Several tests write config.yml before starting the Host, so the plugin loads only
 * the settings given.
 */
package com.obnolix;

import static org.junit.jupiter.api.Assertions.*;

import com.obnolix.managers.ReinforcementManager;
import com.obnolix.models.PlayerState;
import com.obnolix.models.Reinforcement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReinforceJobsTest {
    @TempDir Path dir;

    /**
     * Any online player serves, since the player is used only to reach the World that holds the
     * coordinates.
     */
    private static Reinforcement r(Host h, int x, int y, int z) {
        return h.plugin().getReinforcementManager().get(Bukkit.getOnlinePlayers().iterator().next().getWorld().getBlockAt(x, y, z));
    }

    private static Material mat(Host h, int x, int y, int z) {
        Reinforcement r = r(h, x, y, z);
        // Yields null for an unreinforced block, so assertEquals and assertNull work directly on
        // the result.
        return r == null ? null : r.material;
    }

    @Test
    void manualReinforcing() {
        try (Host h = new Host(dir)) {
            // One STONE reinforces both halves of the door. Cid, in creative, reinforces with no
            // material in his inventory. A second /tgr turns manual mode off, so Alice's last
            // click at 7 64 7 does nothing.
            String out = h.run("join Alice", "join Cid creative", "Alice give STONE 1", "Alice place 3 64 3 OAK_DOOR NORTH",
                "Alice /tgr", "Alice left 3 64 3", "Alice inv", "Cid place 5 64 5 DIRT", "Cid /tgr", "Cid left 5 64 5",
                "Alice place 7 64 7 DIRT", "Alice /tgr", "Alice give STONE 1", "Alice left 7 64 7");
            // The two back-to-back messages come from a single click, one for each door half.
            assertTrue(out.contains("[Alice] Reinforced block with STONE (50 HP).\n[Alice] Reinforced block with STONE (50 HP)."), out);
            assertTrue(out.contains("Alice inventory: (empty)"), out);
            assertEquals(Material.STONE, mat(h, 3, 65, 3));
            // The upper half shares the lower half's group.
            assertEquals(r(h, 3, 64, 3).groupName, r(h, 3, 65, 3).groupName);
            assertTrue(out.contains("[Cid] Reinforced block with STONE (50 HP)."), out);
            assertEquals(Material.STONE, mat(h, 5, 64, 5));
            assertTrue(out.contains("[Alice] Manual Reinforce Mode: OFF"), out);
            assertNull(r(h, 7, 64, 7));
        }
    }

    @Test
    void autoReinforcing() {
        try (Host h = new Host(dir)) {
            // A single IRON_INGOT pays for the first placement at 250 HP; the second placement has
            // nothing left to pay with, is cancelled, and leaves the block AIR; the second /tgf
            // turns auto mode off.
            String out = h.run("join Alice", "Alice give IRON_INGOT 1", "Alice /tgf IRON_INGOT", "Alice place 5 64 5 DIRT",
                "Alice inv", "Alice place 6 64 6 DIRT", "block 6 64 6", "Alice /tgf", "Alice place 7 64 7 DIRT");
            // With no group created, the message names a group whose name begins with "personal-".
            assertTrue(out.contains("[Alice] Auto-Reinforce ON: Placing blocks using IRON_INGOT for group personal-"), out);
            assertEquals(Material.IRON_INGOT, mat(h, 5, 64, 5));
            assertEquals(250, r(h, 5, 64, 5).health);
            assertTrue(out.contains("Alice inventory: (empty)"), out);
            assertTrue(out.contains("[Alice] You need a valid reinforcement material in your inventory or /wallet!\n"
                + "* BlockPlaceEvent cancelled"), out);
            assertTrue(out.contains("* block 6 64 6: AIR"), out);
            assertTrue(out.contains("[Alice] Auto-Reinforce: OFF"), out);
            assertNull(r(h, 7, 64, 7));
        }
    }

    @Test
    void reinforcingNeedsThePermissionStill() throws Exception {
        Files.createDirectories(dir.resolve("plugins/ObnoLix"));
        // The config holds only require-group: false, leaving the other settings unset.
        Files.writeString(dir.resolve("plugins/ObnoLix/config.yml"), "reinforcements:\n  require-group: false\n");
        try (Host h = new Host(dir)) {
            // Bob enters both modes for Knights before Alice's menu clicks; because he is still
            // refused afterwards, the permission is checked again at click and placement time, not
            // only when a mode is entered.
            String out = h.run("join Alice", "join Bob", "Alice /tgg create Knights pw", "Bob /tgg join Knights pw",
                "Bob give STONE 2", "Bob place 1 64 1 DIRT", "Bob /tgr Knights", "Bob /tgf Knights", "Alice /tgg",
                "Alice click 0", "Alice click 13", "Alice click 0", "Bob left 1 64 1", "Bob place 2 64 2 DIRT", "Bob inv");
            assertEquals(2, out.split("\\[Bob\\] You do not have permission to reinforce for group Knights", -1).length - 1, out);
            assertTrue(out.contains("* BlockPlaceEvent cancelled\n* set 2 64 2 AIR"), out);
            // No STONE was charged for either refused attempt.
            assertTrue(out.contains("Bob inventory:\n  0:STONE x2"), out);
            assertNull(r(h, 1, 64, 1));
        }
    }

    @Test
    void infoMode() {
        try (Host h = new Host(dir)) {
            // Knights is Alice's selected group, so the DIRT block is locked for Knights with
            // STONE; switching to info mode ends manual mode, and her next left click reports
            // instead of reinforcing.
            String out = h.run("join Alice", "Alice /tgg create Knights", "Alice place 1 64 1 DIRT", "Alice /tgr STONE",
                "Alice give STONE 1", "Alice left 1 64 1", "Alice place 3 64 3 OAK_DOOR NORTH", "Alice /tgi",
                "Alice left 1 64 1", "Alice right 3 64 3", "block 3 64 3", "Alice /tgi", "Alice right 3 64 3");
            assertTrue(out.contains("[Alice] Info Mode: ON\n[Alice] Locked by: Knights\n[Alice] Material: STONE\n"
                + "[Alice] Health: 50\n* PlayerInteractEvent cancelled"), out);
            // In info mode the right click is cancelled, so the unreinforced door stays closed;
            // once info mode is off, the same click opens it.
            assertTrue(out.contains("[Alice] Not reinforced.\n* PlayerInteractEvent cancelled\n"
                + "* block 3 64 3: OAK_DOOR[facing=NORTH,half=BOTTOM,open=false]"), out);
            assertTrue(out.contains("[Alice] Info Mode: OFF"), out);
            assertTrue(h.run("block 3 64 3").contains("open=true"));
        }
    }

    @Test
    void normalMode() {
        try (Host h = new Host(dir)) {
            // Each /tgo clears whatever modes were turned on before it, so neither the GOLD_BLOCK
            // nor the DIRT block gets acid or a reinforcement.
            String out = h.run("join Op op", "Op give STONE 5", "Op /tgacid", "Op /tgf", "Op /tgo", "Op place 1 64 1 GOLD_BLOCK",
                "Op /tgr", "Op /tgo", "Op place 2 64 2 DIRT", "Op left 2 64 2", "Op /tgb", "Op /tgi", "Op /tgo");
            assertTrue(out.contains("[Op] All modes disabled."), out);
            assertFalse(out.contains("Acid block placed") || out.contains("Reinforced block"), out);
            assertNull(r(h, 1, 64, 1));
            assertNull(r(h, 2, 64, 2));
            PlayerState s = h.plugin().getPlayerStateManager().get(Bukkit.getOnlinePlayers().iterator().next());
            // After the final /tgo, the state is NORMAL with auto reinforce off.
            assertEquals(PlayerState.Mode.NORMAL, s.mode);
            assertFalse(s.autoReinforce);
        }
    }

    @Test
    void breakingReinforcedBlocks() throws Exception {
        Files.createDirectories(dir.resolve("plugins/ObnoLix"));
        // STONE is set to 2 HP here, so two breaks are enough to destroy a reinforcement.
        Files.writeString(dir.resolve("plugins/ObnoLix/config.yml"), "reinforcements:\n  materials:\n    STONE:\n      hp: 2\n");
        try (Host h = new Host(dir)) {
            String out = h.run("join Alice", "join Bob", "Alice /tgr", "Alice give STONE 3", "Alice place 1 64 1 DIRT",
                "Alice left 1 64 1", "Bob break 1 64 1", "entities", "block 1 64 1", "Bob break 1 64 1", "block 1 64 1",
                "Alice place 3 64 3 OAK_DOOR NORTH", "Alice left 3 64 3", "Alice break 3 65 3", "block 3 64 3", "drops");
            // Bob's first break takes 1 of the 2 HP and is cancelled, and a hologram shows the
            // remaining health while the DIRT stays.
            assertTrue(out.contains("[Bob] Reinforcement damaged! 1/2 HP left.\n* BlockBreakEvent cancelled"), out);
            assertTrue(out.contains("\"🛡 1/2 HP\" [obnolix-hologram]\n* block 1 64 1: DIRT"), out);
            assertTrue(out.contains("[Bob] Reinforcement destroyed!"), out);
            assertTrue(out.contains("* block 1 64 1: AIR"), out);
            assertNull(r(h, 1, 64, 1));
            // Breaking the door's upper half removes the whole door, including both halves'
            // reinforcements.
            assertTrue(out.contains("* block 3 64 3: AIR"), out);
            assertNull(r(h, 3, 64, 3));
            assertNull(r(h, 3, 65, 3));
            String drops = out.substring(out.indexOf("* drops:"));
            // Exactly two separate "STONE x1" drops appear, matching the two STONE spent on the
            // DIRT block and the door.
            assertEquals(2, drops.split("STONE x1", -1).length - 1, drops);
        }
    }

    @Test
    void bypassBreakingDoorInCreativeLeavesNoHalf() {
        try (Host h = new Host(dir)) {
            // Op, in creative, breaks the reinforced lower half of the door.
            String out = h.run("join Alice", "join Op op creative", "Alice give STONE 1", "Alice place 3 64 3 OAK_DOOR NORTH",
                "Alice /tgr", "Alice left 3 64 3", "Op break 3 64 3", "block 3 65 3", "Op place 3 65 3 DIRT",
                "Op /tgi", "Op left 3 65 3");
            // The upper half is gone too, and placing DIRT there afterwards shows no leftover
            // reinforcement for that spot.
            assertTrue(out.contains("* block 3 65 3: AIR"), out);
            assertNull(r(h, 3, 64, 3));
            assertNull(r(h, 3, 65, 3));
            assertTrue(out.contains("[Op] Not reinforced."), out);
        }
    }

    @Test
    void massReinforcing() {
        try (Host h = new Host(dir)) {
            // Op is an operator with no STONE in his inventory, yet mass reinforcing still goes
            // through.
            String out = h.run("join Op op", "Op /tgg create Knights", "Op place 1 64 0 DIRT", "Op place 0 63 1 DIRT",
                "Op place 3 64 0 DIRT", "Op /tgmass 1", "Op /tgmass 3 IRON_INGOT");
            // Radius 1 reaches two of the placed blocks, and STONE is used when no material is
            // named.
            assertTrue(out.contains("[Op] Mass-reinforced 2 blocks with STONE for group Knights."), out);
            // Radius 3 counts only one new block, and 1 64 0 keeps its STONE, so blocks that are
            // already reinforced are neither counted nor overwritten.
            assertTrue(out.contains("[Op] Mass-reinforced 1 blocks with IRON_INGOT for group Knights."), out);
            assertEquals("Knights", r(h, 0, 63, 1).groupName);
            assertEquals(Material.STONE, mat(h, 1, 64, 0));
            assertEquals(Material.IRON_INGOT, mat(h, 3, 64, 0));
            assertEquals(250, r(h, 3, 64, 0).health);
            // 0 64 0, where nothing was placed, stays unreinforced.
            assertNull(r(h, 0, 64, 0));
        }
    }

    @Test
    void wallet() throws Exception {
        try (Host h = new Host(dir)) {
            String out = h.run("join Alice", "Alice /wallet", "Alice give DIAMOND 2", "Alice put DIAMOND 2", "Alice close");
            assertTrue(out.contains("* Alice opens \"Wallet\""), out);
            // Closing the wallet already wrote its contents to the tg_wallets table, before any
            // restart.
            try (Connection c = h.plugin().getDatabaseManager().getConnection();
                 ResultSet rs = c.createStatement().executeQuery("SELECT contents FROM tg_wallets")) {
                assertTrue(rs.next() && rs.getString(1).contains("DIAMOND"));
            }
            out = h.run("Alice /wallet", "Alice give STONE 1", "Alice put STONE 1", "restart", "Alice /wallet");
            // The slot order of the wallet survives the restart.
            assertTrue(out.contains("* Alice opens \"Wallet\"\n  0:DIAMOND x2\n  1:STONE x1"), out);
            // /tgr DIAMOND is paid from the wallet, taking its two diamonds down to one.
            out = h.run("Alice close", "Alice place 1 64 1 DIRT", "Alice /tgr DIAMOND", "Alice left 1 64 1", "Alice /wallet");
            assertEquals(Material.DIAMOND, mat(h, 1, 64, 1));
            assertTrue(out.contains("0:DIAMOND x1\n  1:STONE x1"), out);
        }
    }

    @Test
    void tabCompletion() {
        try (Host h = new Host(dir)) {
            String out = h.run("join Alice", "join Bob", "Alice /tgg create Knights", "Alice tab tgg pro",
                "Alice tab tgg promote B", "Alice tab tgg promote Bob M", "Bob tab tgg join K", "Alice tab tgr K",
                "Alice tab tgf Knights D", "Bob tab tgr K");
            // Completion follows each argument: subcommands, player names, ranks starting with M,
            // then group names. Bob gets nothing for tgr, since he belongs to no group starting
            // with K, yet tgg join still offers him Knights.
            assertEquals("* tab: promote\n* tab: Bob\n* tab: MOD, MEMBER\n* tab: Knights\n* tab: Knights\n* tab: DIAMOND\n* tab: (none)\n",
                out.substring(out.indexOf("* tab")), out);
        }
    }

    @Test
    void paymentOrder() {
        try (Host h = new Host(dir)) {
            // Trace: IRON_INGOT is named for block 1, and block 2 takes the inventory STONE. For
            // block 3, the inventory DIAMOND is used before the wallet's STONE. Block 4 falls back
            // to the wallet STONE. For block 5, IRON_INGOT is named again and none is left
            // anywhere.
            String out = h.run("join Alice", "Alice give DIAMOND 1", "Alice give STONE 1", "Alice give IRON_INGOT 1",
                "Alice place 1 64 0 DIRT", "Alice place 2 64 0 DIRT", "Alice place 3 64 0 DIRT", "Alice place 4 64 0 DIRT",
                "Alice place 5 64 0 DIRT", "Alice /tgr IRON_INGOT", "Alice left 1 64 0", "Alice /tgo", "Alice /tgr",
                "Alice left 2 64 0", "Alice /wallet", "Alice give STONE 1", "Alice put STONE 1", "Alice close",
                "Alice left 3 64 0", "Alice left 4 64 0", "Alice /tgr IRON_INGOT", "Alice give STONE 1", "Alice left 5 64 0", "Alice inv");
            assertEquals(Material.IRON_INGOT, mat(h, 1, 64, 0));
            assertEquals(Material.STONE, mat(h, 2, 64, 0));
            assertEquals(Material.DIAMOND, mat(h, 3, 64, 0));
            assertEquals(Material.STONE, mat(h, 4, 64, 0));
            assertNull(r(h, 5, 64, 0));
            // A named material is not swapped for another: the STONE in the inventory stays unused
            // and the click is cancelled.
            assertTrue(out.contains("[Alice] You need a valid reinforcement material in your inventory or /wallet!\n"
                + "* PlayerInteractEvent cancelled\n* Alice inventory:\n  0:STONE x1"), out);
        }
    }

    @Test
    void reinforcedBlockAgain() {
        try (Host h = new Host(dir)) {
            // Trace: STONE reinforces the block, and a second click at full health is refused
            // without charge. After Bob's damage, STONE repairs it, then IRON_INGOT upgrades it to
            // 250 HP. /tgr Rooks moves it to Rooks with the last STONE at 50 HP. Bob, reinforcing
            // for his own group, is refused because of the block's current group, Rooks.
            String out = h.run("join Alice", "join Bob", "Alice /tgg create Knights", "Alice give STONE 3", "Alice place 1 64 1 DIRT",
                "Alice /tgr", "Alice left 1 64 1", "Alice left 1 64 1", "Alice inv", "Bob break 1 64 1", "Alice left 1 64 1",
                "Alice give IRON_INGOT 1", "Alice /tgr IRON_INGOT", "Alice left 1 64 1", "Alice /tgg create Rooks",
                "Alice /tgr Rooks", "Alice left 1 64 1", "Bob /tgg create Bobs", "Bob give STONE 1", "Bob /tgr Bobs", "Bob left 1 64 1");
            assertTrue(out.contains("[Alice] This block is already at full health!\n* PlayerInteractEvent cancelled\n"
                + "* Alice inventory:\n  0:STONE x2"), out);
            assertTrue(out.contains("[Alice] Reinforcement upgraded/repaired with STONE (50 HP)."), out);
            assertTrue(out.contains("[Alice] Reinforcement upgraded/repaired with IRON_INGOT (250 HP)."), out);
            assertTrue(out.contains("[Alice] Reinforcement transferred to Rooks and updated to STONE (50 HP)."), out);
            assertTrue(out.contains("[Bob] You do not have permission to reinforce for group Rooks"), out);
            assertEquals("Rooks", r(h, 1, 64, 1).groupName);
            assertEquals(50, r(h, 1, 64, 1).health);
        }
    }

    @Test
    void materialOrderAndHpFromConfig() throws Exception {
        Files.createDirectories(dir.resolve("plugins/ObnoLix"));
        // The config lists OBSIDIAN (300), an unknown name NOPE (1), GOLD_INGOT (20) and STONE
        // (5). The unknown name is dropped, and materials left out of the list, such as DIAMOND,
        // become invalid.
        Files.writeString(dir.resolve("plugins/ObnoLix/config.yml"), "reinforcements:\n  materials:\n    OBSIDIAN:\n      hp: 300\n"
            + "    NOPE:\n      hp: 1\n    GOLD_INGOT:\n      hp: 20\n    STONE:\n      hp: 5\n");
        try (Host h = new Host(dir)) {
            ReinforcementManager rm = h.plugin().getReinforcementManager();
            // The list is ordered by HP, 5, 20, 300, not by the order in the config file.
            assertEquals("STONE, GOLD_INGOT, OBSIDIAN", rm.getValidMaterialsList());
            assertEquals(5, rm.getHealthForMaterial(Material.STONE));
            assertEquals(300, rm.getHealthForMaterial(Material.OBSIDIAN));
            String out = h.run("join Alice", "Alice give OBSIDIAN 1", "Alice give GOLD_INGOT 1", "Alice place 1 64 1 DIRT",
                "Alice /tgr", "Alice left 1 64 1", "Alice /tgr DIAMOND");
            // Holding OBSIDIAN and GOLD_INGOT, an unnamed /tgr picks GOLD_INGOT, the first in the
            // list order, even though OBSIDIAN was given first.
            assertTrue(out.contains("[Alice] Reinforced block with GOLD_INGOT (20 HP)."), out);
            assertTrue(out.contains("[Alice] Invalid material. Valid: STONE, GOLD_INGOT, OBSIDIAN"), out);
        }
    }

    @Test
    void refusals() {
        try (Host h = new Host(dir)) {
            // Bob belongs to no group, and Knights is Alice's; DIRT and NOPE are not reinforcement
            // materials.
            String out = h.run("join Alice op", "join Bob", "Alice /tgg create Knights", "Bob /tgr DIRT", "Bob /tgf Nope",
                "Bob /tgr Knights", "Bob /tgf STONE Knights", "Bob place 1 64 1 DIRT", "Bob left 1 64 1",
                "Alice /tgmass x", "Alice /tgmass 0", "Alice /tgmass 1 DIRT", "Alice /tgmass 1 NOPE", "Bob /tgmass 1");
            // With the default config, the valid list reads STONE, IRON_INGOT, DIAMOND, OBSIDIAN.
            // Both the /tgr and the /tgf attempt for Knights are refused for Bob.
            assertTrue(out.contains("[Bob] Invalid material. Valid: STONE, IRON_INGOT, DIAMOND, OBSIDIAN\n"
                + "[Bob] Group not found: Nope\n[Bob] You do not have permission to reinforce for group Knights\n"
                + "[Bob] You do not have permission to reinforce for group Knights\n"), out);
            // No refused command turned a mode on.
            assertFalse(out.contains("Reinforce Mode") || out.contains("Auto-Reinforce"), out);
            assertNull(r(h, 1, 64, 1));
            // A non-numeric radius, a zero radius and both invalid materials each print the usage
            // line, giving four in all; the non-operator Bob gets "No permission." instead.
            assertEquals(4, out.split("\\[Alice\\] Usage: /tgmass <radius> \\[material\\]", -1).length - 1, out);
            assertTrue(out.contains("[Bob] No permission."), out);
        }
    }
}
