package welsara;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the tasks that wait for something, and runs them each second until they are done.
 */
class Scheduler extends Component {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private boolean running;

    Scheduler(Platform plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        this.running = true;
        tick();
    }

    @Override
    public void onDisable() {
        this.running = false;
        this.tasks.clear();
    }

    public void submit(Task task) {
        this.tasks.add(task);
    }

    public void cancel(Task task) {
        this.tasks.remove(task);
    }

    private void tick() {
        if (!this.running) {
            return;
        }
        for (Task task : this.tasks) {
            task.run();
            if (task.isDone()) {
                this.tasks.remove(task);
            }
        }
        this.plugin.runLater(this::tick, 20L);
    }
}
