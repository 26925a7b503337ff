/*
 * Coroutine body that returns the main input to a resting state. It moves the caret to the end of
 * the text, hides the cursor and empties the result display. create makes a new instance per
 * continuation, and invoke runs it immediately with Unit.
 */
package app.ui.actions;

import android.widget.EditText;

import com.dalviren.opencalculator.activities.MainActivity;

import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ResetInputContinuation extends SuspendLambdaBase implements Function2 {
    public final MainActivity activity;

    public ResetInputContinuation(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new ResetInputContinuation(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResetInputContinuation) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure carried in the resumed result before any view is touched.
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        ActivityMainBinding calculatorBinding = mainActivity.binding;
        EditText editText = calculatorBinding.input;
        // The text length is always a valid caret index, so this cannot throw, even for empty text
        // where the index is 0. Example: for "12+3" the caret goes to index 4, after the last
        // character.
        editText.setSelection(editText.length());
        ActivityMainBinding calculatorBinding2 = mainActivity.binding;
        calculatorBinding2.input.setCursorVisible(false);
        ActivityMainBinding calculatorBinding3 = mainActivity.binding;
        calculatorBinding3.resultDisplay.setText("");
        return Unit.INSTANCE;
    }
}
