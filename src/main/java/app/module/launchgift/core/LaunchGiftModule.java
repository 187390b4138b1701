/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.launchgift.core;

import app.module.BaseModule;

public class LaunchGiftModule extends BaseModule {
}
