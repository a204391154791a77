// Stand-in for the server API: runs on the server's ticks after its delay, then every period.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long ticksLeft;
    private long period;
    private boolean cancelled;

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        ticksLeft = Math.max(delay, 1); // a delay of 0 runs at the next tick
        this.period = period;
        plugin.getServer().getTasks().add(this);
        return () -> cancelled = true;
    }

    // Called on each tick; false once cancelled.
    public boolean tick() {
        if (!cancelled && --ticksLeft == 0) {
            ticksLeft = period;
            run();
        }
        return !cancelled;
    }
}
