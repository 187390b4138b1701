package app.module.user.login.wx;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class WxLoginModule extends BaseModule {
}
