/*
 * A coroutine body that, when run, calls updateInputCursor(false) on the captured activity and
 * finishes with Unit.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ActivityToggleAction extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public ActivityToggleAction(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   /**
    * Returns a new instance bound to the given completion and ignores value, because the activity
    * is the only captured state.
    */
   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new ActivityToggleAction(this.activity, completion);
   }

   /**
    * Each call builds a fresh instance and runs it at once, with Unit as the resumed result.
    */
   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ActivityToggleAction)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   /**
    * throwOnFailure rethrows a failed result first, so the cursor update happens only on success.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      this.activity.updateInputCursor(false);
      return Unit.INSTANCE;
   }
}
