/*
 * Stand-in for Firestore's document snapshot: a copy of the document's fields when it was read.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final HashMap<String, Object> data;

    DocumentSnapshot(DocumentReference reference, HashMap<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : (HashMap<String, Object>) FirebaseFirestore.copy(data);
    }

    public Object get(String field) {
        // Looks the name up as one key, whereas Firestore reads dotted names as nested field
        // paths.
        return data == null ? null : FirebaseFirestore.copy(data.get(field));
    }

    public String getString(String field) {
        Object value = get(field);
        // A field of another type gives null here, whereas Firestore's getString, getDouble and
        // getDate throw.
        return value instanceof String ? (String) value : null;
    }

    public Double getDouble(String field) {
        Object value = get(field);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public Date getDate(String field) {
        Object value = get(field);
        return value instanceof Timestamp ? ((Timestamp) value).toDate() : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentSnapshot && ((DocumentSnapshot) other).reference.equals(reference)
                && java.util.Objects.equals(((DocumentSnapshot) other).data, data);
    }

    @Override
    public int hashCode() {
        return reference.hashCode();
    }
}
