// Stand-in for the Bukkit API: the base of a plugin, set up by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the server that loads the plugin, before onEnable. */
    public void setup(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public Logger getLogger() { return Logger.getLogger(name); }

    /** The command of that name that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Copies config.yml out of the plugin's jar into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Unlike Bukkit, the jar's config.yml is not set as defaults, so missing keys get none.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
