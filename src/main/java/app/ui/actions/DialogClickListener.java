package app.ui.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalviren.opencalculator.activities.MainActivity;

import androidx.appcompat.app.AlertDialog;
import com.dalviren.opencalculator.databinding.DialogUpiSettingsBinding;
import kotlin.jvm.internal.Ref;
import helpers.HelpersKt;

/**
 * One click handler shared by three dialogs. kind picks the action and decides what binding must
 * hold: a Ref.ObjectRef for kinds 0 and 1, a DialogUpiSettingsBinding for any other kind.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object binding;
    public final MainActivity activity;
    public final AlertDialog dialog;

    /**
     * Always uses kind 2, so clicks take the UPI branch.
     */
    public DialogClickListener(DialogUpiSettingsBinding upiBinding, MainActivity mainActivity, AlertDialog appDialog) {
        this.kind = 2;
        this.binding = upiBinding;
        this.activity = mainActivity;
        this.dialog = appDialog;
    }

    /**
     * Kind 0 saves a font size and kind 1 a display type. Any other kind takes the UPI branch,
     * where casting a Ref.ObjectRef throws.
     */
    public DialogClickListener(MainActivity mainActivity, Ref.ObjectRef selectedOption, AlertDialog appDialog, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.binding = selectedOption;
        this.dialog = appDialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog appDialog = this.dialog;
        MainActivity mainActivity = this.activity;
        Object obj = this.binding;
        switch (this.kind) {
            case 0:
                Ref.ObjectRef selectedOption = (Ref.ObjectRef) obj;
                // The holder must already hold a FontSize. If value is null, toString throws.
                FontSize fontSize = (FontSize) selectedOption.element;
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("Calc", Context.MODE_PRIVATE);
                // Saved as the enum name, e.g. "BIG", in the "Calc" file. apply writes to disk
                // in the background.
                sharedPreferences.edit().putString("fontsize", fontSize.toString()).apply();
                appDialog.dismiss();
                return;
            case 1:
                Ref.ObjectRef selectedOption2 = (Ref.ObjectRef) obj;
                DisplayType displayType = (DisplayType) selectedOption2.element;
                SharedPreferences sharedPreferences2 = mainActivity.getSharedPreferences("Calc", Context.MODE_PRIVATE);
                // Saved as the enum name, e.g. "QR_CODE", under "display_type".
                sharedPreferences2.edit().putString("display_type", displayType.toString()).apply();
                appDialog.dismiss();
                return;
            default:
                DialogUpiSettingsBinding upiBinding = (DialogUpiSettingsBinding) obj;
                EditText editText = upiBinding.upiIdInput;
                // Both fields must be non-empty before anything is saved. If either check fails,
                // the dialog stays open and nothing is written.
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(mainActivity, "Enter Valid UPI Id", Toast.LENGTH_SHORT).show();
                    return;
                }
                EditText editText2 = upiBinding.payeeNameInput;
                if (TextUtils.isEmpty(editText2.getText())) {
                    Toast.makeText(mainActivity, "Enter Valid Payee Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // isEmpty only checks for length 0, so whitespace-only input passes both checks.
                appDialog.dismiss();
                // Each value goes through its own edit and apply, so the flag can be written
                // before the ID and name.
                HelpersKt.getPrefs(mainActivity).edit().putBoolean("is_upi", true).apply();
                String string = editText.getText().toString();
                HelpersKt.getPrefs(mainActivity).edit().putString("upiid", string).apply();
                String string2 = editText2.getText().toString();
                HelpersKt.getPrefs(mainActivity).edit().putString("payeename", string2).apply();
                return;
        }
    }
}
