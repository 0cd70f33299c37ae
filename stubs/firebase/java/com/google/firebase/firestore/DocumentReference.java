// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference, which is not
// served here: the id under which an added document was stored.
package com.google.firebase.firestore;

public class DocumentReference {

    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
