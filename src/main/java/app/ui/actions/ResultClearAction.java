/*
 * A coroutine body that empties the activity's result display and finishes with Unit.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ResultClearAction extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public ResultClearAction(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   /**
    * Puts the captured activity into a new instance for the given completion; value is ignored.
    */
   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new ResultClearAction(activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ResultClearAction)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   /**
    * A failed result is rethrown first. If binding is still null, an uninitialized-property
    * exception naming binding is thrown instead of clearing, so this must run only after the
    * activity has set its binding.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      ActivityMainBinding binding = activity.binding;
      if (binding != null) {
         binding.resultDisplay.setText("");
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      }

      return Unit.INSTANCE;
   }
}
