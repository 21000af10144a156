/*
 * Subclass of AbstractModule whose constructor passes Category.VALIDATION to its parent and adds
 * nothing else.
 */
package me.quanebex.matrix;

public class DefaultValidationException extends AbstractModule {
    public DefaultValidationException() {
        super(Category.VALIDATION);
    }
}
