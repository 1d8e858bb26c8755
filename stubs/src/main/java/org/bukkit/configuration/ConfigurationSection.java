// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.configuration;

import java.util.*;

/** Values under dotted paths; get(path) and the one-argument getters fall back to the root's defaults. */
public class ConfigurationSection {
    /**
     * This stub is a concrete class, while Bukkit's ConfigurationSection is an interface. Paths
     * here always split on a dot, whereas Bukkit lets the separator be changed through options.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    protected ConfigurationSection defaults;
    protected boolean copyDefaults;

    protected ConfigurationSection() {
        root = this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    private String full(String p) { return path.isEmpty() ? p : path + "." + p; }

    /** The value set here, without defaults. */
    private Object own(String p) {
        Object v = this;
        for (String k : p.split("\\.")) {
            v = v instanceof ConfigurationSection s ? s.map.get(k) : null;
        }
        return v;
    }

    /**
     * An empty path finds no value here, only a default if there is one, whereas Bukkit's get
     * returns the section itself for an empty path.
     */
    public Object get(String p) {
        Object v = own(p);
        return v != null || root.defaults == null ? v : root.defaults.own(full(p));
    }

    public void set(String p, Object v) {
        ConfigurationSection s = this;
        String[] k = p.split("\\.");
        for (int i = 0; i < k.length - 1; i++) {
            if (!(s.map.get(k[i]) instanceof ConfigurationSection)) s.map.put(k[i], new ConfigurationSection(root, s.full(k[i])));
            s = (ConfigurationSection) s.map.get(k[i]);
        }
        String last = k[k.length - 1];
        if (v instanceof Map<?, ?> m) {
            ConfigurationSection c = new ConfigurationSection(root, s.full(last));
            m.forEach((a, b) -> c.set(String.valueOf(a), b));
            v = c;
        }
        if (v == null) {
            s.map.remove(last);
        } else {
            s.map.put(last, v);
        }
    }

    public String getString(String p) { return get(p) == null ? null : get(p).toString(); }
    public String getString(String p, String def) { return own(p) == null ? def : own(p).toString(); }
    public int getInt(String p) { return get(p) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String p, int def) { return own(p) instanceof Number n ? n.intValue() : def; }
    public boolean getBoolean(String p) { return get(p) instanceof Boolean b && b; }
    public boolean getBoolean(String p, boolean def) { return own(p) instanceof Boolean b ? b : def; }
    public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection s ? s : null; }

    /** The keys here (dotted when deep) with their values; with copyDefaults on, the defaults' too. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        put(out, "", deep);
        if (root.copyDefaults && root.defaults != null && (path.isEmpty() ? root.defaults : root.defaults.own(path)) instanceof ConfigurationSection d) {
            d.getValues(deep).forEach(out::putIfAbsent);
        }
        return out;
    }

    private void put(Map<String, Object> out, String pre, boolean deep) {
        map.forEach((k, v) -> {
            out.put(pre + k, v);
            if (deep && v instanceof ConfigurationSection s) s.put(out, pre + k + ".", true);
        });
    }

    /** Plain nested maps for writing YAML, the defaults copied in first when copyDefaults is on. */
    protected Map<String, Object> toMap() {
        if (copyDefaults && defaults != null) {
            defaults.getValues(true).forEach((k, v) -> {
                if (!(v instanceof ConfigurationSection) && own(k) == null) set(k, v);
            });
        }
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }

    protected void clear() { map.clear(); }
}
