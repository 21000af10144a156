/*
 * Declares a check manager that reports whether checks are enabled, keeps a set of listeners it
 * can register, remove and notify, gives its name and description, can be reset, and may have a
 * parent manager.
 */
package me.quanebex.matrix;

public interface CheckManager {
    boolean isCheckEnabled(final String string);
    
    void addListener(final Listener2 listener) throws MatrixException;
    
    void removeListener(final Listener2 list) throws MatrixException;
    
    void notifyListener(final Listener2 listener);
    
    String getName();
    
    void reset();
    
    boolean isEnabledFor(final String string);
    
    @Override
    String toString();
    
    String getDescription();
    
    CheckManager getParent();
}
