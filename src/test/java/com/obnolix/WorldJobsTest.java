/*
 * Drives the plugin through Host scripts and checks its world protections: locked containers and
 * doors, bypass and acid modes, explosion damage to reinforcement health, hopper and redstone
 * rules, griefing by pistons, fire and endermen, and the health holograms. Each test builds its
 * world through start, which writes an optional config, joins Alice and Bob, creates the Knights
 * group and reinforces the listed blocks. It then sends more script lines through Host.run and
 * searches the returned text. hp and world read state straight from the plugin and server, and
 * world needs Alice online, so both are used only after start. Each Host is closed by
 * try-with-resources before the next start in the same test.
 */
package com.obnolix;

import static org.junit.jupiter.api.Assertions.*;

import com.obnolix.managers.HologramManager;
import com.obnolix.models.PlayerState;
import com.obnolix.models.Reinforcement;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldJobsTest {
    /**
     * JUnit gives each test a new empty directory; Host is built on it and start writes the config
     * under its plugins/ObnoLix folder.
     */
    @TempDir Path dir;

    /** Alice (op, creative) owns Knights and reinforces each "X Y Z MAT" block; Bob joins. */
    private Host start(String config, String... blocks) throws Exception {
        // A null config writes nothing and leaves any config.yml already in dir in place;
        // otherwise the test's text is appended after the full bundled /config.yml resource.
        if (config != null) {
            Path f = Files.createDirectories(dir.resolve("plugins/ObnoLix")).resolve("config.yml");
            Files.writeString(f, new String(getClass().getResourceAsStream("/config.yml").readAllBytes()) + config);
        }
        Host h = new Host(dir);
        // The first /tgr turns reinforcing on for the placements in the loop and the one after the
        // loop turns it off, so blocks the tests place later stay unreinforced.
        h.run("join Alice op creative", "join Bob", "Alice /tgg create Knights", "Alice /tgr");
        for (String b : blocks) {
            // Dropping the last word turns "3 64 0 OAK_DOOR" into the click target "3 64 0"; for a
            // spec with extra words such as "1 64 2 CHEST NORTH left" only "left" is dropped.
            h.run("Alice place " + b, "Alice left " + b.substring(0, b.lastIndexOf(' ')));
        }
        h.run("Alice /tgr");
        return h;
    }

    private static World world() {
        // Looked up through Alice, so it only works once start has joined her.
        return Bukkit.getServer().getPlayer("Alice").getWorld();
    }

    private static int hp(Host h, int x, int y, int z) {
        // A block with no reinforcement record gives -1, a value no health reaches in these tests.
        Reinforcement r = h.plugin().getReinforcementManager().get(world().getBlockAt(x, y, z));
        return r == null ? -1 : r.health;
    }

    @Test
    void locks() throws Exception {
        // One block of each lockable kind is reinforced for Knights; the chest then placed at 2 64
        // 0 beside 1 64 0 is not reinforced itself, yet Bob's click on it is reported locked, as
        // is his click on the door's top half at 3 65 0 when only 3 64 0 was reinforced.
        try (Host h = start(null, "1 64 0 CHEST", "3 64 0 OAK_DOOR", "5 64 0 OAK_FENCE_GATE", "7 64 0 LEVER",
                "9 64 0 STONE_BUTTON", "11 64 0 STONE_PRESSURE_PLATE")) {
            String out = h.run("Alice place 2 64 0 CHEST NORTH right", "Bob right 2 64 0", "Bob right 3 65 0", "Bob right 5 64 0", "Bob right 7 64 0",
                    "Bob right 9 64 0", "Bob step 11 64 0", "join Carol op", "Carol right 1 64 0");
            for (String s : new String[] {"[Bob] This chest", "[Bob] This oak door", "[Bob] This oak fence gate",
                    "[Bob] This lever", "[Bob] This stone button", "[Bob] This stone pressure plate", "[Carol] This chest"}) {
                assertTrue(out.contains(s + " is locked by Knights!"), s + "\n" + out);
            }
            assertTrue(h.run("block 3 64 0").contains("open=false"));
            // Carol, though op, is refused until bypass is on; Bob gets through only after joining
            // Knights, and opening the door from its lower half shows open=true on its upper half
            // too.
            out = h.run("Carol /tgb", "Carol right 1 64 0", "Alice /tgg invite Bob", "Bob /tgg join Knights",
                    "Bob right 3 64 0", "Bob right 1 64 0");
            assertFalse(out.contains("locked"), out);
            assertTrue(out.contains("* Carol opens \"CHEST\"") && out.contains("* Bob opens \"CHEST\""), out);
            assertTrue(h.run("block 3 65 0").contains("open=true"));
        }
    }

    @Test
    void bypassMode() throws Exception {
        try (Host h = start(null)) {
            // Only the op may toggle: Bob is refused and stays NORMAL, while each /tgb from Alice
            // flips her between BYPASS and NORMAL.
            String out = h.run("Bob /tgb", "Alice /tgb");
            assertTrue(out.contains("[Bob] No permission.") && out.contains("[Alice] Bypass Mode: ON"), out);
            var states = h.plugin().getPlayerStateManager();
            assertEquals(PlayerState.Mode.NORMAL, states.get(Bukkit.getServer().getPlayer("Bob")).mode);
            assertEquals(PlayerState.Mode.BYPASS, states.get(Bukkit.getServer().getPlayer("Alice")).mode);
            assertTrue(h.run("Alice /tgb").contains("[Alice] Bypass Mode: OFF"));
            assertEquals(PlayerState.Mode.NORMAL, states.get(Bukkit.getServer().getPlayer("Alice")).mode);
        }
    }

    @Test
    void explosions() throws Exception {
        try (Host h = start(null, "1 64 0 STONE")) {
            // Stone at 1 64 0 is reinforced and the one at 2 64 0 is not: the blast removes the
            // plain block, costs the reinforced one 2 of its 50 HP and spawns a tagged hologram
            // showing 48/50.
            String out = h.run("Alice place 2 64 0 STONE", "explode 1 64 0 1", "entities", "block 2 64 0");
            assertTrue(out.contains("\"🛡 48/50 HP\" [obnolix-hologram]") && out.contains("block 2 64 0: AIR"), out);
            assertEquals(48, hp(h, 1, 64, 0));
            assertTrue(h.run("block 1 64 0").contains("STONE"));
            // After 60 ticks the hologram is gone, and a wind explosion leaves the health at 48.
            h.run("tick 60", "explode 1 64 0 1 wind");
            assertEquals(48, hp(h, 1, 64, 0));
            assertTrue(h.run("block 1 64 0").contains("STONE"));
            assertTrue(h.run("entities").contains("entities: 0"));
        }
        // Files.delete throws when the file is absent, so this relies on the first Host having
        // written config.yml.
        Files.delete(dir.resolve("plugins/ObnoLix/config.yml"));
        try (Host h = start("explosions:\n  enabled: false\n", "1 64 0 STONE")) {
            // With explosions disabled neither the tnt nor the block kind costs any health.
            h.run("explode 1 64 0 1 tnt", "explode 1 64 0 1 block");
            assertEquals(50, hp(h, 1, 64, 0));
            assertTrue(h.run("block 1 64 0").contains("STONE"));
        }
    }

    @Test
    void explosionDamageDownToBreaking() throws Exception {
        try (Host h = start(null, "1 64 0 STONE")) {
            // Each default explosion costs 2 HP whichever kind it is: 24 of them take 50 to 50 -
            // 48 = 2, and the 25th breaks the block, drops its record and leaves no hologram.
            for (int i = 0; i < 24; i++) {
                h.run("explode 1 64 0 0 " + (i % 2 == 0 ? "tnt" : "block"));
            }
            assertEquals(2, hp(h, 1, 64, 0));
            String out = h.run("explode 1 64 0 0", "block 1 64 0", "entities");
            assertTrue(out.contains("block 1 64 0: AIR") && out.contains("entities: 0"), out);
            assertEquals(-1, hp(h, 1, 64, 0));
        }
        Files.delete(dir.resolve("plugins/ObnoLix/config.yml"));
        try (Host h = start("explosions:\n  damage: 20\n", "1 64 0 STONE")) {
            // damage: 20 sets the cost per explosion: 50 - 20 - 20 = 10, and a third blast, taking
            // 10 below zero, breaks the block.
            h.run("explode 1 64 0 0", "explode 1 64 0 0");
            assertEquals(10, hp(h, 1, 64, 0));
            assertTrue(h.run("explode 1 64 0 0", "block 1 64 0").contains("block 1 64 0: AIR"));
            assertEquals(-1, hp(h, 1, 64, 0));
        }
    }

    @Test
    void hoppersAndRedstone() throws Exception {
        try (Host h = start(null, "1 64 0 CHEST", "5 64 0 HOPPER", "9 64 0 OAK_DOOR", "1 64 2 CHEST NORTH left")) {
            h.run("Alice place 2 64 2 CHEST NORTH right", "Alice place 3 64 0 HOPPER", "Alice place 11 64 0 OAK_DOOR",
                    "Alice /tgg create Rogues", "Alice /tgr Rogues", "Alice place 7 64 0 HOPPER", "Alice left 7 64 0", "Alice /tgr",
                    "Alice give STONE 4", "Alice right 2 64 2", "Alice put STONE 1", "Alice right 1 64 0", "Alice put STONE 3",
                    "Alice close");
            // Moves from chest 1 64 0 into the plain hopper at 3 64 0 and into the Rogues hopper
            // at 7 64 0 are cancelled, as is the move from the unreinforced right half at 2 64 2,
            // whose left half is reinforced; only the move into the Knights hopper at 5 64 0 goes
            // through, giving exactly 3 cancellations.
            String out = h.run("hopper 1 64 0 3 64 0", "hopper 1 64 0 7 64 0", "hopper 1 64 0 5 64 0", "hopper 2 64 2 3 64 0");
            // The -1 limit keeps trailing empty pieces, so the piece count minus one equals the
            // number of occurrences even when the text ends with the phrase.
            assertEquals(3, out.split("InventoryMoveItemEvent cancelled", -1).length - 1, out);
            assertTrue(out.contains("from 1 64 0 to 5 64 0"), out);
            // Powering either half of the reinforced door leaves it shut, while the plain door at
            // 11 64 0 opens.
            assertTrue(h.run("power 9 64 0", "power 9 65 0", "block 9 64 0").contains("open=false"));
            assertTrue(h.run("power 11 64 0", "block 11 64 0").contains("open=true"));
        }
    }

    @Test
    void environment() throws Exception {
        try (Host h = start(null, "1 64 0 STONE", "1 64 2 OAK_PLANKS", "1 64 4 DIRT")) {
            // Piston push, fire and an enderman are each cancelled on the reinforced blocks; on
            // the plain copies at z 6, 8 and 10 they go ahead, moving the stone one block east and
            // leaving air where the planks and dirt were.
            String out = h.run("piston 0 64 0 EAST", "burn 1 64 2", "enderman 1 64 4");
            assertTrue(out.contains("BlockPistonExtendEvent cancelled") && out.contains("BlockBurnEvent cancelled")
                    && out.contains("EntityChangeBlockEvent cancelled"), out);
            out = h.run("block 1 64 0", "block 1 64 2", "block 1 64 4");
            assertTrue(out.contains("1 64 0: STONE") && out.contains("1 64 2: OAK_PLANKS") && out.contains("1 64 4: DIRT"), out);
            out = h.run("Alice place 1 64 6 STONE", "Alice place 1 64 8 OAK_PLANKS", "Alice place 1 64 10 DIRT",
                    "piston 0 64 6 EAST", "burn 1 64 8", "enderman 1 64 10", "block 2 64 6", "block 1 64 8", "block 1 64 10");
            assertTrue(out.contains("2 64 6: STONE") && out.contains("1 64 8: AIR") && out.contains("1 64 10: AIR"), out);
        }
    }

    @Test
    void acid() throws Exception {
        // Sets the IRON_INGOT decay time to 1; the block then reinforced with IRON_INGOT starts at
        // 250 HP.
        try (Host h = start("holograms:\n  acid:\n    decay-times:\n      IRON_INGOT: 1\n", "1 64 0 STONE")) {
            h.run("Alice /tgr Knights IRON_INGOT", "Alice place 1 64 5 STONE", "Alice left 1 64 5", "Alice /tgr");
            String out = h.run("Bob /tgacid", "Alice /tgacid", "Alice place 2 64 0 GOLD_BLOCK", "Alice place 2 64 5 GOLD_BLOCK");
            assertTrue(out.contains("[Bob] No permission.") && out.contains("[Alice] Acid Mode: ON"), out);
            assertTrue(out.contains("[Alice] Acid block placed."), out);
            assertEquals(250, hp(h, 1, 64, 5));
            // After 1200 ticks the iron-reinforced block beside the acid at 2 64 5 is gone along
            // with that acid block, while the stone beside the acid at 2 64 0 only drops from 50
            // to 49 and its acid stays.
            out = h.run("tick 1200", "block 1 64 5", "block 2 64 5", "block 2 64 0");
            assertEquals(49, hp(h, 1, 64, 0));
            assertEquals(-1, hp(h, 1, 64, 5));
            assertTrue(out.contains("1 64 5: AIR") && out.contains("2 64 5: AIR") && out.contains("2 64 0: GOLD_BLOCK"), out);
        }
    }

    @Test
    void acidEatsOnlyTouchingBlocks() throws Exception {
        try (Host h = start(null, "2 64 1 STONE", "8 64 9 STONE", "21 64 0 STONE", "30 65 0 STONE")) {
            // Acid at 1 64 0 touches 2 64 1 only diagonally and acid at 10 64 10 is two blocks
            // from 8 64 9, so neither loses health; 21 64 0 sits beside gold placed before acid
            // mode, and only 30 65 0, directly above acid, drops to 49.
            h.run("Alice place 20 64 0 GOLD_BLOCK", "Alice /tgacid", "Alice place 1 64 0 GOLD_BLOCK",
                    "Alice place 10 64 10 GOLD_BLOCK", "Alice place 30 64 0 GOLD_BLOCK", "tick 1200");
            assertEquals(49, hp(h, 30, 65, 0));
            assertEquals(50, hp(h, 2, 64, 1));
            assertEquals(50, hp(h, 8, 64, 9));
            assertEquals(50, hp(h, 21, 64, 0));
        }
    }

    @Test
    void holograms() throws Exception {
        try (Host h = start(null, "1 64 0 STONE")) {
            // A break by a non-member costs 1 HP and shows a hologram one block above the block's
            // center; it is still there after 50 ticks and gone 10 ticks later.
            String out = h.run("Bob break 1 64 0", "tick 50", "entities");
            assertTrue(out.contains("[Bob] Reinforcement damaged! 49/50 HP left."), out);
            assertTrue(out.contains("ARMOR_STAND at 1.5 65 0.5 \"🛡 49/50 HP\""), out);
            assertTrue(h.run("tick 10", "entities").contains("entities: 0"));
            // Of two armor stands only the first gets the hologram tag; loading chunk 0 0 removes
            // that one and keeps the other.
            for (int i = 0; i < 2; i++) {
                ArmorStand a = world().spawn(new Location(world(), 3, 64, 3), ArmorStand.class);
                if (i == 0) a.addScoreboardTag(HologramManager.TAG);
            }
            out = h.run("chunkload 0 0", "entities");
            assertTrue(out.contains("entities: 1") && !out.contains("[obnolix-hologram]"), out);
            // The hologram from this second break does not survive the restart: only the untagged
            // stand is left.
            out = h.run("Bob break 1 64 0", "restart", "entities");
            assertTrue(out.contains("48/50 HP") && out.contains("entities: 1"), out);
        }
    }
}
