/*
 * Coroutine body that hides the text cursor of the activity's main input field. create builds a
 * new instance around the given continuation, and invoke runs it at once with Unit, so the only
 * work happens in invokeSuspend.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class HideCursorContinuation extends SuspendLambdaBase implements Function2 {
    public final MainActivity activity;

    public HideCursorContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new HideCursorContinuation(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HideCursorContinuation) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resumed result. invoke always passes Unit, so the body
        // proceeds.
        ResultKt.throwOnFailure(obj);
        ActivityMainBinding calculatorBinding = this.activity.binding;
        calculatorBinding.input.setCursorVisible(false);
        return Unit.INSTANCE;
    }
}
