/*
 * Display formats chosen in a radio dialog. Their names are stored as strings.
 */
package app.ui.actions;

public enum DisplayType {
    DQ11,
    QR_CODE
}
