package app.ui.actions;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.MatchResult;

/**
 * Kind 0 ignores its argument. Any other kind expects a MatchResult and returns the whole matched
 * text, not a numbered group.
 */
public final class RegexGroupMapper implements Function1 {
    public final int kind;

    public RegexGroupMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // addCallback block that does no work
                return Unit.INSTANCE;
            default:
                MatchResult matchResult = (MatchResult) obj;
                String group = matchResult.getValue();
                return group;
        }
    }
}
