package me.quanebex.matrix;

/**
 * 抽象任务基类。
 *
 * <p>继承 {@link BaseTask}，提供空的 {@link #execute()} 实现。</p>
 */
public abstract class AbstractTask extends BaseTask {
    /**
     * This is a no-op, so subclasses that need work must override it.
     */
    @Override
    public void execute() throws CodedException {

    }

    /**
     * 构造抽象任务实例。
     *
     * @param check 任务上下文
     */
    public AbstractTask(TaskContext check) {
        // The context is passed straight to BaseTask.
        super(check);
    }
}
