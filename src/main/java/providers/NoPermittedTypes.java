/*
 * Answers the permitted-types lookup with an empty, immutable list of classes.
 */
package providers;

import java.util.Collections;
import java.util.List;

public final class NoPermittedTypes implements FunctionRow {
    public static List<Class<?>> getPermittedTypes() {
        return Collections.emptyList();
    }
}
