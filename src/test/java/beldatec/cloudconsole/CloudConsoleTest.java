/*
 * Drives the plugin end to end on the stub server. Each test builds a new server, loads the plugin
 * from plugin.yml, then types console lines, places entities and blocks, fires events or advances
 * ticks. Every log record lands in one shared list, so tests compare exact message sequences,
 * mostly from index 1, because loading logs the enable message first.
 */
package beldatec.cloudconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.junit.Before;
import org.junit.Test;

public class CloudConsoleTest {

    /**
     * Static because the handler is installed once when the class loads; start empties it, so each
     * test sees only its own messages.
     */
    private static final List<String> log = new ArrayList<>();

    static {
        // The server and plugin loggers pass records up to the root logger, so console replies and
        // plugin messages both arrive here in the order they were logged.
        Logger.getLogger("").addHandler(new StreamHandler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
        });
    }

    private Server server;
    private CloudConsole plugin;

    @Before
    public void start() throws Exception {
        log.clear();
        server = new Server();
        plugin = (CloudConsole) server.loadPlugin();
    }

    private void console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    private String export() throws Exception {
        console("console export");
        // The path is relative to the working directory, so this reads what the export command
        // just wrote.
        return Files.readString(Path.of("plugins/CloudConsole/performance_export.txt"));
    }

    @Test
    public void cleanLogs250BlankLinesThenConfirms() {
        console("console clean");
        assertEquals(Collections.nCopies(250, ""), log.subList(1, 251));
        assertEquals(List.of("Console has been cleaned."), log.subList(251, log.size()));
    }

    @Test
    public void exportWritesFiguresAndLagJustOverTheThresholds() throws Exception {
        World world = server.getWorlds().get(0);
        Chunk chunk = new Chunk();
        world.addChunk(chunk);
        for (int i = 0; i < 1000; i++) world.getEntities().add(new Entity());
        // These are 200 wires at y -64, covering x 0 to 15 over z 0 to 12. Together with the 1000
        // entities, they sit at the limits without crossing them.
        for (int i = 0; i < 200; i++) chunk.setBlock(i % 16, -64, i / 16, Material.REDSTONE_WIRE);
        chunk.setBlock(15, 319, 15, Material.CHEST);
        String figures = "Performance Data:\nChunks Loaded: 1\nBest TPS: 20.0\nBest Memory Usage: 0 MB\nBest Ping: 0 ms\n";
        assertEquals(figures + "Sources of Lag: No major lag sources detected.\n", export());

        world.getEntities().add(new Entity());
        // A piston on layer 319 counts, so the top layer is scanned and the total becomes 201. The
        // chest placed earlier never counted.
        chunk.setBlock(0, 319, 0, Material.PISTON);
        assertEquals(figures + "Sources of Lag: High number of entities (1001). "
                + "Excessive redstone activity (201 redstone-related blocks). \n", export());
    }

    @Test
    public void enableTracksOnTheFirstTickThenEvery2400UntilDisabled() throws Exception {
        assertEquals(List.of("CloudConsole Plugin Enabled."), log);
        server.setTPS(19.0);
        server.getOnlinePlayers().add(new Player(10));
        server.getOnlinePlayers().add(new Player(15));
        // One tick runs tracking. A TPS of 19.0 leaves the held 20.0 in place, while 20.5 later
        // replaces it. Ping is the integer mean: (10 + 15) / 2 = 12.
        server.tick();
        String first = export();
        assertTrue(first.contains("TPS: 20.0\n") && first.contains("Ping: 12 ms\n"));
        assertFalse(first.contains("Memory Usage: 0 MB"));

        server.setTPS(20.5);
        server.getOnlinePlayers().clear();
        // 2399 ticks leave the export unchanged; the 2400th runs tracking again, and with no
        // players online the ping becomes 0 ms.
        for (int i = 0; i < 2399; i++) server.tick();
        assertEquals(first, export());
        server.tick();
        String second = export();
        assertTrue(second.contains("TPS: 20.5\n") && second.contains("Ping: 0 ms\n"));

        plugin.onDisable();
        server.setTPS(21.0);
        // After onDisable, a full period of ticks changes nothing.
        for (int i = 0; i < 2400; i++) server.tick();
        assertEquals(second, export());
    }

    @Test
    public void pauseHoldsRedstoneAtZeroUntilResumed() throws Exception {
        console("console pauseredstone");
        BlockRedstoneEvent event = new BlockRedstoneEvent(15);
        server.getPluginManager().callEvent(event);
        assertEquals(0, event.getNewCurrent());
        console("console pauseredstone");
        console("console resumeredstone");
        event = new BlockRedstoneEvent(15);
        server.getPluginManager().callEvent(event);
        assertEquals(15, event.getNewCurrent());
        console("console resumeredstone");
        assertEquals(List.of("Redstone has been paused.", "Redstone is already paused.",
                "Redstone has been resumed.", "Redstone is not paused."), log.subList(1, log.size()));
    }

    @Test
    public void refusesOtherSendersAndShowsUsageForMissingOrUnknownSubcommands() {
        List<String> told = new ArrayList<>();
        // A method reference acts as a sender that is not the console.
        server.dispatchCommand(told::add, "console clean");
        assertEquals(List.of("This command can only be used in the console."), told);
        console("console");
        console("console reboot");
        String usage = "/console <clean|pauseredstone|resumeredstone|export>";
        // A bare command and an unknown subcommand both make onCommand answer false, so the server
        // sends the usage with <command> replaced by the label.
        assertEquals(List.of(usage, usage), log.subList(1, log.size()));
    }
}
