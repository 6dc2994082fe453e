// Stand-in for Firebase's base exception (firebase-common is not served for this app).
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
