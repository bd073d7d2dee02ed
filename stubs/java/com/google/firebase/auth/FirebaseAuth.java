// Stand-in for firebase-auth's FirebaseAuth (not served). signInWithCredential resolves the Google account
// its id token came from (as read from a sign-in result) and keeps that user as the current one, for the
// whole process, until signOut(). The uid is the account id, or the id token when the account has no id.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = credential.idToken == null ? null
                : GoogleSignIn.findAccountByIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new Exception("The supplied auth credential is invalid."));
        }
        String uid = account.getId() != null ? account.getId() : account.getIdToken();
        FirebaseUser user = new FirebaseUser(uid, account.getDisplayName(), account.getEmail(),
                account.getPhotoUrl());
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }
}
