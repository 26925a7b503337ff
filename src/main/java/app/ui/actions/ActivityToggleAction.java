package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import common.CoroutineResults;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine step that calls MainActivity.updateOnUiThread with false for the captured activity; it
 * uses no input and always returns Unit.
 */
public final class ActivityToggleAction extends C1.i implements Function2 {
   public final MainActivity activity;

   public ActivityToggleAction(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final Continuation a(Continuation completion, Object value) {
      return new ActivityToggleAction(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ActivityToggleAction)this.a((Continuation)completion, scope)).e(Unit.INSTANCE);
   }

   @Override
   public final Object e(Object result) {
      CoroutineResults.throwOnFailure(result);
      MainActivity.updateOnUiThread(this.activity, false);
      return Unit.INSTANCE;
   }
}
