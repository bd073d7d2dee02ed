// Stand-in for play-services-auth's GoogleSignIn (not served; GoogleSignInAccount and GoogleSignInOptions are
// the real classes from play-services-base). It makes clients and reads the sign-in screen's result.
//
// A sign-in result intent (the data given to onActivityResult) carries the chosen account as String extras:
//   EXTRA_ID_TOKEN     "com.google.android.gms.auth.extra.ID_TOKEN"      required; without it there is no account
//   EXTRA_ID           "com.google.android.gms.auth.extra.ID"            optional, the account id
//   EXTRA_DISPLAY_NAME "com.google.android.gms.auth.extra.DISPLAY_NAME"  optional
//   EXTRA_EMAIL        "com.google.android.gms.auth.extra.EMAIL"         optional
//   EXTRA_PHOTO_URL    "com.google.android.gms.auth.extra.PHOTO_URL"     optional, a URL string
// Each account read from a result is remembered by its id token, so Firebase Auth can resolve the token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {

    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.extra.ID_TOKEN";
    public static final String EXTRA_ID = "com.google.android.gms.auth.extra.ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.extra.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.extra.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.extra.PHOTO_URL";

    /** Status code of a cancelled sign-in (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    private static final Map<String, GoogleSignInAccount> BY_ID_TOKEN = new HashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account the result carries, or a failed task with ApiException(12501) when it carries none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        String id = data.getStringExtra(EXTRA_ID);
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        // The real account's package-private constructor (play-services-base 17.0.0): version, id, id token,
        // email, display name, photo, server auth code, expiry (s), obfuscated id, scopes, given and family name.
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, idToken, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo), null,
                Long.MAX_VALUE / 2, id == null ? idToken : id, new ArrayList<>(), null, null);
        synchronized (BY_ID_TOKEN) {
            BY_ID_TOKEN.put(idToken, account);
        }
        return Tasks.forResult(account);
    }

    /** Stand-in only: the account a sign-in result gave with this id token, or null. */
    public static GoogleSignInAccount findAccountByIdToken(String idToken) {
        synchronized (BY_ID_TOKEN) {
            return BY_ID_TOKEN.get(idToken);
        }
    }
}
