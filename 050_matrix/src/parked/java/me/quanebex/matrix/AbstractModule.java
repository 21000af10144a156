/*
 * Module base that passes its manager to BaseModule and does nothing on shutdown.
 */
package me.quanebex.matrix;

public abstract class AbstractModule extends BaseModule{

    public AbstractModule(ModuleManager manager) {
        super(manager);
    }

    @Override
    public void onShutdown() throws CodedException2 {

    }
}
