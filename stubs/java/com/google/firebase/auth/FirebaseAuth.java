// Stand-in for Firebase Auth, a sign-in service that cannot be had here: signing in with a phone
// credential succeeds only with the code that PhoneAuthProvider sent for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String[] sent = credential.verificationId == null ? null
                : PhoneAuthProvider.SENT.get(credential.verificationId);
        if (sent != null && sent[1].equals(credential.getSmsCode())) {
            result.setResult(new AuthResult() {});
        } else {
            result.setException(new FirebaseException("Kode verifikasi salah!"));
        }
        return result.getTask();
    }
}
