// Stand-in server for ObnoLix (not the product, not Bukkit): the server's internals.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

/** One world with its blocks and entities, the players, plug-ins, listeners, commands and the scheduler. */
public class Host implements Server, PluginManager, BukkitScheduler {
    /**
     * Plays the Bukkit server, plug-in manager and scheduler in one object with a single world
     * named world. Nothing runs by itself: scheduled tasks run only when tick() is called, and
     * async ones run on one background thread, where a real server ticks on a clock and uses a
     * pool of async threads.
     */
    public record Loading(PluginDescriptionFile description, File dataFolder, ClassLoader loader) { }
    public record Cell(Data data, Container state) { }
    private record Reg(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignore) { }
    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer { }

    private static Loading loading;
    private final Path dir;
    private final World world = new World("world");
    private final Map<String, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Block, Cell> cells = new ConcurrentHashMap<>();
    private final Map<Entity, Integer> entities = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<Plugin> enabled = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Reg> regs = new CopyOnWriteArrayList<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "standin-async");
        t.setDaemon(true);
        return t;
    });
    private final StringBuilder out = new StringBuilder();
    private int pending, nextId, mark;
    private volatile long now;

    public Host(Path dir) { this.dir = dir; }
    public static Host get() { return (Host) Bukkit.getServer(); }
    public static Loading loading() { return loading; }

    public void print(String s) {
        synchronized (out) {
            out.append(s).append('\n');
        }
        System.out.println(s);
    }

    /** What was printed since the last call (all of it when all is true). */
    public String take(boolean all) {
        synchronized (out) {
            String s = out.substring(all ? 0 : mark);
            mark = all ? mark : out.length();
            return s;
        }
    }

    public static String strip(String s) { return s == null ? "null" : s.replaceAll("\u00a7.", ""); }

    /** The non-empty slots, one a line: slot:MATERIAL xN name. */
    public static String slots(Inventory inv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) b.append("\n  ").append(i).append(':').append(inv.getItem(i));
        }
        return b.toString();
    }

    public void error(String what, Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        print("[Server] SEVERE: " + what + ": " + t + (st.length > 0 ? " at " + st[0] : ""));
        t.printStackTrace();
    }

    /** Prints "[Name] LEVEL: message". */
    public Logger logger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new StreamHandler() {
            public void publish(LogRecord r) {
                print("[" + name + "] " + r.getLevel() + ": " + new SimpleFormatter().formatMessage(r)
                        + (r.getThrown() == null ? "" : " (" + r.getThrown() + ")"));
            }
        });
        return l;
    }

    public PluginManager getPluginManager() { return this; }
    public BukkitScheduler getScheduler() { return this; }
    public World world() { return world; }
    public World getWorld(UUID id) { return world.getUID().equals(id) ? world : null; }
    public Inventory createInventory(InventoryHolder h, int size, String title) { return new Inventory(h, size, title); }
    public Player player(String name) { return players.get(name.toLowerCase()); }

    public Player join(String name) {
        Player p = new Player(name, new Location(world, 0, 64, 0));
        players.put(name.toLowerCase(), p);
        return p;
    }

    public List<Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    /** The player of that name, else the one with the shortest name starting with it. */
    public Player getPlayer(String name) {
        String n = name.toLowerCase();
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase().startsWith(n))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = player(name);
        // An unknown name gets the UUID that offline mode derives from "OfflinePlayer:" and the
        // name; a server in online mode uses the account's UUID instead.
        return p != null ? p : new Offline(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, null);
    }

    public Cell cell(Block b) { return cells.get(b); }

    public Data data(Block b) {
        Cell c = cells.get(b);
        return c == null ? Data.of(Material.AIR) : c.data().clone();
    }

    public BlockState state(Block b) {
        Cell c = cells.get(b);
        return c != null && c.state() != null ? c.state() : new BlockState(b, b.getType());
    }

    public void set(Block b, Material m) { set(b, Data.of(m)); }

    /** Sets type and data; a container keeps its inventory while its type stays. */
    public void set(Block b, BlockData bd) {
        Data d = ((Data) bd).clone();
        Material m = d.getMaterial();
        Cell old = cells.get(b);
        int size = Data.containerSize(m);
        restore(b, m.isAir() ? null : new Cell(d, old != null && old.data().getMaterial() == m ? old.state()
                : size > 0 ? new Container(b, m, size) : null));
    }

    public void restore(Block b, Cell c) {
        if (c == null) {
            cells.remove(b);
        } else {
            cells.put(b, c);
        }
        print("* set " + b + " " + data(b));
    }

    /** Air, and the block's item (and a container's items) dropped; a door loses both halves. */
    public boolean breakNaturally(Block b) {
        Cell c = cells.remove(b);
        if (c == null) return false;
        Data d = c.data();
        print("* break " + b + " " + d.getMaterial());
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(d.getMaterial())));
        if (c.state() != null) {
            Arrays.stream(c.state().getInventory().getContents()).filter(Objects::nonNull).forEach(drops::add);
        }
        if (d instanceof Bisected h) {
            Block o = b.getRelative(h.getHalf() == Bisected.Half.TOP ? BlockFace.DOWN : BlockFace.UP);
            if (o.getType() == d.getMaterial() && cells.remove(o) != null) {
                print("* break " + o + " " + d.getMaterial());
            }
        }
        if (d instanceof Chest ch && ch.getType() != Chest.Type.SINGLE
                && data(b.getRelative(turn(ch.getFacing(), ch.getType() == Chest.Type.LEFT))) instanceof Chest o) {
            o.setType(Chest.Type.SINGLE);
            set(b.getRelative(turn(ch.getFacing(), ch.getType() == Chest.Type.LEFT)), o);
        }
        drops.forEach(i -> world.dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), i));
        return true;
    }

    /** The face turned a quarter clockwise (NORTH to EAST) or counter-clockwise. */
    public static BlockFace turn(BlockFace f, boolean clockwise) {
        List<BlockFace> r = List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
        return r.contains(f) ? r.get((r.indexOf(f) + (clockwise ? 1 : 3)) % 4) : f;
    }

    public synchronized <T extends Entity> T spawn(T e) {
        entities.put(e, ++nextId);
        print(e instanceof Item i ? "* drop " + i.getItemStack() + " at " + e.getLocation()
                : "* spawn #" + nextId + " " + e.getType() + " at " + e.getLocation());
        return e;
    }

    public void removed(Entity e) {
        print("* remove #" + entities.remove(e) + " " + e.getType() + (e instanceof Item i ? " " + i.getItemStack() : ""));
    }

    public int id(Entity e) { return entities.getOrDefault(e, 0); }

    public List<Entity> entities(World w) {
        synchronized (entities) {
            return entities.keySet().stream().filter(e -> e.getWorld() == w).toList();
        }
    }

    public static URL resource(ClassLoader l, String name) {
        return l instanceof URLClassLoader u ? u.findResource(name) : l.getResource(name);
    }

    /** Reads plugin.yml through the loader, then creates the main class. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        URL yml = resource(loader, "plugin.yml");
        PluginDescriptionFile d;
        try (InputStream in = Objects.requireNonNull(yml, "no plugin.yml").openStream()) {
            d = new PluginDescriptionFile(in);
        }
        return load(d, loader, Class.forName(d.getMain(), true, loader));
    }

    public JavaPlugin load(PluginDescriptionFile d, ClassLoader loader, Class<?> main) throws Exception {
        loading = new Loading(d, dir.resolve("plugins").resolve(d.getName()).toFile(), loader);
        JavaPlugin p;
        try {
            p = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
        plugins.put(d.getName(), p);
        // Only the plain lower-cased name is registered; Bukkit also registers the aliases from
        // plugin.yml and the name prefixed with the plug-in's name.
        d.getCommands().keySet().forEach(n -> commands.put(n.toLowerCase(), new PluginCommand(n, p)));
        return p;
    }

    public void enable(Plugin p) {
        p.getLogger().info("Enabling " + p.getName() + " v" + p.getDescription().getVersion());
        enabled.add(p);
        try {
            p.onEnable();
        } catch (Throwable t) {
            error("Error while enabling " + p.getName(), t);
            disable(p);
        }
    }

    /** Waits for async tasks, calls onDisable, waits again, then drops its tasks and listeners. */
    public void disable(Plugin p) {
        if (enabled.contains(p)) {
            p.getLogger().info("Disabling " + p.getName() + " v" + p.getDescription().getVersion());
            // Bukkit does not wait for async tasks around onDisable; it only cancels the plug-in's
            // tasks afterwards.
            waitAsync();
            try {
                p.onDisable();
            } catch (Throwable t) {
                error("Error while disabling " + p.getName(), t);
            }
            waitAsync();
            enabled.remove(p);
            tasks.removeIf(t -> t.plugin == p);
            regs.removeIf(r -> r.plugin() == p);
        }
    }

    public void unload(Plugin p) {
        plugins.remove(p.getName());
        commands.values().removeIf(c -> c.getPlugin() == p);
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public boolean isEnabled(Plugin p) { return enabled.contains(p); }

    /** The command of that name, if it belongs to p (or to any enabled plug-in when p is null). */
    public PluginCommand command(Plugin p, String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        return c != null && (p == null ? isEnabled(c.getPlugin()) : c.getPlugin() == p) ? c : null;
    }

    /**
     * No check that p is enabled here; Bukkit throws IllegalPluginAccessException when a disabled
     * plug-in registers a listener.
     */
    public void registerEvents(Listener l, Plugin p) {
        Set<Method> ms = new LinkedHashSet<>(List.of(l.getClass().getMethods()));
        ms.addAll(List.of(l.getClass().getDeclaredMethods()));
        for (Method m : ms) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && !m.isBridge() && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                regs.add(new Reg(p, l, m, h.priority(), h.ignoreCancelled()));
            }
        }
    }

    /** Calls the handlers whose parameter type fits, LOWEST to MONITOR. */
    public void callEvent(Event e) {
        for (EventPriority pr : EventPriority.values()) {
            for (Reg r : regs) {
                // Dispatch matches on the parameter type alone, so a handler for an abstract event
                // such as BlockEvent receives its subclasses here, where Bukkit refuses to
                // register a handler for an event class without a handler list. Bukkit also throws
                // when an async event is fired on the main thread; no thread check is made here.
                if (r.priority() == pr && r.method().getParameterTypes()[0].isInstance(e)
                        && !(r.ignore() && e instanceof Cancellable c && c.isCancelled())) {
                    try {
                        r.method().invoke(r.listener(), e);
                    } catch (InvocationTargetException x) {
                        error("Could not pass " + e.getEventName() + " to " + r.plugin().getName(), x.getCause());
                    } catch (IllegalAccessException x) {
                        throw new IllegalStateException(x);
                    }
                }
            }
        }
    }

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long next;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable run, long delay, long period) {
            if (!isEnabled(plugin)) {
                throw new IllegalStateException(plugin.getName() + " is disabled: it cannot schedule tasks");
            }
            this.plugin = plugin;
            this.run = run;
            this.next = now + Math.max(1, delay);
            this.period = period;
        }

        public void cancel() { cancelled = true; }
        public boolean isCancelled() { return cancelled; }
    }

    private Task schedule(Plugin p, Runnable r, long delay, long period) {
        Task t = new Task(p, r, delay, period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 1, 0); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, 0); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, Math.max(1, period)); }

    /** Runs on the one background thread, after the async tasks given before it. */
    public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        // Bukkit runs async tasks on a thread pool, where they may overlap; here they never do.
        Task t = new Task(p, r, 0, 0);
        synchronized (tasks) {
            pending++;
        }
        async.execute(() -> {
            try {
                if (!t.cancelled) r.run();
            } catch (Throwable x) {
                error("Async task of " + p.getName() + " failed", x);
            } finally {
                synchronized (tasks) {
                    pending--;
                    tasks.notifyAll();
                }
            }
        });
        return t;
    }

    /** Waits (at most a minute) until every async task given so far has run. */
    public void waitAsync() {
        long end = System.currentTimeMillis() + 60_000;
        synchronized (tasks) {
            while (pending > 0 && System.currentTimeMillis() < end) {
                try {
                    tasks.wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** One tick: the due tasks run in the order they were given; timers come back after their period. */
    public void tick() {
        // Time advances only when tick() is called, so delays and periods count calls, not a
        // running server's twentieths of a second.
        now++;
        for (Task t : tasks) {
            if (!t.cancelled && t.next <= now) {
                try {
                    t.run.run();
                } catch (Throwable x) {
                    error("Task of " + t.plugin.getName() + " failed", x);
                }
                t.next = now + t.period;
                t.cancelled |= t.period == 0;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
