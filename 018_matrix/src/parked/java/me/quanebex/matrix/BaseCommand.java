/*
 * Abstract Request subclass whose execute body is empty, so it never throws.
 */
package me.quanebex.matrix;

public abstract class BaseCommand extends Request{
    public BaseCommand(RequestType type) {
        super(type);
    }

    @Override
    public void execute() throws CheckException {
    }
}
