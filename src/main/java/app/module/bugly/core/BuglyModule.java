/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.bugly.core;

import app.module.BaseModule;

public class BuglyModule extends BaseModule {
}
