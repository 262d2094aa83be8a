/*
 * Supplies an empty, immutable list of nest member classes.
 */
package providers;

import java.util.Collections;
import java.util.List;

public final class NoNestMembers implements ConstantRow {
    public static List<Class<?>> getNestMembers() {
        return Collections.emptyList();
    }
}
