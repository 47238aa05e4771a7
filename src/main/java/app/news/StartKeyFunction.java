/*
 * Extracts a news item's start string, the primary descending key when sorting news lists.
 */
package app.news;

import java.util.function.Function;

public final class StartKeyFunction implements Function {
    public static final StartKeyFunction instance = new StartKeyFunction();

    @Override
    public final Object apply(Object item) {
        return ((NewsViewItem) item).start;
    }
}
