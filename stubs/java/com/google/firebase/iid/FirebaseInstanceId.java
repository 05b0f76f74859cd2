/*
 * Stand-in for Firebase Instance ID (it needs Google Play services): a token generated once per install.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return FirebaseApp.getInstance().get(FirebaseInstanceId.class, app -> new FirebaseInstanceId());
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
