/*
 * Text sizes chosen in a radio dialog. Their names are stored as strings.
 */
package app.ui.actions;

public enum FontSize {
    SMALL,
    BIG,
    EXTRA_BIG
}
