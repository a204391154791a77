// Stand-in for the server API.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class Chunk {

    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public Block getBlock(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), new Block(Material.AIR)); }

    /**
     * Bukkit's Chunk has no setBlock; this stub adds one.
     */
    public void setBlock(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), new Block(type)); }
}
