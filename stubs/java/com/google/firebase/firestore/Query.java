/*
 * Stand-in for Firestore's query: equality filters and one order, run on the in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String path, List<Object[]> filters, String orderField, Direction direction) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, FirebaseFirestore.convert(value)});
        return new Query(firestore, path, more, orderField, direction);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, filters, field, direction);
    }

    /**
     * Any mix of equality filters and an order on another field runs here, where Firestore needs a
     * composite index for such a query and fails without one.
     */
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.readCollection(path)) {
            boolean matches = orderField == null || document.getData().containsKey(orderField);
            for (Object[] filter : filters) {
                matches &= document.getData().containsKey((String) filter[0])
                        && FirebaseFirestore.valueEquals(document.get((String) filter[0]), filter[1]);
            }
            if (matches) {
                result.add(document);
            }
        }
        if (orderField != null) {
            int sign = direction == Direction.DESCENDING ? -1 : 1;
            result.sort((a, b) -> sign * FirebaseFirestore.compare(a.get(orderField), b.get(orderField)));
        }
        return Tasks.forResult(new QuerySnapshot(result));
    }
}
