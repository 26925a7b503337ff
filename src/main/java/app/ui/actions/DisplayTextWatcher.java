/*
 * Forwards text changes from either the input field or the result display to DisplayUpdater; the
 * constructor overload decides which view a watcher serves. On an input change it first launches
 * InputSyncCoroutine on the activity's lifecycle scope with the Default dispatcher, then passes
 * the input view with DisplaySource.Input. A result change passes resultDisplay with
 * DisplaySource.Output. Both paths read activity.binding and throw an uninitialized-property
 * exception naming binding if it is still null.
 */
package app.ui.actions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.dalviren.opencalculator.activities.MainActivity;

import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import display.DisplayUpdater;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.DisplaySource;

public final class DisplayTextWatcher implements TextWatcher {
   public final MainActivity activity;
   public final DisplayUpdater displayUpdater;
   // 0 watches the input field, 1 watches the result display
   public final int kind;

   /**
    * Passing the activity first selects kind 0; the overload with the updater first selects kind
    * 1.
    */
   public DisplayTextWatcher(MainActivity activity, DisplayUpdater displayUpdater) {
      this.kind = 0;
      this.activity = activity;
      this.displayUpdater = displayUpdater;
   }

   public DisplayTextWatcher(DisplayUpdater displayUpdater, MainActivity activity) {
      this.kind = 1;
      this.displayUpdater = displayUpdater;
      this.activity = activity;
   }

   private final void notifyEditable(Editable editable) {
   }

   private final void syncEditable(Editable editable) {
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      switch (this.kind) {
         case 0:
            if (sequence != null) {
               sequence.length();
            }
            break;
         case 1:
            if (sequence != null) {
               sequence.length();
            }
      }

   }

   /**
    * Only this callback does work: afterTextChanged is empty and beforeTextChanged just reads the
    * length.
    */
   @Override
   public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      MainActivity activity = this.activity;
      DisplayUpdater displayUpdater = this.displayUpdater;
      switch (this.kind) {
         case 0:
            // launch returns without waiting, so the coroutine may run before or after the display
            // update below.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getDefault(), CoroutineStart.DEFAULT, new InputSyncCoroutine(activity, null));
            ActivityMainBinding inputBinding = activity.binding;
            if (inputBinding != null) {
               displayUpdater.update(inputBinding.input, DisplaySource.Input);
               break;
            }

            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         case 1:
            ActivityMainBinding resultBinding = activity.binding;
            if (resultBinding != null) {
               TextView resultDisplay = resultBinding.resultDisplay;
               Intrinsics.checkNotNullExpressionValue(resultDisplay, "resultDisplay");
               displayUpdater.update(resultDisplay, DisplaySource.Output);
               break;
            }

            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
      }

   }
}
