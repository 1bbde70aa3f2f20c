// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): with no Firebase
// server, the instance token is made here once per process (a random id). Not the real library.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
