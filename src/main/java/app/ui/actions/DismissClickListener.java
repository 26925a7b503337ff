/*
 * Click handler that closes its dialog. Kind 0, kind 1 and every other kind reach the same dismiss
 * call, so the value of kind never changes the result.
 */
package app.ui.actions;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Every branch behaves the same way.
     */
    public final int kind;
    public final AlertDialog dialog;

    public DismissClickListener(AlertDialog appDialog, int kind) {
        this.kind = kind;
        this.dialog = appDialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog appDialog = this.dialog;
        switch (this.kind) {
            case 0:
                appDialog.dismiss();
                return;
            case 1:
                appDialog.dismiss();
                return;
            default:
                appDialog.dismiss();
                return;
        }
    }
}
