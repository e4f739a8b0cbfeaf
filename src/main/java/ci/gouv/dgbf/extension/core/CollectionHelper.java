/*
 * Reports whether a collection is null or has no elements.
 */
package ci.gouv.dgbf.extension.core;

import java.io.Serializable;
import java.util.Collection;

public class CollectionHelper implements Serializable {

    public Boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
