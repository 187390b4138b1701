package app.module.user.login.guest;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class GuestLoginModule extends BaseModule {
}
