/*
 * Sets redstone current to zero on every redstone change while registered; a static field
 * remembers the last constructed instance so unregister can detach it from every handler list.
 */
package beldatec.cloudconsole;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public class RedstoneListener implements Listener {

    private static RedstoneListener instance;

    public RedstoneListener() {
        instance = this;
    }

    @EventHandler
    public void onRedstoneEvent(BlockRedstoneEvent event) {
        event.setNewCurrent(0); // Pause redstone by setting current to 0
    }

    public static void unregister() {
        if (instance != null) {
            HandlerList.unregisterAll(instance); // Unregister the event listener
        }
    }
}
