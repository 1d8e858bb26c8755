// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.*;
import standin.Host;

/** Base of a plug-in; the stand-in server hands the new instance its description, folder and loader. */
public abstract class JavaPlugin implements Plugin {
    /**
     * Takes its description, data folder and class loader from Host.loading() while it is
     * constructed, so it can only be built inside Host.load, which sets that record and clears it
     * afterwards, unlike Bukkit, where the plug-in class loader supplies them. config.yml is read
     * from the data folder, with the copy inside the jar set as its defaults.
     */
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ClassLoader loader;
    private final Logger logger;
    private FileConfiguration config;

    protected JavaPlugin() {
        Host.Loading l = Host.loading();
        description = l.description();
        dataFolder = l.dataFolder();
        loader = l.loader();
        logger = Host.get().logger(description.getName());
    }

    public void onEnable() { }
    public void onDisable() { }

    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Server getServer() { return Bukkit.getServer(); }
    public boolean isEnabled() { return Host.get().isEnabled(this); }
    public PluginCommand getCommand(String name) { return Host.get().command(this, name); }

    public InputStream getResource(String name) {
        try {
            URL u = Host.resource(loader, name);
            return u == null ? null : u.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration();
        File f = new File(dataFolder, "config.yml");
        try (InputStream in = getResource("config.yml")) {
            if (f.exists()) config.load(f);
            if (in != null) {
                FileConfiguration d = new FileConfiguration();
                d.loadFromString(new String(in.readAllBytes(), "UTF-8"));
                config.setDefaults(d);
            }
        } catch (IOException | RuntimeException e) {
            logger.log(Level.SEVERE, "Cannot load " + f, e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public void saveDefaultConfig() {
        File f = new File(dataFolder, "config.yml");
        if (f.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The plug-in has no config.yml to copy");
            dataFolder.mkdirs();
            Files.copy(in, f.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
