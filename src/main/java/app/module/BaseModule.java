/*
 * Base for managed modules: ModuleManager calls init() on creation, then start() later.
 */
package app.module;

public abstract class BaseModule {
    public String moduleName = null;

    public void init() {
    }

    protected void start() {
    }
}
