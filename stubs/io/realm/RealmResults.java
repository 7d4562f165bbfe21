// Stand-in for Realm Java: the rows a query found, in store order; where() queries within them,
// deleteAllFromRealm deletes them.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** In a transaction: removes these rows from the Realm, and from these results. */
    public boolean deleteAllFromRealm() {
        boolean deleted = realm.delete(clazz, rows);
        rows.clear();
        return deleted;
    }

    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, clazz, rows);
    }
}
