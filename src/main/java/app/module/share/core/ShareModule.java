package app.module.share.core;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class ShareModule extends BaseModule {
}
