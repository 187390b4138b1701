package app.module.stat.core;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class StatModule extends BaseModule {
}
