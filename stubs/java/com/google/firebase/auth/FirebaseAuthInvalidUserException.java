/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidUserException.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    /**
     * Takes only a message; Firebase's constructor also takes an error code.
     */
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
