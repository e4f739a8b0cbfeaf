/*
 * Reports whether an array is null or has no elements.
 */
package ci.gouv.dgbf.extension.core;

import java.io.Serializable;

public class ArrayHelper implements Serializable {

    public <T> Boolean isEmpty(Class<T> klass, T[] array) {
        return array == null || array.length == 0;
    }
}
