package app.ui.actions;

import android.view.View;

import com.dalviren.opencalculator.activities.MainActivity;

import dialog.AppDialog;

/**
 * Every kind only dismisses the dialog. kind separates instances, but each branch does the same
 * work.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final AppDialog dialog;

    public DismissClickListener(AppDialog appDialog, int kind) {
        this.kind = kind;
        this.dialog = appDialog;
    }

    @Override
    public final void onClick(View view) {
        AppDialog appDialog = this.dialog;
        switch (this.kind) {
            case 0:
                int zeroCode = MainActivity.ZERO_CODE;
                appDialog.dismiss();
                return;
            case 1:
                int zeroCode2 = MainActivity.ZERO_CODE;
                appDialog.dismiss();
                return;
            default:
                int zeroCode3 = MainActivity.ZERO_CODE;
                appDialog.dismiss();
                return;
        }
    }
}
