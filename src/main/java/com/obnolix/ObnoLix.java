/*
 * Acts as the plugin's entry point: onEnable builds every manager, hooks TownsAndNations when
 * present, wires commands and listeners, and starts the recurring acid task, while onDisable saves
 * and releases what the managers hold. The database is initialised before any manager that
 * receives it, and every manager is assigned before any command or listener object is constructed.
 * The getters at the bottom are how commands and listeners, which are all given this plugin
 * instance, reach the shared managers. Manager state therefore lives once, in the fields here, for
 * the plugin's lifetime.
 */
package com.obnolix;

import com.obnolix.commands.AcidCommand;
import com.obnolix.commands.BypassCommand;
import com.obnolix.commands.GroupChatCommand;
import com.obnolix.commands.GroupCommand;
import com.obnolix.commands.InfoCommand;
import com.obnolix.commands.MassReinforceCommand;
import com.obnolix.commands.NormalCommand;
import com.obnolix.commands.TGFCommand;
import com.obnolix.commands.TGRCommand;
import com.obnolix.commands.TakeawayTabCompleter;
import com.obnolix.commands.WalletCommand;
import com.obnolix.hooks.TownsHookListener;
import com.obnolix.listeners.BlockBreakListener;
import com.obnolix.listeners.BlockInteractListener;
import com.obnolix.listeners.BlockPlaceListener;
import com.obnolix.listeners.ChatListener;
import com.obnolix.listeners.EnvironmentListener;
import com.obnolix.listeners.ExplosionListener;
import com.obnolix.listeners.HologramCleaner;
import com.obnolix.listeners.ProtectionListener;
import com.obnolix.listeners.WalletListener;
import com.obnolix.managers.AcidManager;
import com.obnolix.managers.GroupManager;
import com.obnolix.managers.HologramManager;
import com.obnolix.managers.NameLayerGUI;
import com.obnolix.managers.PlayerStateManager;
import com.obnolix.managers.ReinforcementManager;
import com.obnolix.managers.WalletManager;
import com.obnolix.storage.DatabaseManager;
import com.obnolix.util.Msg;
import com.obnolix.util.UpdateChecker;

import org.bukkit.plugin.java.JavaPlugin;

public final class ObnoLix extends JavaPlugin 
{
    private DatabaseManager databaseManager;
    private PlayerStateManager playerStateManager;
    private GroupManager groupManager;
    private ReinforcementManager reinforcementManager;
    private HologramManager hologramManager;
    private NameLayerGUI nameLayerGUI;
    private AcidManager acidManager;
    private WalletManager walletManager;

    @Override
    public void onEnable() 
    {
        // Writes the bundled config.yml to the data folder only if no file exists there yet, so an
        // edited config is never overwritten.
        saveDefaultConfig();
        Msg.init(this);
        getLogger().info("ObnoLix " + getDescription().getVersion() + " Loading...");
        
        databaseManager = new DatabaseManager(this);
        // init runs before the three managers built below receive databaseManager, so they get an
        // initialised instance.
        databaseManager.init();
        
        // Unlike the managers below it, the wallet manager is built from the plugin alone and
        // takes no database manager.
        walletManager = new WalletManager(this);
        
        groupManager = new GroupManager(this, databaseManager);
        playerStateManager = new PlayerStateManager(this, databaseManager);
        reinforcementManager = new ReinforcementManager(this, databaseManager);
        hologramManager = new HologramManager(this);
        // The acid manager is handed the reinforcement manager, so it has to be created after the
        // reinforcement manager is assigned.
        acidManager = new AcidManager(this, reinforcementManager);
        nameLayerGUI = new NameLayerGUI(this);
        
        // --- SMART HOOK DETECTION FOR TOWNS AND NATIONS ---
        if (getServer().getPluginManager().getPlugin("TownsAndNations") != null) 
        {
            // This block runs only when a plugin registered as TownsAndNations is loaded;
            // otherwise none of these hook keys are added and no hook listener is registered.
            getLogger().info("TownsAndNations detected! Injecting smart compatibility config...");
            getConfig().addDefault("hooks.towns-and-nations.enabled", true);
            getConfig().addDefault("hooks.towns-and-nations.allow-wilderness-reinforce", false);
            getConfig().addDefault("hooks.towns-and-nations.allow-foreign-town-reinforce", false);
            // copyDefaults(true) followed by saveConfig writes only the hook keys missing from the
            // file, so values a server owner already set, including enabled set to false, are
            // kept.
            getConfig().options().copyDefaults(true);
            saveConfig();
            
            // This reads the merged config, so an owner who set enabled to false keeps the plugin
            // detected but the listener unregistered.
            if (getConfig().getBoolean("hooks.towns-and-nations.enabled")) 
            {
                getServer().getPluginManager().registerEvents(new TownsHookListener(this), this);
                getLogger().info("TownsAndNations compatibility successfully hooked!");
            }
        }
        
        // One completer instance is shared by tgg, tgf and tgr; the other commands get no tab
        // completer here.
        TakeawayTabCompleter tab = new TakeawayTabCompleter(this);
        
        // getCommand returns null for a name not declared in plugin.yml, so each guard skips that
        // command instead of throwing during enable.
        if (getCommand("tgg") != null) { getCommand("tgg").setExecutor(new GroupCommand(this)); getCommand("tgg").setTabCompleter(tab); }
        if (getCommand("tgf") != null) { getCommand("tgf").setExecutor(new TGFCommand(this)); getCommand("tgf").setTabCompleter(tab); }
        if (getCommand("tgr") != null) { getCommand("tgr").setExecutor(new TGRCommand(this)); getCommand("tgr").setTabCompleter(tab); }
        if (getCommand("tgi") != null) getCommand("tgi").setExecutor(new InfoCommand(this));
        if (getCommand("tgo") != null) getCommand("tgo").setExecutor(new NormalCommand(this));
        if (getCommand("nlc") != null) getCommand("nlc").setExecutor(new GroupChatCommand(this));
        if (getCommand("tgacid") != null) getCommand("tgacid").setExecutor(new AcidCommand(this));
        if (getCommand("tgb") != null) getCommand("tgb").setExecutor(new BypassCommand(this));
        if (getCommand("tgmass") != null) getCommand("tgmass").setExecutor(new MassReinforceCommand(this));
        if (getCommand("wallet") != null) getCommand("wallet").setExecutor(new WalletCommand(this));

        getServer().getPluginManager().registerEvents(new BlockPlaceListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockBreakListener(this), this);
        getServer().getPluginManager().registerEvents(new BlockInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new HologramCleaner(this), this);
        getServer().getPluginManager().registerEvents(new ExplosionListener(this), this);
        getServer().getPluginManager().registerEvents(new EnvironmentListener(this), this);
        getServer().getPluginManager().registerEvents(new UpdateChecker(this), this);
        getServer().getPluginManager().registerEvents(new WalletListener(this), this);
        // The same NameLayerGUI instance returned by getNameLayerGUI is registered as the
        // listener, so GUI state opened by commands and inventory events handled here are shared.
        getServer().getPluginManager().registerEvents(nameLayerGUI, this);
        
        // 1200 ticks is 60 seconds at the normal 20 ticks per second, so acidManager.tick first
        // runs one minute after enable and then once a minute on the main server thread.
        getServer().getScheduler().runTaskTimer(this, () -> acidManager.tick(), 1200L, 1200L);
    }
    
    @Override
    public void onDisable() 
    {
        // The null guards let shutdown proceed if onEnable stopped partway; wallets are saved
        // first, then the database is shut down, then holograms are removed.
        if (walletManager != null) walletManager.saveAll();
        if (databaseManager != null) databaseManager.shutdown();
        if (hologramManager != null) hologramManager.removeAll();
    }
    
    /**
     * Each getter returns null until onEnable has assigned its field.
     */
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public PlayerStateManager getPlayerStateManager() { return playerStateManager; }
    public GroupManager getGroupManager() { return groupManager; }
    public ReinforcementManager getReinforcementManager() { return reinforcementManager; }
    public HologramManager getHologramManager() { return hologramManager; }
    public NameLayerGUI getNameLayerGUI() { return nameLayerGUI; }
    public AcidManager getAcidManager() { return acidManager; }
    public WalletManager getWalletManager() { return walletManager; }
}
