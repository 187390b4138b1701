package app.module.web.event;

/**
 * An event passed to WebView plugins.
 */
public class WebViewEvent {
}
