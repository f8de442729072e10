/*
 * Stand-in for Realm's list field type: a plain list, stored with the object that holds it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public E last() {
        return get(size() - 1);
    }
}
