/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.icon.core;

import app.module.BaseModule;

public class IconModule extends BaseModule {
}
