/*
 * Stand-in for Cloud Firestore (a server, not served here): a small working in-memory document store
 * for the application, seeded with the app's reference data from firestore-seed.json. Dates are stored
 * as Timestamps, whole numbers as Long and other numbers as Double, as the real service returns them;
 * results come back through Tasks whose listeners run on the main looper, and the snapshot listeners
 * of a document are called on the main looper after each change, until removed.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private final Map<String, HashMap<String, Object>> documents = new TreeMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return FirebaseApp.getInstance().get(FirebaseFirestore.class, app -> new FirebaseFirestore().seed());
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** The documents of every collection with that id, wherever it is. */
    public Query collectionGroup(String collectionId) {
        return new Query(this, "**/" + collectionId, new ArrayList<>(), null, Query.Direction.ASCENDING);
    }

    /* ============
     *  Store
     * ============ */
    synchronized DocumentSnapshot read(String path) {
        HashMap<String, Object> data = documents.get(path);
        return new DocumentSnapshot(new DocumentReference(this, path), data == null ? null : (HashMap<String, Object>) copy(data));
    }

    /** The documents of a collection, in the order of their ids. */
    synchronized List<DocumentSnapshot> readCollection(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : documents.keySet()) {
            String parent = path.substring(0, path.lastIndexOf('/'));
            if (collectionPath.startsWith("**/") ? parent.endsWith("/" + collectionPath.substring(3)) || parent.equals(collectionPath.substring(3))
                    : parent.equals(collectionPath)) {
                result.add(read(path));
            }
        }
        return result;
    }

    /** Writes the fields (all of them, or merged into the existing ones); FieldValues apply to the old value. */
    synchronized Task<Void> write(String path, Map<String, ?> fields, boolean merge) {
        HashMap<String, Object> old = documents.get(path);
        if (merge && old == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        HashMap<String, Object> data = merge ? old : new HashMap<>();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            Object value = field.getValue();
            // A merge replaces a map-valued field whole and keeps a dotted key as one field name,
            // where Firestore's update takes the dots as a path to a nested field.
            data.put(field.getKey(), value instanceof FieldValue
                    ? ((FieldValue) value).applyTo(data.get(field.getKey())) : convert(value));
        }
        documents.put(path, data);
        notifyListeners(path);
        return Tasks.forResult(null);
    }

    synchronized Task<Void> delete(String path) {
        documents.remove(path);
        notifyListeners(path);
        return Tasks.forResult(null);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> documentListeners = listeners.get(path);
        if (documentListeners == null) {
            documentListeners = new ArrayList<>();
            listeners.put(path, documentListeners);
        }
        documentListeners.add(listener);
        final List<EventListener<DocumentSnapshot>> registered = documentListeners;
        DocumentSnapshot snapshot = read(path);
        mainHandler.post(() -> deliver(registered, listener, snapshot));
        return () -> {
            synchronized (FirebaseFirestore.this) {
                registered.remove(listener);
            }
        };
    }

    private void notifyListeners(String path) {
        List<EventListener<DocumentSnapshot>> documentListeners = listeners.get(path);
        if (documentListeners == null) {
            return;
        }
        DocumentSnapshot snapshot = read(path);
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(documentListeners)) {
            mainHandler.post(() -> deliver(documentListeners, listener, snapshot));
        }
    }

    private void deliver(List<EventListener<DocumentSnapshot>> registered, EventListener<DocumentSnapshot> listener, DocumentSnapshot snapshot) {
        boolean stillRegistered;
        synchronized (this) {
            stillRegistered = registered.contains(listener);
        }
        if (stillRegistered) {
            listener.onEvent(snapshot, null);
        }
    }

    /* ============
     *  Values
     * ============ */
    static Object convert(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) {
            return value;
        } else if (value instanceof Date) {
            return new Timestamp((Date) value);
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(convert(element));
            }
            return list;
        }
        // Custom objects, GeoPoints, Blobs and document references are rejected here, where
        // Firestore maps an object's public fields and getters and stores the other types as they
        // are.
        throw new IllegalArgumentException("Unsupported type for Firestore: " + value.getClass().getName());
    }

    static Object copy(Object value) {
        if (value instanceof Map || value instanceof List) {
            return convert(value);
        }
        return value;
    }

    /** Firestore's equality: numbers by their value, whatever their type. */
    static boolean valueEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // NaN never equals NaN here, while Firestore's equality filter on NaN matches stored
            // NaN values.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Firestore's order: numbers, then strings, then timestamps. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(Object value) {
        // Lists and maps share one rank and compare as equal here, while Firestore orders arrays
        // before maps and compares their elements.
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof Timestamp ? 3 : value instanceof String ? 4 : 5;
    }

    /* ============
     *  Seed
     * ============ */
    private FirebaseFirestore seed() {
        try (InputStream input = FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            JSONObject collections = new JSONObject(bytes.toString("UTF-8"));
            for (Iterator<String> c = collections.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = collections.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    documents.put(collection + "/" + id, (HashMap<String, Object>) fromJson(docs.get(id)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the Firestore seed", e);
        }
        return this;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : convert(json);
    }
}
