// Stand-in for Cloud Firestore's com.google.firebase.firestore.CollectionReference, which is not
// served here: the documents of one collection, kept in memory in the order they were added.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {

    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    /** Adds a document with a new random id; the task has already succeeded. */
    public synchronized Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        documents.put(id.toString(), new HashMap<>(data));
        return Tasks.forResult(new DocumentReference(id.toString()));
    }

    /** All documents of the collection; the task has already succeeded. */
    public synchronized Task<QuerySnapshot> get() {
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        documents.forEach((id, data) -> snapshots.add(new DocumentSnapshot(id, new HashMap<>(data))));
        return Tasks.forResult(new QuerySnapshot(snapshots));
    }
}
