package app.module.user.login.qq;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class QqLoginModule extends BaseModule {
}
