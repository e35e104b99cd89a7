/*
 * The value that CallState.shareMode holds for the current share.
 */
package app.core.universal.features.share;

/**
 * What the device shares: its screen, or a web page.
 */
public enum ShareMode {
    SCREEN, WEB
}
