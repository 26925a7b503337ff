/*
 * A coroutine body that reads getInfinityError() and the sign of getLastResult() and writes the
 * matching text into the activity's result display.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import util.UtilKt;

import java.math.BigDecimal;

/**
 * Fills the result display from the sign of activity.lastResult while util's infinityError is
 * set, and clears it otherwise.
 */
public final class SignDisplayUpdate extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public SignDisplayUpdate(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new SignDisplayUpdate(activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((SignDisplayUpdate)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      ActivityMainBinding binding = activity.binding;
      if (binding != null) {
         String text;
         // With the flag off, the display is blanked and lastResult is never read.
         if (UtilKt.getInfinityError()) {
            String label;
            // compareTo ignores scale, so 0 and 0.00 both count as non-negative. Only a value
            // below zero takes the first string with a "-" prefix; for example, -2.5 shows "-"
            // followed by that string.
            if (activity.getLastResult().compareTo(BigDecimal.ZERO) < 0) {
               label = "-";
               text = activity.getString(2131820652);
               label = label + text;
            } else {
               text = activity.getString(2131820858);
               Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
               label = text;
            }

            text = label;
         } else {
            text = "";
         }

         binding.resultDisplay.setText(text);
      } else {
         // If binding is still null, an uninitialized-property exception naming binding is thrown
         // and nothing is shown.
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      return Unit.INSTANCE;
   }
}
