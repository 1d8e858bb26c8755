/*
 * Exercises the group commands end to end. Each test starts a Host on a fresh temporary directory
 * and feeds it console lines that join players, run /tgg and /nlc, and click menu slots. It then
 * checks both the printed transcript and the live Group objects fetched from the group manager.
 * Player names are resolved to UUIDs through Bukkit's offline-player lookup, so the assertions use
 * the same ids the commands acted on. Host.close asserts that nothing logged SEVERE, so a test
 * also fails when a handler throws, even if every assertion passed.
 */
package com.obnolix;

import static org.junit.jupiter.api.Assertions.*;

import com.obnolix.events.GroupDeleteEvent;
import com.obnolix.managers.GroupManager;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.Role;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GroupJobsTest {
    /**
     * JUnit gives each test its own directory, so the database and config of one test never leak
     * into the next.
     */
    @TempDir Path dir;

    /**
     * getOfflinePlayer resolves any name, so this also serves players who never join, such as Dave
     * in permissionsByRole and Eve in merge.
     */
    private static UUID id(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    /**
     * Yields null instead of throwing for a missing group, so tests can assertNull after a delete
     * or a merge.
     */
    private static Group group(Host h, String name) {
        return h.plugin().getGroupManager().getGroup(name).orElse(null);
    }

    /**
     * Bukkit.getPlayer looks up an online player, so this is only called for names that have
     * joined.
     */
    private static String current(Host h, String name) {
        return h.plugin().getPlayerStateManager().get(Bukkit.getPlayer(id(name))).group;
    }

    /**
     * Quoting makes the brackets in lines like "[Bob] ..." literal, and limit -1 keeps trailing
     * empty pieces, so a match at the very end still counts; for example, "x[A]y[A]" splits on
     * "[A]" into three pieces, giving a count of 2.
     */
    private static int count(String out, String line) {
        return out.split(Pattern.quote(line), -1).length - 1;
    }

    @Test
    void createGroup() {
        try (Host h = new Host(dir)) {
            // The second create uses lowercase "knights" and is refused, which shows that
            // existence checks ignore case.
            String out = h.run("join Alice", "Alice /tgg create Knights pw", "Alice /tgg create knights");
            assertTrue(out.contains("[Alice] Group created: Knights"), out);
            assertTrue(out.contains("[Alice] Group already exists."), out);
            Group g = group(h, "Knights");
            assertEquals(id("Alice"), g.owner);
            assertEquals("pw", g.password);
            // Creating a group also makes it the creator's selected group.
            assertEquals("Knights", current(h, "Alice"));
        }
    }

    @Test
    void inviteAndJoin() {
        try (Host h = new Host(dir)) {
            // The bare "/tgg" is what prints Bob's pending invite; Bob then joins Knights with no
            // password on the strength of that invite, while Carl gets into Vault with its
            // password.
            String out = h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Vault pw",
                    "Alice /tgg create Knights", "Alice /tgg invite Bob", "Bob /tgg", "Bob /tgg join Knights",
                    "Carl /tgg join Vault pw");
            assertTrue(out.contains("[Bob] You have an invite to join Knights"), out);
            assertTrue(out.contains("[Bob] Joined group Knights"), out);
            assertTrue(out.contains("[Carl] Joined group Vault"), out);
            assertEquals(Role.MEMBER, group(h, "Knights").members.get(id("Bob")));
            assertEquals(Role.MEMBER, group(h, "Vault").members.get(id("Carl")));
            // Accepting the invite consumes it.
            assertTrue(group(h, "Knights").invites.isEmpty());
            assertEquals("Vault", current(h, "Carl"));
        }
    }

    @Test
    void ranks() {
        try (Host h = new Host(dir)) {
            // Trace: Alice owns Knights, and Bob and Carl start as members; Bob becomes ADMIN, and
            // his attempt to make Carl ADMIN hits the rank cap, while making Carl MOD succeeds.
            String out = h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Knights pw", "Bob /tgg join Knights pw",
                    "Carl /tgg join Knights pw", "Alice /tgg promote Bob ADMIN", "Bob /tgg promote Carl ADMIN",
                    "Bob /tgg promote Alice MEMBER", "Bob /tgg demote Alice", "Bob /tgg kick Knights Alice",
                    "Bob /tgg promote Carl MOD", "Alice /tgg demote Bob", "Alice /tgg promote Bob KING");
            Group g = group(h, "Knights");
            assertEquals(1, count(out, "[Bob] You cannot promote a member to your own rank or higher."), out);
            // The three refusals are Bob's promote, demote and kick aimed at Alice, the owner, who
            // outranks him.
            assertEquals(3, count(out, "[Bob] You cannot modify a member of equal or higher rank."), out);
            assertEquals(Role.OWNER, g.members.get(id("Alice")));
            assertEquals(Role.MOD, g.members.get(id("Carl")));
            assertTrue(out.contains("[Alice] Set rank of Bob to ADMIN"), out);
            assertTrue(out.contains("[Alice] Demoted Bob to MOD"), out);
            assertTrue(out.contains("[Alice] Invalid rank."), out);
            // Demoting drops Bob one step from ADMIN to MOD, and the unknown rank KING changes
            // nothing.
            assertEquals(Role.MOD, g.members.get(id("Bob")));
            out = h.run("Alice /tgg transfer Bob");
            assertTrue(out.contains("[Alice] Transferred group ownership to Bob"), out);
            // The Group fetched before the transfer already shows the new owner, so the transfer
            // mutates that same object; the previous owner is kept on as ADMIN.
            assertEquals(id("Bob"), g.owner);
            assertEquals(Role.ADMIN, g.members.get(id("Alice")));
        }
    }

    @Test
    void blacklist() {
        try (Host h = new Host(dir)) {
            // /tgmass 2 reinforces the chest for Alice's selected group, Knights; after
            // blacklisting, Bob is refused both on rejoining with the right password and at the
            // chest.
            String out = h.run("join Alice op", "join Bob", "Alice /tgg create Knights pw",
                    "Bob /tgg join Knights pw", "Alice place 1 64 0 CHEST", "Alice /tgmass 2",
                    "Alice /tgg blacklist Bob", "Bob /tgg join Knights pw", "Bob right 1 64 0");
            Group g = group(h, "Knights");
            assertTrue(out.contains("[Alice] Blacklisted Bob from Knights"), out);
            assertTrue(out.contains("[Bob] You are blacklisted from this group."), out);
            assertTrue(out.contains("[Bob] This chest is locked by Knights!"), out);
            assertFalse(g.members.containsKey(id("Bob")));
            assertTrue(g.blacklist.contains(id("Bob")));
        }
    }

    @Test
    void merge() {
        try (Host h = new Host(dir)) {
            // Alice joins A last, so A becomes her selected group and "merge B" folds A into B;
            // the reinforcement made with /tgmass 1 is therefore made for A, and the final restart
            // shows the merged state surviving a reload.
            String out = h.run("join Alice op", "join Bob", "join Carl", "join Dave", "Alice /tgg create B pw",
                    "Carl /tgg join B pw", "Alice /tgg promote Carl ADMIN", "Dave /tgg create A pw", "Alice /tgg join A pw",
                    "Bob /tgg join A pw", "Carl /tgg join A pw", "Dave /tgg blacklist Eve", "Dave /tgg", "Dave click 0",
                    "Dave click 13", "Dave click 11", "Alice place 1 64 0 STONE", "Alice /tgmass 1", "Alice /tgg merge B", "restart");
            assertTrue(out.contains("[Alice] Successfully merged A into B"), out);
            assertNull(group(h, "A"));
            Group b = group(h, "B");
            // Bob came only from A as a MEMBER; Carl keeps his higher B rank of ADMIN over his A
            // rank of MEMBER; Dave, A's owner, lands as ADMIN; and A's blacklist entry for Eve is
            // carried over.
            assertEquals(Role.MEMBER, b.members.get(id("Bob")));
            assertEquals(Role.ADMIN, b.members.get(id("Carl")));
            assertEquals(Role.ADMIN, b.members.get(id("Dave")));
            assertTrue(b.blacklist.contains(id("Eve")));
            // The reinforcement made for A now names B.
            assertEquals("B", h.plugin().getReinforcementManager().get(Bukkit.getPlayer(id("Alice")).getWorld().getBlockAt(1, 64, 0)).groupName);
        }
    }

    /**
     * Records the name carried by each GroupDeleteEvent, in order, so the test can check that
     * deleting fires exactly one event.
     */
    public static class Deletions implements Listener {
        final List<String> names = new ArrayList<>();

        @EventHandler
        public void on(GroupDeleteEvent e) {
            names.add(e.getGroupName());
        }
    }

    @Test
    void leaveKickDelete() {
        try (Host h = new Host(dir)) {
            Deletions seen = new Deletions();
            Bukkit.getPluginManager().registerEvents(seen, h.plugin());
            // After Bob leaves, Alice is refused leaving her own group, and she kicks Carl,
            // leaving herself as the sole member.
            String out = h.run("join Alice op", "join Bob", "join Carl", "Alice /tgg create Knights pw",
                    "Bob /tgg join Knights pw", "Carl /tgg join Knights pw", "Bob /tgg leave Knights",
                    "Alice /tgg leave Knights", "Alice /tgg kick Knights Carl");
            assertTrue(out.contains("[Bob] You left group Knights"), out);
            assertTrue(out.contains("[Alice] You cannot leave a group you own."), out);
            assertTrue(out.contains("[Alice] Removed Carl from group."), out);
            assertEquals(1, group(h, "Knights").members.size());
            // Bob is no longer a member when he breaks Alice's reinforced stone; "entities" then
            // lists what is left in the world after the delete.
            out = h.run("Alice place 1 64 0 STONE", "Alice /tgmass 2", "Bob break 1 64 0",
                    "Alice /tgg delete Knights", "entities");
            assertTrue(out.contains("[Alice] Group Knights deleted."), out);
            // Only the transcript after the delete message is searched, so the test passes only if
            // no ARMOR_STAND remains once the group is deleted.
            assertFalse(out.substring(out.indexOf("deleted.")).contains("ARMOR_STAND"), out);
            assertNull(group(h, "Knights"));
            // Deleting the group also drops the reinforcements recorded for it.
            assertNull(h.plugin().getReinforcementManager().get(Bukkit.getPlayer(id("Alice")).getWorld().getBlockAt(1, 64, 0)));
            assertEquals(List.of("Knights"), seen.names);
        }
    }

    @Test
    void groupMenus() {
        try (Host h = new Host(dir)) {
            String out = h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Knights pw",
                    "Bob /tgg join Knights pw", "Carl /tgg join Knights pw", "Alice /tgg promote Carl ADMIN",
                    "Alice /tgg promote Bob PUBLIC", "Alice give STONE 1", "Alice /tgg", "Alice click 0", "Alice click 11");
            // Slot 0 of "Your Groups" shows the selected group's name on a NETHERITE_CHESTPLATE
            // icon.
            assertTrue(out.contains("* Alice opens \"Your Groups\"\n  0:NETHERITE_CHESTPLATE x1 Knights"), out);
            assertTrue(out.contains("* Alice opens \"Group: Knights\""), out);
            // The member listing has no fixed slot for Bob, so the regex reads his slot number
            // from the printed menu and reuses it for the clicks that follow.
            Matcher m = Pattern.compile("(\\d+):\\S+ x1 Bob\n").matcher(out);
            assertTrue(m.find(), out);
            String bob = "Alice click " + m.group(1);
            Group g = group(h, "Knights");
            out = h.run(bob);
            // Bob was set to PUBLIC, so one plain click raises him exactly one rank, to MEMBER.
            assertTrue(out.contains("[Alice] Promoted Bob to MEMBER"), out);
            assertEquals(Role.MEMBER, g.members.get(id("Bob")));
            // A second click by Alice raises Bob to MOD; Carl, an ADMIN, reuses the same slot
            // number and is refused, because the next step would reach his own rank.
            h.run(bob);
            out = h.run("Carl /tgg", "Carl click 0", "Carl click 11", bob.replace("Alice", "Carl"));
            assertTrue(out.contains("[Carl] You cannot promote a member to your own rank or higher."), out);
            assertEquals(Role.MOD, g.members.get(id("Bob")));
            // A right click lowers Bob one rank, from MOD back to MEMBER.
            h.run(bob + " right");
            assertEquals(Role.MEMBER, g.members.get(id("Bob")));
            // A shift click on Bob's slot removes him from the group.
            out = h.run("Alice click 81", bob + " shift");
            assertTrue(out.contains("[Alice] Removed Bob from group."), out);
            assertFalse(g.members.containsKey(id("Bob")));
            out = h.run("Alice close", "Alice /tgg", "Alice click 0", "Alice click 13", "Alice click 1", "Alice click 54");
            assertTrue(out.contains("* Alice opens \"Perms [MEMBER]: Knights\""), out);
            // After the permissions menu is reached through these clicks, the MEMBER role holds
            // both BUILD and REINFORCE.
            assertTrue(g.rolePermissions.get(Role.MEMBER).contains(GroupPermission.BUILD));
            assertTrue(g.rolePermissions.get(Role.MEMBER).contains(GroupPermission.REINFORCE));
        }
    }

    @Test
    void groupChat() {
        try (Host h = new Host(dir)) {
            // Bob's selected group is Own, created after he joined Knights, so "/nlc Knights" must
            // switch his group before enabling chat.
            String out = h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Knights pw",
                    "Bob /tgg join Knights pw", "Bob /tgg create Own", "Carl /nlc Knights",
                    "Alice /nlc", "Alice chat hello", "Bob /nlc Knights", "Bob chat hi");
            assertTrue(out.contains("[Carl] You are not a member of Knights."), out);
            assertTrue(out.contains("[Alice] Group Chat (Knights): ON"), out);
            assertTrue(out.contains("[Bob] Switched to group Knights and enabled chat."), out);
            for (String line : List.of("[Knights] Alice: hello", "[Knights] Bob: hi")) {
                // Every chat line reaches each Knights member exactly once, sender included.
                assertEquals(1, count(out, "[Alice] " + line), out);
                assertEquals(1, count(out, "[Bob] " + line), out);
            }
            // Carl's only output is his refusal, so group chat never reaches a non-member.
            assertEquals(1, count(out, "[Carl] "), out);
        }
    }

    @Test
    void permissionsByRole() {
        try (Host h = new Host(dir)) {
            // Ranks before the checks: Alice is OWNER, Bob MEMBER and Carl MOD, while Dave never
            // joins.
            h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Knights pw",
                    "Bob /tgg join Knights pw", "Carl /tgg join Knights pw", "Alice /tgg promote Carl MOD");
            GroupManager gm = h.plugin().getGroupManager();
            Group g = group(h, "Knights");
            // Both the owner and a MOD are blacklisted to show which rule wins.
            g.blacklist.add(id("Alice"));
            g.blacklist.add(id("Carl"));
            for (GroupPermission p : GroupPermission.values()) {
                // The owner passes every check despite being on the blacklist.
                assertTrue(gm.hasPermission(g, id("Alice"), p), p.name());
                // By default, a MEMBER holds only REINFORCE and BYPASS.
                assertEquals(p == GroupPermission.REINFORCE || p == GroupPermission.BYPASS,
                        gm.hasPermission(g, id("Bob"), p), p.name());
                // Being blacklisted removes every permission even from a MOD.
                assertFalse(gm.hasPermission(g, id("Carl"), p), p.name());
                assertFalse(gm.hasPermission(g, id("Dave"), p), p.name());
            }
            // Dropping the PUBLIC entry and saving tests that a group stored without that role
            // reloads denying an outsider REINFORCE; after the restart, the group is fetched again
            // from the new manager.
            g.rolePermissions.remove(Role.PUBLIC);
            gm.saveGroup(g);
            h.run("restart");
            assertFalse(h.plugin().getGroupManager().hasPermission(group(h, "Knights"), id("Dave"), GroupPermission.REINFORCE));
        }
    }

    @Test
    void groupCommandRefusals() {
        try (Host h = new Host(dir)) {
            // Open has no password, while Knights has "pw"; Bob is a plain member of Knights.
            String out = h.run("join Alice", "join Bob", "join Carl", "Alice /tgg create Open",
                    "Alice /tgg create Knights pw", "Bob /tgg join Knights pw");
            for (String sub : List.of("create", "join", "invite", "promote Bob", "demote", "blacklist",
                    "transfer", "merge", "leave", "delete", "kick Knights")) {
                String word = sub.split(" ")[0];
                // Every usage line names the subcommand followed by "<", even for "promote Bob"
                // and "kick Knights", where one argument was given.
                assertTrue(h.run("Bob /tgg " + sub).contains("[Bob] Usage: /tgg " + word + " <"), sub);
            }
            // Every command here is refused: Bob is a plain member, Carl omits or mistypes the
            // Knights password, Open still needs an invite without a password, and "fly" is not a
            // subcommand.
            out = h.run("Bob /tgg invite Carl", "Bob /tgg promote Carl MOD", "Bob /tgg demote Alice",
                    "Bob /tgg blacklist Alice", "Bob /tgg transfer Bob", "Bob /tgg merge Open",
                    "Bob /tgg delete Knights", "Bob /tgg kick Knights Alice", "Carl /tgg join Knights",
                    "Carl /tgg join Knights bad", "Carl /tgg join Open", "Carl /tgg join Nowhere", "Carl /tgg fly");
            for (String refusal : List.of("[Bob] You do not have permission to invite players.",
                    "[Bob] You do not have permission to promote members.",
                    "[Bob] You do not have permission to demote members.",
                    "[Bob] You do not have permission to manage blacklist.",
                    "[Bob] Only the owner can transfer the group.",
                    "[Bob] You need merge permission in both groups.",
                    "[Bob] You do not have permission to delete this group.",
                    "[Bob] You do not have permission to kick members.",
                    "[Carl] No invite found for Open", "[Carl] Group not found.", "[Carl] Unknown subcommand.")) {
                assertTrue(out.contains(refusal), refusal + "\n" + out);
            }
            // Joining Knights with no password and joining with a wrong one print the same
            // message, hence two counts.
            assertEquals(2, count(out, "[Carl] Incorrect group password."), out);
            Group g = group(h, "Knights");
            // None of the refused commands changed ownership, membership or the existence of Open.
            assertEquals(id("Alice"), g.owner);
            assertEquals(2, g.members.size());
            assertNotNull(group(h, "Open"));
        }
    }
}
