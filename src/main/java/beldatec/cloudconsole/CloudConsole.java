/*
 * Runs a console-only "console" command and keeps a timer that samples server performance. Every
 * 2400 ticks the timer task reads tick rate, heap use and mean player ping, and keeps the extreme
 * of each in fields. The export subcommand writes those fields to a text file, together with
 * entity and redstone-block counts gathered at that moment. Pausing redstone registers a
 * RedstoneListener, and a flag blocks a second registration until resume unregisters it.
 */
package beldatec.cloudconsole;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class CloudConsole extends JavaPlugin {

    /**
     * Held so onDisable can cancel the repeating sampler; it stays null only if enabling never
     * reached the scheduling call.
     */
    private BukkitTask performanceTask;
    /**
     * Starts at 20.0, so only a sample above 20.0 replaces it.
     */
    private double bestTPS = 20.0;
    /**
     * Keeps the largest heap figure seen, in MB, because the sampler replaces it whenever a
     * reading is higher.
     */
    private long bestMemoryUsage = 0;
    /**
     * Zero means no reading yet; the sampler then takes any value, including another 0 when nobody
     * is online.
     */
    private long bestPing = 0;

    @Override
    public void onEnable() {
        getLogger().info("CloudConsole Plugin Enabled.");
        startPerformanceTracking();
    }

    @Override
    public void onDisable() {
        if (performanceTask != null) {
            performanceTask.cancel();
        }
    }

    /**
     * Guards against registering a second listener, because RedstoneListener.unregister only
     * reaches the instance created last.
     */
    private boolean redstonePaused = false; // Track Redstone state

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Players and command blocks get a message and true is returned, so no usage text is shown
        // to them.
        if (!(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage("This command can only be used in the console.");
            return true;
        }

        // Unknown subcommands, a missing argument or another command name fall through to false,
        // which makes Bukkit print the command's usage.
        if (cmd.getName().equalsIgnoreCase("console") && args.length > 0) {
            switch (args[0].toLowerCase()) {
                case "clean":
                    cleanConsole();
                    getLogger().info("Console has been cleaned.");
                    return true;
                case "pauseredstone":
                    if (!redstonePaused) {
                        Bukkit.getPluginManager().registerEvents(new RedstoneListener(), this);
                        redstonePaused = true;
                        getLogger().info("Redstone has been paused.");
                    } else {
                        getLogger().info("Redstone is already paused.");
                    }
                    return true;
                case "resumeredstone":
                    if (redstonePaused) {
                        RedstoneListener.unregister();
                        redstonePaused = false;
                        getLogger().info("Redstone has been resumed.");
                    } else {
                        getLogger().info("Redstone is not paused.");
                    }
                    return true;
                case "export":
                    exportConsoleData();
                    return true;
            }
        }
        return false;
    }

    // Method to clean the console
    private void cleanConsole() {
        // Earlier output is only scrolled out of view, not removed.
        for (int i = 0; i < 250; i++) { // Clear by printing 250 blank lines
            getServer().getLogger().info("");
        }
    }


    public void exportConsoleData() {
        File exportFile = new File(getDataFolder(), "performance_export.txt");
        try {
            if (!exportFile.getParentFile().exists()) {
                exportFile.getParentFile().mkdirs(); // Ensure directory exists
            }
            FileWriter writer = new FileWriter(exportFile);

            // Write performance data
            writer.write("Performance Data:\n");
            // Counts chunks of only the first world the server returns, while the lag check below
            // covers all worlds.
            writer.write("Chunks Loaded: " + getServer().getWorlds().get(0).getLoadedChunks().length + "\n");
            writer.write("Best TPS: " + bestTPS + "\n");
            writer.write("Best Memory Usage: " + bestMemoryUsage + " MB\n");
            writer.write("Best Ping: " + bestPing + " ms\n");
            // This call scans every block of every loaded chunk, so the export blocks the calling
            // thread for as long as that scan takes.
            writer.write("Sources of Lag: " + checkForLagSources() + "\n");

            writer.close();
            getLogger().info("Performance data exported successfully.");
        } catch (IOException e) {
            getLogger().severe("Failed to export performance data.");
            e.printStackTrace(); // Log error details
        }
    }


    // Track performance metrics over time
    private void startPerformanceTracking() {
        performanceTask = new BukkitRunnable() {
            @Override
            public void run() {
                // runTaskTimer runs this on the server's main thread, so the Bukkit calls here are
                // made there; the first run is immediate because the delay is 0.
                double currentTPS = Bukkit.getServer().getTPS()[0]; // 1m average TPS
                long currentMemoryUsage = getUsedMemory();
                long currentPing = getAveragePing();

                if (currentTPS > bestTPS) bestTPS = currentTPS;
                if (currentMemoryUsage > bestMemoryUsage) bestMemoryUsage = currentMemoryUsage;
                if (currentPing < bestPing || bestPing == 0) bestPing = currentPing;
            }
        }.runTaskTimer(this, 0L, 2400L); // Schedule every 2 minutes (2400 ticks)
    }

    /**
     * Truncates to whole megabytes, e.g. 536,870,912 used bytes / 1,048,576 gives 512.
     */
    private long getUsedMemory() {
        MemoryUsage heapMemoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        return heapMemoryUsage.getUsed() / (1024L * 1024L); // Convert to MB
    }

    /**
     * Integer mean of online players' ping, truncated: pings of 50 and 51 give 101 / 2 = 50; no
     * players yields 0 instead of a division by zero.
     */
    private long getAveragePing() {
        Collection<? extends Player> players = Bukkit.getOnlinePlayers();
        if (players.isEmpty()) {
            return 0;
        }

        long totalPing = 0;
        int playerCount = players.size();
        for (Player player : players) {
            totalPing += player.getPing();
        }

        return totalPing / playerCount;
    }

    // Check for potential lag sources
    private String checkForLagSources() {
        int entityCount = 0;
        int redstoneCount = 0;

        for (World world : Bukkit.getWorlds()) {
            entityCount += world.getEntities().size();
            // Every block of each loaded chunk is examined, as wires, torches and repeaters carry
            // no tile-entity state.
            for (Chunk chunk : world.getLoadedChunks()) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // The height range comes from the world, e.g. -64 to 320 gives 16 * 16 *
                        // 384 = 98,304 blocks per chunk.
                        for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
                            Block block = chunk.getBlock(x, y, z);
                            if (isRedstoneBlock(block)) {
                                redstoneCount++;
                            }
                        }
                    }
                }
            }
        }

        StringBuilder lagSources = new StringBuilder();
        // Both checks can append; each message ends with ". " so that they read as consecutive
        // sentences.
        if (entityCount > 1000) lagSources.append("High number of entities (").append(entityCount).append("). ");
        if (redstoneCount > 200) lagSources.append("Excessive redstone activity (").append(redstoneCount).append(" redstone-related blocks). ");

        if (lagSources.length() == 0) {
            lagSources.append("No major lag sources detected.");
        }

        return lagSources.toString();
    }

    // Helper method to check if a block is related to redstone
    private boolean isRedstoneBlock(Block block) {
        // Only these seven material types count toward the redstone total; any other material
        // returns false.
        switch (block.getType()) {
            case PISTON:
            case STICKY_PISTON:
            case OBSERVER:
            case REDSTONE_WIRE:
            case REDSTONE_TORCH:
            case REPEATER:
            case COMPARATOR:
                return true;
            default:
                return false;
        }
    }
}
