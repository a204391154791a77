// Stand-in for the game server: one world, ticks, and loading the plugin and its commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final List<World> worlds = new ArrayList<>(List.of(new World()));
    private final List<Player> onlinePlayers = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Logger logger = Logger.getLogger("Server");
    private final ConsoleCommandSender console = message -> logger.info(message);
    private double[] tps = {20.0, 20.0, 20.0};
    private Map<String, Map<String, String>> commands;
    private JavaPlugin plugin;

    /**
     * Every new Server replaces the one that Bukkit's static calls reach. Real Bukkit throws if
     * setServer is called a second time.
     */
    public Server() { Bukkit.setServer(this); }

    public List<World> getWorlds() { return worlds; }

    /**
     * Returns the live mutable list that tests add players to, whereas Bukkit's online-player view
     * cannot be modified.
     */
    public List<Player> getOnlinePlayers() { return onlinePlayers; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Logger getLogger() { return logger; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public double[] getTPS() { return tps; }

    public void setTPS(double... tps) { this.tps = tps; }

    public List<BukkitRunnable> getTasks() { return tasks; }

    // Runs the tasks that are due and drops the cancelled ones.
    public void tick() { tasks.removeIf(task -> !task.tick()); }

    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Map<String, String>>) description.get("commands");
        // Finds the main class on the classpath and needs a public no-argument constructor,
        // whereas a real server loads it from the plugin jar.
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
        return plugin;
    }

    // Hands one line to the plugin's command; when it answers false, the sender gets its usage.
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        Map<String, String> command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.get("usage").replace("<command>", label));
        }
    }

    // One thread: 20 ticks a second, console lines between them; end of input disables the plugin.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] %5$s%6$s%n");
        Server server = new Server();
        JavaPlugin plugin = server.loadPlugin();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.start();
        for (long next = System.currentTimeMillis(); reader.isAlive() || !lines.isEmpty(); ) {
            String line = lines.poll(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (line == null) {
                server.tick();
                next += 50;
            } else if (!line.isBlank()) {
                server.dispatchCommand(server.console, line);
            }
        }
        plugin.onDisable();
    }
}
