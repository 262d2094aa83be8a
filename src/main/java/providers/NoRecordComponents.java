/*
 * Answers the record-components lookup with an empty, immutable list of classes, never null.
 */
package providers;

import java.util.Collections;
import java.util.List;

public final class NoRecordComponents
implements ExpressionRow {

    /* -- Method -- */

    public static List<Class<?>> getRecordComponents() {
        return Collections.emptyList();
    }

}
