package app.module.report.core;

import app.module.BaseModule;

/**
 * Adds nothing to BaseModule; all behaviour comes from the base.
 */
public class ReportModule extends BaseModule {
}
