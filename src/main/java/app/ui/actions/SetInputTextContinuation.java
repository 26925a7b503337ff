/*
 * Coroutine body that replaces the main input's text with the value held in a shared
 * Ref.ObjectRef. The ref is read when invokeSuspend runs, not when the instance is built. A value
 * written to option.element after construction but before the run is the one shown, because create
 * hands the same ref to every new instance.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SetInputTextContinuation extends SuspendLambdaBase implements Function2 {
    public final MainActivity activity;
    /**
     * The holder is shared by reference with the code that built this instance. Only element is
     * read, and only at run time.
     */
    public final Ref.ObjectRef option;

    public SetInputTextContinuation(MainActivity mainActivity, Ref.ObjectRef option, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.option = option;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new SetInputTextContinuation(this.activity, this.option, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetInputTextContinuation) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ActivityMainBinding calculatorBinding = this.activity.binding;
        // option.element must be a CharSequence or null. Any other type throws ClassCastException. A
        // null value leaves the input empty.
        calculatorBinding.input.setText((CharSequence) this.option.element);
        return Unit.INSTANCE;
    }
}
