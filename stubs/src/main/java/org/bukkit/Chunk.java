// Stand-in for the server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.BlockState;

public class Chunk {

    private final List<BlockState> tileEntities = new ArrayList<>();

    public BlockState[] getTileEntities() { return tileEntities.toArray(new BlockState[0]); }

    public void addTileEntity(BlockState tileEntity) { tileEntities.add(tileEntity); }
}
