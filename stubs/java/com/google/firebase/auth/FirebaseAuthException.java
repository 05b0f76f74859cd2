/*
 * Stand-in for Firebase Auth's FirebaseAuthException.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends com.google.firebase.FirebaseException {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
