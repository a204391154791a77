// Stand-in for the server API: hands each call to the running server.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static List<World> getWorlds() { return server.getWorlds(); }
}
