// Stand-in for the server API.
package org.bukkit.block;

public class BlockState {

    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
