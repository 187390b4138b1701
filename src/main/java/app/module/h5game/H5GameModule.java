/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.h5game;

import app.module.BaseModule;

public class H5GameModule extends BaseModule {
}
