// Stand-in server for ObnoLix (not the product, not Bukkit): the console that plays the server's part.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;

/** Runs the console lines of HOST.md: one tick after each line, then a wait for the async tasks. */
public class Console {
    /**
     * Drives the Host from text lines, turning each line into a join, a block change or a fired
     * event, then one tick and a wait for async tasks. Everything, chat included, runs on the
     * calling thread, and explosions, pistons and hoppers are simplified forms of the game's.
     */
    private final Host host;
    private final World world;
    private final Path jar;
    private ClassLoader loader;
    private Plugin main;
    private TownsAndNations towns;

    public Console(Path serverDir, boolean towns, ClassLoader pluginLoader) { this(serverDir, towns, pluginLoader, null); }

    private Console(Path serverDir, boolean withTowns, ClassLoader pluginLoader, Path jar) {
        host = new Host(serverDir);
        Bukkit.setServer(host);
        world = host.world();
        this.jar = jar;
        loader = pluginLoader;
        if (withTowns) {
            try {
                towns = (TownsAndNations) host.load(new PluginDescriptionFile("TownsAndNations", "1.0",
                        TownsAndNations.class.getName()), Console.class.getClassLoader(), TownsAndNations.class);
                host.enable(towns);
            } catch (Exception e) {
                host.error("Could not load TownsAndNations", e);
            }
        }
        start();
        host.waitAsync();
    }

    /** args: the plug-in jar, then --towns to load the TownsAndNations stand-in first; lines come on stdin. */
    public static void main(String[] args) throws IOException {
        Console c = new Console(Path.of("").toAbsolutePath(), List.of(args).contains("--towns"), null,
                Path.of(args[0]).toAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.isBlank()) System.out.println("> " + line);
            c.exec(line);
        }
        c.close();
    }

    private void start() {
        try {
            if (jar != null) {
                loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Console.class.getClassLoader());
            }
            if (loader != null) host.enable(main = host.load(loader));
        } catch (Exception e) {
            host.error("Could not load the plug-in", e);
        }
    }

    private void stop() throws IOException {
        if (main != null) {
            host.disable(main);
            host.unload(main);
            main = null;
        }
        if (jar != null && loader instanceof URLClassLoader u) u.close();
    }

    /** Everything printed since this console started. */
    public String transcript() { return host.take(true); }

    public void close() {
        try {
            stop();
        } catch (IOException e) {
            host.error("Could not close the plug-in jar", e);
        }
        if (towns != null) host.disable(towns);
        host.shutdown();
    }

    /** Runs one line, one tick, waits for the async tasks; returns what was printed meanwhile. */
    public String exec(String line) {
        String l = line.strip();
        if (!l.isEmpty() && !l.startsWith("#")) {
            try {
                run(l.split(" +"), line.endsWith(" "));
            } catch (Exception e) {
                host.print("! " + (e instanceof IndexOutOfBoundsException ? "missing argument" : e.getMessage()));
            }
            host.tick();
            host.waitAsync();
        }
        return host.take(false);
    }

    private void run(String[] w, boolean blankLast) throws IOException {
        switch (w[0]) {
            case "join" -> {
                List<String> f = List.of(w);
                if (host.player(w[1]) != null) throw new IllegalArgumentException(w[1] + " is already online");
                Player p = host.join(w[1]);
                p.setOp(f.contains("op"));
                p.setGameMode(f.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL);
                host.print("* " + w[1] + " joins" + (p.isOp() ? " (op)" : "") + (f.contains("creative") ? " (creative)" : ""));
                host.callEvent(new PlayerJoinEvent(p, w[1] + " joined the game"));
            }
            case "explode" -> explode(at(w, 1), num(w[4]), w.length > 5 ? w[5] : "tnt");
            case "power" -> {
                Block b = at(w, 1);
                BlockRedstoneEvent e = new BlockRedstoneEvent(b, 0, 15);
                host.callEvent(e);
                host.print("* power " + b + ": current " + e.getNewCurrent());
                if (e.getNewCurrent() > 0 && b.getBlockData() instanceof Openable o && !o.isOpen()) open(b, true);
            }
            case "hopper" -> hopper(at(w, 1), at(w, 4));
            case "piston" -> piston(at(w, 1), BlockFace.valueOf(w[4].toUpperCase()));
            case "burn" -> {
                if (fire(new BlockBurnEvent(at(w, 1), null))) at(w, 1).setType(Material.AIR);
            }
            case "enderman" -> {
                if (fire(new EntityChangeBlockEvent(new Entity(EntityType.ENDERMAN, at(w, 1).getLocation()), at(w, 1),
                        Data.of(Material.AIR)))) { at(w, 1).setType(Material.AIR); }
            }
            case "chunkload" -> {
                host.print("* chunk " + w[1] + " " + w[2] + " loads");
                host.callEvent(new ChunkLoadEvent(world.getChunkAt(num(w[1]), num(w[2])), false));
            }
            case "tan" -> {
                if (towns == null) {
                    throw new IllegalArgumentException("TownsAndNations is not loaded (start with --towns)");
                } else if (w[1].equals("claim")) {
                    towns.claim(w[2], world.getChunkAt(num(w[3]), num(w[4])));
                    host.print("* town " + w[2] + " claims chunk " + w[3] + " " + w[4]);
                } else {
                    towns.member(w[2], Bukkit.getOfflinePlayer(w[3]).getUniqueId());
                    host.print("* " + w[3] + " joins town " + w[2]);
                }
            }
            case "block" -> host.print("* block " + at(w, 1) + ": " + at(w, 1).getBlockData()
                    + (at(w, 1).getState() instanceof Container c ? Host.slots(c.getInventory()) : ""));
            case "entities", "drops" -> {
                List<Entity> es = world.getEntities().stream().filter(e -> e instanceof Item == w[0].equals("drops")).toList();
                host.print("* " + w[0] + ": " + es.size());
                for (Entity e : es) {
                    host.print("  #" + host.id(e) + " " + (e instanceof Item i ? i.getItemStack() : e.getType()) + " at "
                            + e.getLocation() + (e.getCustomName() != null ? " \"" + Host.strip(e.getCustomName()) + "\"" : "")
                            + (e.getScoreboardTags().isEmpty() ? "" : " " + e.getScoreboardTags()));
                }
            }
            case "tick" -> {
                for (int i = num(w[1]); i > 0; i--) {
                    host.tick();
                    host.waitAsync();
                }
            }
            case "restart" -> {
                stop();
                start();
            }
            default -> {
                Player p = host.player(w[0]);
                if (p == null) throw new IllegalArgumentException("no player or verb " + w[0]);
                playerVerb(p, w, blankLast);
            }
        }
    }

    private void playerVerb(Player p, String[] w, boolean blankLast) {
        String v = w[1], name = p.getName();
        if (v.startsWith("/")) {
            w[1] = v.substring(1);
            command(p, Arrays.copyOfRange(w, 1, w.length));
            return;
        }
        switch (v) {
            case "tab" -> {
                List<String> a = new ArrayList<>(List.of(w).subList(3, w.length));
                if (a.isEmpty() || blankLast) a.add("");
                List<String> r = tab(p, w[2], a.toArray(String[]::new));
                host.print("* tab: " + (r.isEmpty() ? "(none)" : String.join(", ", r)));
            }
            case "give" -> {
                p.getInventory().addItem(new ItemStack(mat(w[2]), num(w[3])));
                host.print("* " + name + " gets " + mat(w[2]) + " x" + w[3]);
            }
            case "inv" -> {
                String s = Host.slots(p.getInventory());
                host.print("* " + name + " inventory:" + (s.isEmpty() ? " (empty)" : s));
            }
            case "tp" -> {
                p.teleport(new Location(world, num(w[2]), num(w[3]), num(w[4])));
                host.print("* " + name + " at " + p.getLocation());
            }
            case "place" -> place(p, w);
            case "break" -> {
                if (fire(new BlockBreakEvent(at(w, 2), p))) at(w, 2).breakNaturally();
            }
            case "left", "right", "step" -> {
                Block b = at(w, 2);
                Action a = v.equals("left") ? Action.LEFT_CLICK_BLOCK : v.equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.PHYSICAL;
                // As in the game, a step (PHYSICAL) is made with no hand.
                if (fire(new PlayerInteractEvent(p, a, null, b, BlockFace.UP, a == Action.PHYSICAL ? null : EquipmentSlot.HAND))
                        && a == Action.RIGHT_CLICK_BLOCK) {
                    if (b.getState() instanceof Container c) {
                        p.openInventory(c.getInventory());
                    } else if (b.getBlockData() instanceof Openable o && b.getType() != Material.IRON_DOOR) {
                        open(b, !o.isOpen());
                    }
                }
            }
            case "chat" -> {
                Set<Player> to = new LinkedHashSet<>(host.getOnlinePlayers());
                // The event is marked synchronous and fired on this thread, and the line sent to
                // the recipients ignores the event's format; Bukkit fires player chat
                // asynchronously and formats it with getFormat().
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(false, p, String.join(" ", List.of(w).subList(2, w.length)), to);
                if (fire(e)) to.forEach(r -> r.sendMessage("<" + name + "> " + e.getMessage()));
            }
            case "click" -> {
                String k = w.length > 3 ? w[3] : "";
                fire(new InventoryClickEvent(view(p), num(w[2]),
                        k.equals("right") ? ClickType.RIGHT : k.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT));
            }
            case "put" -> {
                InventoryView view = view(p);
                int n = take(p.getInventory(), mat(w[2]), num(w[3]));
                view.getTopInventory().addItem(new ItemStack(mat(w[2]), n)).values().forEach(p.getInventory()::addItem);
                host.print("* " + name + " puts " + mat(w[2]) + " x" + n + " into \"" + Host.strip(view.getTitle()) + "\"");
            }
            case "close" -> {
                view(p);
                p.closeInventory();
            }
            default -> throw new IllegalArgumentException("unknown verb " + v);
        }
    }

    /** Runs the command's executor; prints the plugin.yml usage when it returns false. */
    private void command(Player p, String[] w) {
        PluginCommand c = host.command(null, w[0]);
        try {
            if (c == null) {
                p.sendMessage("Unknown command: /" + w[0]);
            } else if (c.getExecutor() == null || !c.getExecutor().onCommand(p, c, w[0], Arrays.copyOfRange(w, 1, w.length))) {
                Object usage = c.getPlugin().getDescription().getCommands().get(c.getName()).get("usage");
                if (usage != null) p.sendMessage(usage.toString().replace("<command>", w[0]));
            }
        } catch (Throwable t) {
            host.error("Unhandled exception in /" + String.join(" ", w), t);
            p.sendMessage("An internal error occurred in /" + w[0] + ".");
        }
    }

    /** The completer's list; without a completer (or a null list) the matching online players' names. */
    private List<String> tab(Player p, String label, String[] args) {
        PluginCommand c = host.command(null, label);
        List<String> r = null;
        try {
            if (c != null && c.getTabCompleter() != null) r = c.getTabCompleter().onTabComplete(p, c, label, args);
        } catch (Throwable t) {
            host.error("Unhandled exception completing /" + label, t);
        }
        String last = args[args.length - 1].toLowerCase();
        return r != null ? r : host.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(last)).toList();
    }

    /** Sets the block (a door both halves), then BlockPlaceEvent: cancelled puts air back, else survival uses one item, if held. */
    private void place(Player p, String[] w) {
        Block b = at(w, 2);
        Material m = mat(w[5]);
        Data d = Data.of(m);
        for (int i = 6; i < w.length; i++) {
            if (w[i].equals("left") || w[i].equals("right")) {
                d.setType(Chest.Type.valueOf(w[i].toUpperCase()));
            } else {
                d.setFacing(BlockFace.valueOf(w[i].toUpperCase()));
            }
        }
        List<Block> bs = d instanceof Bisected ? List.of(b, b.getRelative(BlockFace.UP)) : List.of(b);
        boolean survival = p.getGameMode() != GameMode.CREATIVE;
        if (!m.isBlock() || bs.stream().anyMatch(x -> !x.getType().isAir())) {
            throw new IllegalArgumentException("cannot place " + m + " at " + b);
        }
        for (Block x : bs) {
            d.setHalf(x == b ? Bisected.Half.BOTTOM : Bisected.Half.TOP);
            x.setBlockData(d);
        }
        if (!fire(new BlockPlaceEvent(b, p))) {
            bs.forEach(x -> host.restore(x, null));
        } else if (survival) {
            // One item of the material is taken from any slot, not from the hand the game places
            // with; a player who has none still places the block.
            take(p.getInventory(), m, 1);
        }
    }

    private void explode(Block c, int r, String kind) {
        List<Block> list = new ArrayList<>();
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // Every non-air block in the sphere is listed, without the game's blast
                    // resistance or randomness.
                    if (x * x + y * y + z * z <= r * r && !c.getRelative(x, y, z).getType().isAir()) {
                        list.add(c.getRelative(x, y, z));
                    }
                }
            }
        }
        Location at = c.getLocation().add(0.5, 0.5, 0.5);
        host.print("* explosion (" + kind + ") at " + c + ": " + list.size() + " blocks");
        if (fire(kind.equals("block") ? new BlockExplodeEvent(c, list, 1f) : new EntityExplodeEvent(
                new Entity(kind.equals("wind") ? EntityType.WIND_CHARGE : EntityType.TNT, at), at, list, 1f))
                && !kind.equals("wind")) {
            // Each listed block drops its item whatever yield the listeners set; in the game the
            // yield is the chance of a drop.
            list.forEach(Block::breakNaturally);
        }
    }

    /** One item from the first container's first filled slot to the second container. */
    private void hopper(Block a, Block b) {
        if (!(a.getState() instanceof Container from) || !(b.getState() instanceof Container to)) {
            throw new IllegalArgumentException("hopper needs two containers");
        }
        ItemStack one = Arrays.stream(from.getInventory().getContents()).filter(Objects::nonNull).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(a + " is empty")).clone();
        one.setAmount(1);
        InventoryMoveItemEvent e = new InventoryMoveItemEvent(inventory(a, from), one, inventory(b, to), true);
        if (fire(e) && take(from.getInventory(), e.getItem().getType(), 1) == 1) {
            to.getInventory().addItem(e.getItem());
            host.print("* hopper moves " + e.getItem() + " from " + a + " to " + b);
        }
    }

    /** A container's inventory; for a chest with a partner chest, as in the game, the double chest's. */
    private Inventory inventory(Block b, Container c) {
        if (!(b.getBlockData() instanceof Chest ch) || ch.getType() == Chest.Type.SINGLE
                || !(b.getRelative(Host.turn(ch.getFacing(), ch.getType() == Chest.Type.LEFT)).getState() instanceof Container o)) {
            return c.getInventory();
        }
        return ch.getType() == Chest.Type.LEFT ? new DoubleChest(c, o).getInventory() : new DoubleChest(o, c).getInventory();
    }

    /** Pushes the blocks in front (up to 12) one step. */
    private void piston(Block p, BlockFace f) {
        List<Block> bs = new ArrayList<>();
        // Blocks the game cannot push, such as obsidian, are pushed here too.
        for (Block n = p.getRelative(f); !n.getType().isAir() && bs.size() < 12; n = n.getRelative(f)) {
            bs.add(n);
        }
        host.print("* piston " + p + " pushes " + bs.size() + " blocks " + f);
        if (fire(new BlockPistonExtendEvent(p, bs, f))) {
            for (int i = bs.size() - 1; i >= 0; i--) {
                bs.get(i).getRelative(f).setBlockData(bs.get(i).getBlockData());
                bs.get(i).setType(Material.AIR);
            }
        }
    }

    /** Opens or closes a gate or a door (both halves). */
    private void open(Block b, boolean open) {
        List<Block> bs = new ArrayList<>(List.of(b));
        if (b.getBlockData() instanceof Bisected h) {
            bs.add(b.getRelative(h.getHalf() == Bisected.Half.TOP ? BlockFace.DOWN : BlockFace.UP));
        }
        for (Block x : bs) {
            if (x.getBlockData() instanceof Openable o) {
                o.setOpen(open);
                x.setBlockData(o);
            }
        }
    }

    /** Calls the event; false (and a line) when it ends cancelled. */
    private boolean fire(Event e) {
        host.callEvent(e);
        boolean off = e instanceof Cancellable c && c.isCancelled();
        if (off) host.print("* " + e.getEventName() + " cancelled");
        return !off;
    }

    private static int take(Inventory inv, Material m, int n) {
        int got = 0;
        for (int i = 0; i < inv.getSize() && got < n; i++) {
            ItemStack s = inv.getItem(i);
            if (s != null && s.getType() == m) {
                int k = Math.min(n - got, s.getAmount());
                s.setAmount(s.getAmount() - k);
                got += k;
                inv.setItem(i, s.getAmount() == 0 ? null : s);
            }
        }
        return got;
    }

    private static InventoryView view(Player p) {
        return Objects.requireNonNull(p.getOpenInventory(), p.getName() + " has no inventory open");
    }

    private Block at(String[] w, int i) { return world.getBlockAt(num(w[i]), num(w[i + 1]), num(w[i + 2])); }
    private static int num(String s) { return Integer.parseInt(s); }

    private static Material mat(String s) {
        return Objects.requireNonNull(Material.getMaterial(s.toUpperCase()), "unknown material " + s);
    }
}
