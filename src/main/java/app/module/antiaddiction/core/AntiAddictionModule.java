/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.antiaddiction.core;

import app.module.BaseModule;

public class AntiAddictionModule extends BaseModule {
}
