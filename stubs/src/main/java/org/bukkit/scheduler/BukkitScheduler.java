// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Timers run on the host's ticks, on the thread that ticks; async tasks each on a thread of their own. */
public class BukkitScheduler {
    private final List<BukkitTask> timers = new ArrayList<>();
    private final List<Thread> asyncTasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, currentTick + Math.max(1L, delay), Math.max(1L, period));
        timers.add(timer);
        return timer;
    }

    /**
     * The returned task is not tracked, so cancelling it never stops the thread, unlike Bukkit.
     */
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "async-task");
        asyncTasks.add(thread);
        thread.start();
        return new BukkitTask(task, Long.MAX_VALUE, 1L);
    }

    /** Called by the host: runs the given number of ticks, then waits for the async tasks they started. */
    public void tick(long ticks) throws InterruptedException {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            timers.removeIf(BukkitTask::isCancelled);
            for (BukkitTask timer : List.copyOf(timers)) {
                timer.tick(currentTick);
            }
        }
        List<Thread> started;
        synchronized (this) {
            started = List.copyOf(asyncTasks);
            asyncTasks.clear();
        }
        for (Thread thread : started) {
            thread.join();
        }
    }
}
