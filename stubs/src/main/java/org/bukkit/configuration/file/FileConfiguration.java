// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.*;

/** A YAML configuration file (read and written with SnakeYAML). */
public class FileConfiguration extends ConfigurationSection {
    /**
     * This class reads and writes YAML itself, while Bukkit's FileConfiguration is abstract and
     * leaves the format to YamlConfiguration.
     */
    public FileConfigurationOptions options() { return new FileConfigurationOptions(this); }

    void copy(boolean on) {
        copyDefaults = on;
    }

    boolean copy() {
        return copyDefaults;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new FileConfiguration();
        defaults.set(path, value);
    }

    public void setDefaults(ConfigurationSection d) { defaults = d; }

    /**
     * Malformed text raises SnakeYAML's own exception here, not Bukkit's
     * InvalidConfigurationException.
     */
    public void loadFromString(String yaml) {
        clear();
        if (new Yaml().load(yaml) instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), v));
    }

    public void load(File file) throws IOException { loadFromString(Files.readString(file.toPath())); }

    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> m = toMap();
        return m.isEmpty() ? "" : new Yaml(o).dump(m);
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }
}
