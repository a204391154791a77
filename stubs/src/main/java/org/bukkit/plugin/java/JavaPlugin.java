// Stand-in for the server API.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {

    private Server server;
    private Logger logger;
    private File dataFolder;

    /**
     * This init is public, whereas Bukkit keeps plugin setup internal to the server.
     */
    public void init(Server server, String name) {
        this.server = server;
        logger = Logger.getLogger(name);
        dataFolder = new File("plugins", name);
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return dataFolder; }
}
