// Stand-in for the server API.
package org.bukkit.event.block;

public class BlockRedstoneEvent {

    private int newCurrent;

    /**
     * Takes only the new current; Bukkit's constructor also takes the block and the old current.
     */
    public BlockRedstoneEvent(int newCurrent) { this.newCurrent = newCurrent; }

    public int getNewCurrent() { return newCurrent; }

    public void setNewCurrent(int newCurrent) { this.newCurrent = newCurrent; }
}
