/*
 * Covers startup, shutdown, persistence and integrations: command registration, the SQLite tables,
 * damage by an acid block placed next to a reinforcement, the wallet, data kept across "restart",
 * a Towns-and-Nations territory hook, the update check, and the JSON data stores. Tests that need
 * different settings edit config.yml through the config helper, either before a Host starts or
 * right before a "restart" line, so the server reads the new file.
 */
package com.obnolix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.obnolix.models.*;
import com.obnolix.storage.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleJobsTest {
    @TempDir Path dir;

    private static Player alice(Host h) {
        return h.plugin().getServer().getPlayer("Alice");
    }

    private static Reinforcement rein(Host h, int x, int y, int z) {
        return h.plugin().getReinforcementManager().get(alice(h).getWorld().getBlockAt(x, y, z));
    }

    /**
     * Edits the server's config.yml, or the bundled default when the server has not written one
     * yet. The assertion makes a changed default fail loudly instead of silently leaving the
     * setting untouched, and the parent directories are created because a fresh directory has
     * none.
     */
    private static Path config(Path d, String from, String to) throws Exception {
        Path f = d.resolve("plugins/ObnoLix/config.yml");
        String s = Files.exists(f) ? Files.readString(f)
                : new String(ObnoLix.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        assertTrue(s.contains(from), s);
        Files.createDirectories(f.getParent());
        return Files.writeString(f, s.replace(from, to));
    }

    @Test
    void startAndStop() throws Exception {
        try (Host h = new Host(dir)) {
            for (String c : List.of("tgg", "tgf", "tgr", "tgi", "tgo", "nlc", "tgacid", "tgb", "tgmass", "wallet")) {
                assertNotNull(h.plugin().getCommand(c).getExecutor(), c);
                // Of these commands, only tgg, tgf and tgr have a tab completer, which is exactly
                // what the regex tg[gfr] matches.
                assertEquals(c.matches("tg[gfr]"), h.plugin().getCommand(c).getTabCompleter() != null, c);
            }
            Path data = dir.resolve("plugins/ObnoLix");
            // Without the towns flag, the written config carries no towns-and-nations section.
            assertFalse(Files.readString(data.resolve("config.yml")).contains("towns-and-nations"));
            Set<String> tables = new HashSet<>();
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + data.resolve("database.db"));
                 ResultSet rs = c.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
                while (rs.next()) tables.add(rs.getString(1));
            }
            assertEquals(Set.of("tg_groups", "tg_players", "tg_reinforcements", "tg_wallets"), tables);

            // Alice reinforces 1 64 1 with STONE (50 HP), then, in acid mode, places a GOLD_BLOCK
            // right next to it at 2 64 1.
            h.run("join Alice op", "Alice give STONE 9", "Alice /tgr", "Alice place 1 64 1 STONE", "Alice left 1 64 1",
                    "Alice /tgacid", "Alice place 2 64 1 GOLD_BLOCK", "tick 1150");
            // After the first tick run, health is still the full 50; only after the second run has
            // it dropped by 2.
            assertEquals(50, rein(h, 1, 64, 1).health);
            h.run("tick 1250");
            assertEquals(48, rein(h, 1, 64, 1).health);
            String out = h.run("Alice /wallet", "Alice put STONE 3", "explode 1 64 1 0", "entities");
            // The hologram shows 46/50: the 0-power explosion takes another 2 HP off the 48.
            assertTrue(out.contains("46/50 HP\""), out);
            // After a restart, no entities remain, so the hologram does not persist.
            assertTrue(h.run("restart", "entities").contains("* entities: 0"));
            assertEquals("STONE x3", h.plugin().getWalletManager().getWallet(alice(h).getUniqueId()).getItem(0).toString());
        }
    }

    @Test
    void persistence() {
        try (Host h = new Host(dir)) {
            // Alice's selected group ends up as Guild, created last, while "/tgr Knights"
            // reinforces explicitly for Knights; the explosion takes 50 HP down to 48 before the
            // restart.
            h.run("join Alice", "join Bob", "Alice give STONE 5", "Alice /tgg create Knights", "Alice /tgg invite Bob",
                    "Bob /tgg join Knights", "Alice /tgg create Guild", "Alice /tgr Knights", "Alice place 1 64 1 STONE",
                    "Alice left 1 64 1", "explode 1 64 1 0", "restart");
            UUID a = alice(h).getUniqueId(), b = h.plugin().getServer().getPlayer("Bob").getUniqueId();
            // The lowercase lookup finds "Knights", so stored groups are still matched ignoring
            // case after a reload.
            Group g = h.plugin().getGroupManager().getGroup("knights").orElseThrow();
            assertEquals(a, g.owner);
            assertEquals(Role.MEMBER, g.members.get(b));
            assertTrue(h.plugin().getGroupManager().groupExists("Guild"));
            assertEquals("Guild", h.plugin().getPlayerStateManager().get(alice(h)).group);
            Reinforcement r = rein(h, 1, 64, 1);
            assertEquals(List.of("Knights", Material.STONE, 48), List.of(r.groupName, r.material, r.health));
        }
    }

    @Test
    void townsAndNationsHook() throws Exception {
        try (Host h = new Host(dir, true)) {
            // Alice belongs to T only: 1 64 1 lies in T, 17 64 1 in U, and 40 64 40 in neither, as
            // the later results confirm. Each forbidden spot is tried once by a manual click and
            // once by an auto placement.
            String out = h.run("join Alice", "Alice give STONE 20", "tan claim T 0 0", "tan claim U 1 0", "tan member T Alice",
                    "Alice /tgr", "Alice place 40 64 40 STONE", "Alice left 40 64 40", "Alice place 17 64 1 STONE",
                    "Alice left 17 64 1", "Alice place 1 64 1 STONE", "Alice left 1 64 1", "Alice /tgr", "Alice /tgf",
                    "Alice place 41 64 40 STONE", "Alice place 18 64 1 STONE", "Alice place 2 64 1 STONE", "Alice /tgf");
            // Two occurrences split the transcript into three pieces, one occurrence each from
            // manual mode and auto mode.
            assertEquals(3, out.split("cannot reinforce in the wilderness").length, out);
            assertEquals(3, out.split("cannot reinforce in a territory you are not a member of").length, out);
            assertNotNull(rein(h, 1, 64, 1));
            assertNotNull(rein(h, 2, 64, 1));
            assertNull(rein(h, 40, 64, 40));
            assertNull(rein(h, 17, 64, 1));
            // Auto placements refused in the wilderness and in a foreign town leave no block
            // behind.
            assertEquals(Material.AIR, alice(h).getWorld().getBlockAt(41, 64, 40).getType());
            assertEquals(Material.AIR, alice(h).getWorld().getBlockAt(18, 64, 1).getType());

            // Only the wilderness flag is flipped; the foreign-town flag stays false, and after
            // the restart a wilderness block can be reinforced.
            config(dir, "allow-wilderness-reinforce: false", "allow-wilderness-reinforce: true");
            assertTrue(Files.readString(dir.resolve("plugins/ObnoLix/config.yml")).contains("allow-foreign-town-reinforce: false"));
            h.run("restart", "Alice /tgr", "Alice left 40 64 40");
            assertNotNull(rein(h, 40, 64, 40));
        }
    }

    @Test
    void updateCheck() throws Exception {
        // The update URL points at a local file holding "9.9", and each server gets its own
        // subdirectory so the two configs do not clash.
        Path v = Files.writeString(dir.resolve("v.txt"), "9.9\n");
        config(dir.resolve("a"), "url: \"\"", "url: \"" + v.toUri() + "\"");
        try (Host h = new Host(dir.resolve("a"))) {
            String out = h.run("join Alice op", "join Bob");
            assertTrue(out.contains("[Alice] A new version of ObnoLix is available: 9.9"), out);
            // Only the operator Alice is told about the new version; Bob sees nothing.
            assertFalse(out.contains("[Bob]"), out);
        }
        config(dir.resolve("b"), "url: \"\"", "url: \"" + dir.resolve("none").toUri() + "\"");
        try (Host h = new Host(dir.resolve("b"))) {
            String out = h.run("join Alice op");
            assertFalse(out.contains("new version"), out);
            // An unreachable URL only logs a WARNING, which Host.close tolerates because it fails
            // only on SEVERE.
            assertTrue(h.console.transcript().contains("[ObnoLix] WARNING: Could not check for updates"));
        }
    }

    @Test
    void jsonStores() {
        // Builds the four JSON stores directly, fills them, saves them, and reloads them into
        // fresh instances to check the round trip.
        try (Host h = new Host(dir)) {
            ObnoLix p = h.plugin();
            UUID u = UUID.randomUUID();
            BlockKey k = new BlockKey(u, 1, 2, 3), t = new BlockKey(u, 4, 5, 6);
            GroupDataStore gs = new GroupDataStore(p);
            // The map is keyed by the lowercase group name.
            gs.view().put("knights", new Group("Knights", u));
            PlayerDataStore ps = new PlayerDataStore(p);
            ps.getOrCreate(u).selectedGroup = "Knights";
            ReinforcementDataStore rs = new ReinforcementDataStore(p);
            rs.put(k, new ReinforcementEntry(u, "Knights", Material.DIAMOND, 1800, 7));
            AcidDataStore as = new AcidDataStore(p);
            as.put(k, new AcidEntry(k, t, 1, 2));
            gs.save();
            ps.save();
            rs.save();
            as.save();
            for (String f : List.of("groups", "players", "reinforcements", "acids")) {
                assertTrue(Files.exists(dir.resolve("plugins/ObnoLix/" + f + ".json")), f);
            }
            (gs = new GroupDataStore(p)).load();
            (ps = new PlayerDataStore(p)).load();
            (rs = new ReinforcementDataStore(p)).load();
            (as = new AcidDataStore(p)).load();
            // The group made with u as its owner lists u as OWNER among its members after
            // reloading.
            assertEquals(Role.OWNER, gs.view().get("knights").members.get(u));
            assertEquals("Knights", ps.getOrCreate(u).selectedGroup);
            // The material comes back as the string "DIAMOND" and the hp as 1800.
            assertEquals(List.of("DIAMOND", 1800), List.of(rs.get(k).material, rs.get(k).hp));
            assertEquals(t, as.get(k).targetBlockLocation);
        }
    }

    @Test
    void playerRowWithoutGroupReinforcesForHisPersonalGroup() throws Exception {
        // The player table is seeded before the first start with a NULL group. The UUID follows
        // the offline-mode scheme, a name-based UUID of "OfflinePlayer:" plus the name, so it
        // matches Alice's id.
        Path db = Files.createDirectories(dir.resolve("plugins/ObnoLix")).resolve("database.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE tg_players (uuid TEXT PRIMARY KEY, group_name TEXT)");
            s.executeUpdate("INSERT INTO tg_players VALUES ('"
                    + UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(UTF_8)) + "', NULL)");
        }
        try (Host h = new Host(dir)) {
            String out = h.run("join Alice", "Alice give STONE 1", "Alice /tgr", "Alice place 1 64 1 CHEST",
                    "Alice left 1 64 1", "Alice right 1 64 1");
            // Despite the NULL row, Alice can reinforce, and her chest is not locked against her.
            assertTrue(out.contains("[Alice] Reinforced block with STONE"), out);
            assertFalse(out.contains("locked"), out);
            // The reinforcement names a group that actually exists.
            assertTrue(h.plugin().getGroupManager().getGroup(rein(h, 1, 64, 1).groupName).isPresent());
        }
    }
}
