package me.quanebex.matrix;

/**
 * Task bound to Channel.DEFAULT, adding nothing beyond BaseTask.
 */
public class DefaultTask extends BaseTask {
    public DefaultTask() {
        super(Channel.DEFAULT);
    }
}
