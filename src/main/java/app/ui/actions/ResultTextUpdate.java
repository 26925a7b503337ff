/*
 * A coroutine body that shows the string held in resultHolder on the activity's result display, or
 * an empty string when the holder's value equals placeholder.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ResultTextUpdate extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;
   /**
    * A shared reference whose element is read when the body runs, not when the instance is
    * created, so the display shows the value at run time.
    */
   public final Ref.ObjectRef resultHolder;
   public final String placeholder;

   public ResultTextUpdate(Continuation completion, Ref.ObjectRef resultHolder, MainActivity activity, String placeholder) {
      super(completion);
      this.activity = activity;
      this.resultHolder = resultHolder;
      this.placeholder = placeholder;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new ResultTextUpdate(completion, resultHolder, activity, placeholder);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ResultTextUpdate)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      ActivityMainBinding binding = activity.binding;
      if (binding != null) {
         Ref.ObjectRef holder = this.resultHolder;
         String placeholder = this.placeholder;
         String text;
         // areEqual treats two nulls as equal, so a null element with a null placeholder blanks
         // the display. A non-matching element must be a String, or the cast throws.
         if (!Intrinsics.areEqual(holder.element, placeholder)) {
            text = (String)holder.element;
         } else {
            text = "";
         }

         binding.resultDisplay.setText(text);
      } else {
         // Throws an uninitialized-property exception naming binding if the activity has not set
         // its binding yet.
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      return Unit.INSTANCE;
   }
}
