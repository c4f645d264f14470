// Stand-in for the Paper server: Paper's schedulers, run on server ticks.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * One queue for the global, region and entity schedulers: every tick runs, in order, the
 * tasks that are due. Everything runs on the thread that ticks the server.
 */
public final class StandInScheduler implements GlobalRegionScheduler, RegionScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private long sequence;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** Runs the tasks due in the next tick. */
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) {
            if (task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingLong(t -> t.order));
        for (Task task : due) {
            if (task.state == ScheduledTask.ExecutionState.IDLE) {
                task.runNow();
            }
        }
        tasks.removeIf(t -> t.state != ScheduledTask.ExecutionState.IDLE);
    }

    long currentTick() {
        return currentTick;
    }

    void cancelAll() {
        tasks.forEach(t -> t.state = ScheduledTask.ExecutionState.CANCELLED);
        tasks.clear();
    }

    private Task schedule(Plugin plugin, Consumer<ScheduledTask> action, long delay, long period, Entity entity, Runnable retired) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        if (delay < 1 || period < 0) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        Task task = new Task(plugin, action, currentTick + delay, period, entity, retired, sequence++);
        tasks.add(task);
        return task;
    }

    private static void checkPeriod(long period) {
        if (period < 1) {
            throw new IllegalArgumentException("Period ticks may not be <= 0");
        }
    }

    // ------------------------------------------------------------------ global and region (one region here)

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return schedule(plugin, task, delayTicks, 0, null, null);
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        checkPeriod(periodTicks);
        return schedule(plugin, task, initialDelayTicks, periodTicks, null, null);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }

    @Override
    public ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task) {
        return schedule(plugin, task, 1, 0, null, null);
    }

    // ------------------------------------------------------------------ entity

    /** The scheduler of one entity: its tasks retire when the entity is gone. */
    EntityScheduler forEntity(Entity entity) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
                return runDelayed(plugin, task, retired, 1);
            }

            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
                return entity.isValid() ? schedule(plugin, task, delayTicks, 0, entity, retired) : null;
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) {
                checkPeriod(periodTicks);
                return entity.isValid() ? schedule(plugin, task, initialDelayTicks, periodTicks, entity, retired) : null;
            }
        };
    }

    /** A scheduled task; a repeating one stays queued until cancelled. */
    private final class Task implements ScheduledTask {
        private final Plugin plugin;
        private final Consumer<ScheduledTask> action;
        private final long period;
        private final Entity entity;
        private final Runnable retired;
        private final long order;
        private long nextRun;
        private ExecutionState state = ExecutionState.IDLE;

        Task(Plugin plugin, Consumer<ScheduledTask> action, long nextRun, long period, Entity entity, Runnable retired, long order) {
            this.plugin = plugin;
            this.action = action;
            this.nextRun = nextRun;
            this.period = period;
            this.entity = entity;
            this.retired = retired;
            this.order = order;
        }

        void runNow() {
            // The retired callback runs only once the task comes due after its entity is gone;
            // Paper runs retired callbacks as soon as the entity is removed.
            if (entity != null && !entity.isValid()) {
                state = ExecutionState.CANCELLED;
                if (retired != null) {
                    guarded(retired);
                }
                return;
            }
            state = ExecutionState.RUNNING;
            guarded(() -> action.accept(this));
            if (state == ExecutionState.CANCELLED_RUNNING) {
                state = ExecutionState.CANCELLED;
            } else if (period > 0) {
                state = ExecutionState.IDLE;
                nextRun = currentTick + period;
            } else {
                state = ExecutionState.FINISHED;
            }
        }

        private void guarded(Runnable run) {
            try {
                run.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task of " + plugin.getName() + " generated an exception", ex);
            }
        }

        @Override
        public CancelledState cancel() {
            switch (state) {
                case IDLE -> {
                    state = ExecutionState.CANCELLED;
                    return CancelledState.CANCELLED_BY_CALLER;
                }
                case RUNNING -> {
                    if (period > 0) {
                        state = ExecutionState.CANCELLED_RUNNING;
                        return CancelledState.NEXT_RUNS_CANCELLED;
                    }
                    return CancelledState.RUNNING;
                }
                case CANCELLED_RUNNING -> {
                    return CancelledState.NEXT_RUNS_CANCELLED_ALREADY;
                }
                case CANCELLED -> {
                    return CancelledState.CANCELLED_ALREADY;
                }
                default -> {
                    return CancelledState.ALREADY_EXECUTED;
                }
            }
        }

        @Override
        public ExecutionState getExecutionState() {
            return state;
        }
    }
}
