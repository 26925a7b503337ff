/*
 * A coroutine body that shows the short toast "First Connect USB Device." on the captured activity
 * and then finishes with Unit.
 */
package app.ui.actions;

import android.widget.Toast;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class UsbConnectToast extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public UsbConnectToast(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   /**
    * Returns a copy bound to the new completion; value is unused because only the activity is
    * captured.
    */
   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new UsbConnectToast(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((UsbConnectToast)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   /**
    * A failed resumed result is rethrown before the toast. Toast must be shown from a thread with
    * a Looper, so launch this on such a dispatcher.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      Toast.makeText(this.activity, "First Connect USB Device.", Toast.LENGTH_SHORT).show();
      return Unit.INSTANCE;
   }
}
