package app.ui.actions;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Base of the coroutine steps. A step is run by invoke(scope, completion), which creates a fresh
 * step for that completion and runs invokeSuspend; it is also a block that launch can start.
 */
public abstract class SuspendLambdaBase implements Continuation<Object> {
    private final Continuation<Object> completion;

    public SuspendLambdaBase(Continuation completion) {
        this.completion = completion;
    }

    public abstract Continuation create(Continuation completion, Object value);

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        completion.resumeWith(invokeSuspend(result));
    }
}
