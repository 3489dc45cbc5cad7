// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.scheduler;

/** A timer that runs every period ticks from its first tick until it is cancelled. */
public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable task, long firstTick, long period) {
        this.task = task;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task when it is due at this tick. */
    void tick(long currentTick) {
        if (!cancelled && currentTick >= nextTick) {
            nextTick = currentTick + period;
            // An exception here escapes the tick, unlike Bukkit, which logs it.
            task.run();
        }
    }
}
