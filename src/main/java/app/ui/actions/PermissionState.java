/*
 * Permission states, declared in ordinal order from Unknown to Denied.
 */
package app.ui.actions;

public enum PermissionState {
    Unknown,
    Requested,
    Granted,
    Denied
}
