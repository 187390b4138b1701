/*
 * Adds nothing to BaseModule; all of its behaviour is inherited from it.
 */
package app.module.msgbox.core;

import app.module.BaseModule;

public class MsgBoxModule extends BaseModule {
}
