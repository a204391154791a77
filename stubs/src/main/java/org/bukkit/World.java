// Stand-in for the server API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;

public class World {

    private final List<Chunk> loadedChunks = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();

    public Chunk[] getLoadedChunks() { return loadedChunks.toArray(new Chunk[0]); }

    public List<Entity> getEntities() { return entities; }

    /**
     * These heights are fixed here, while real worlds each report their own range.
     */
    public int getMinHeight() { return -64; }

    public int getMaxHeight() { return 320; }

    public void addChunk(Chunk chunk) { loadedChunks.add(chunk); }
}
