/*
 * Stand-in for Firebase Auth's user: an account of the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        // Compared here with the stored email and password; Firebase checks the credential on its
        // servers.
        if (!email.equals(credential.email) || !password.equals(credential.password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String password) {
        // No recent sign-in is required here, unlike Firebase.
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        this.password = password;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.accounts.remove(email);
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        return Tasks.forResult(null);
    }
}
