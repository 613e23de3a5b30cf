/*
 * Per-endpoint rule for whether a call must carry authentication.
 */
package model.appserver;

public enum AuthOption {
    REQUIRED,
    PREFERRED,
    NOT_REQUIRED;
}
