/*
 * Extracts a news item's code, the secondary key when sorting news lists.
 */
package app.news;

import java.util.function.Function;

public final class CodeKeyFunction implements Function {
    public static final CodeKeyFunction instance = new CodeKeyFunction();

    @Override
    public final Object apply(Object item) {
        return ((NewsViewItem) item).code;
    }
}
