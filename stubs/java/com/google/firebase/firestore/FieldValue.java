/*
 * Stand-in for Firestore's array transforms, with Firestore's rules: a union adds each element not
 * already there, a removal takes out every instance; on a missing or non-array field, the union is the
 * elements and the removal is empty.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class FieldValue {
    private final boolean union;
    private final List<Object> elements = new ArrayList<>();

    private FieldValue(boolean union, Object[] elements) {
        this.union = union;
        for (Object element : elements) {
            this.elements.add(FirebaseFirestore.convert(element));
        }
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(true, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(false, elements);
    }

    Object applyTo(Object old) {
        ArrayList<Object> array = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
        for (Object element : elements) {
            if (union) {
                if (array.stream().noneMatch(e -> FirebaseFirestore.valueEquals(e, element))) {
                    array.add(element);
                }
            } else {
                array.removeIf(e -> FirebaseFirestore.valueEquals(e, element));
            }
        }
        return array;
    }
}
