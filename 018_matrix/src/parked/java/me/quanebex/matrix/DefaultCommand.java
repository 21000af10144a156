/*
 * Binds BaseCommand to CheckType.DEFAULT, adding no behavior of its own.
 */
package me.quanebex.matrix;

public class DefaultCommand extends BaseCommand {
    public DefaultCommand() {
        super(CheckType.DEFAULT);
    }
}
