/*
 * Treats a null collection the same as an empty one.
 */
package unnamed;

import java.util.Collection;

public class CollectionUtil {
    public static <E> boolean isCollectionEmpty(Collection<E> collection) {
        return null == collection || collection.isEmpty();
    }
}
