/*
 * A coroutine body that pops up a short "Invalid Display Type." toast on the captured activity and
 * returns Unit.
 */
package app.ui.actions;

import android.widget.Toast;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class InvalidDisplayToastRepeat extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public InvalidDisplayToastRepeat(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   /**
    * Builds a new instance for the supplied completion; value plays no part, since the activity is
    * the only captured state.
    */
   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new InvalidDisplayToastRepeat(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((InvalidDisplayToastRepeat)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   /**
    * throwOnFailure rethrows a failed result before any UI work. Toast needs a Looper thread, so
    * the launching scope must pick a dispatcher that has one.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      Toast.makeText(this.activity, "Invalid Display Type.", Toast.LENGTH_SHORT).show();
      return Unit.INSTANCE;
   }
}
