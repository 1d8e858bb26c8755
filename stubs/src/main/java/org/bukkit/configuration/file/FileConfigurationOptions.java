// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private final FileConfiguration config;

    FileConfigurationOptions(FileConfiguration config) { this.config = config; }

    public FileConfigurationOptions copyDefaults(boolean on) {
        config.copy(on);
        return this;
    }

    public boolean copyDefaults() { return config.copy(); }
}
