// Stand-in for Cloud Firestore's com.google.firebase.firestore.QuerySnapshot, which is not served
// here: the documents a read of a collection found.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
