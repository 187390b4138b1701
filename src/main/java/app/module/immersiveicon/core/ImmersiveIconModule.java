/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.immersiveicon.core;

import app.module.BaseModule;

public class ImmersiveIconModule extends BaseModule {
}
