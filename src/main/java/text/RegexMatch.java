package text;

import java.util.regex.Matcher;

/**
 * One regular-expression match.
 */
public final class RegexMatch {
    public final Matcher matcher;

    public RegexMatch(Matcher matcher) {
        this.matcher = matcher;
    }
}
