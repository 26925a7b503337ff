/*
 * A coroutine body that passes the captured view to the activity's vibrateIfEnabled and finishes
 * with Unit.
 */
package app.ui.actions;

import android.view.View;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ViewClickAction extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;
   /**
    * The view handed on to vibrateIfEnabled; it is captured at construction and carried into every
    * copy made by create.
    */
   public final View view;

   public ViewClickAction(MainActivity activity, View view, Continuation completion) {
      super(completion);
      this.activity = activity;
      this.view = view;
   }

   /**
    * The new instance keeps the same activity and view; value is ignored.
    */
   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new ViewClickAction(this.activity, this.view, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ViewClickAction)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   /**
    * A failed resumed result is rethrown before the activity is asked to vibrate.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      this.activity.vibrateIfEnabled(this.view);
      return Unit.INSTANCE;
   }
}
