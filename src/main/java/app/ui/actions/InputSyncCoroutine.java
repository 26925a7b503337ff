/*
 * Reads the input and settings from the activity, evaluates the input with a Calculator and stores
 * the value on the activity. The util error flags, which evaluate resets and then sets, choose the
 * follow-up step, which is launched in the activity's lifecycle scope. Nothing suspends, so
 * invokeSuspend runs straight through to Unit.
 */
package app.ui.actions;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.PreferenceManager;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import evaluation.Calculator;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import util.UtilKt;

import java.math.BigDecimal;

/**
 * Coroutine step that evaluates the input, keeps the value in activity.lastResult and then, on the
 * main thread, shows it in the result display (ResultTextUpdate), clears the display on an error or
 * an empty input (ResultClearAction), or shows infinity (SignDisplayUpdate).
 */
public final class InputSyncCoroutine extends SuspendLambdaBase implements Function2 {
   public final MainActivity activity;

   public InputSyncCoroutine(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      // The scope argument is unused; each run gets its own instance tied to the new completion.
      return new InputSyncCoroutine(activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((InputSyncCoroutine)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows the failure if the step is resumed with one.
      ResultKt.throwOnFailure(result);
      String decimalSeparator = activity.getDecimalSeparator();
      String groupingSeparator = activity.getGroupingSeparator();
      String input = activity.binding.input.getText().toString();
      // The precision is stored as text; "10" keeps ten decimal places, and non-numeric text makes
      // parseInt throw.
      int precision = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity)
            .getString("sampledev.opencalculator.NUMBER_PRECISION", "10"));
      BigDecimal value = new Calculator(precision).evaluate(activity.getDegreeMode(),
            UtilKt.unformatNumber(input, decimalSeparator, groupingSeparator));
      activity.setLastResult(value);
      Function2 step;
      // On any of these errors evaluate returned zero, so that zero is cleared from the display
      // rather than shown.
      if (input.isEmpty() || UtilKt.getDivisionByZero() || UtilKt.getDomainError() || UtilKt.getSyntaxError()
            || UtilKt.getRealNumberRequired()) {
         step = new ResultClearAction(activity, null);
      } else if (UtilKt.getInfinityError()) {
         step = new SignDisplayUpdate(activity, null);
      } else {
         // A bare number evaluates to itself; ResultTextUpdate shows nothing when the formatted
         // result equals the formatted input.
         Ref.ObjectRef holder = new Ref.ObjectRef();
         // stripTrailingZeros drops the padding from setScale, so 2.5000000000 becomes "2.5", and
         // toPlainString writes 1E+3 as "1000" before the local decimal separator goes in.
         holder.element = UtilKt.formatNumber(value.stripTrailingZeros().toPlainString().replace(".", decimalSeparator),
               decimalSeparator, groupingSeparator);
         step = new ResultTextUpdate(null, holder, activity,
               UtilKt.formatNumber(input, decimalSeparator, groupingSeparator));
      }
      // The Main dispatcher is used because the chosen steps touch views.
      BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getMain(), CoroutineStart.DEFAULT, step);
      return Unit.INSTANCE;
   }
}
