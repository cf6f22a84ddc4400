/* Stand-in for firebase-iid's result type: see FirebaseInstanceId. */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
