/*
 * Signs the user in with a Google account and exchanges that account's ID token for a Firebase
 * session before opening ChatActivity. onCreate sets the background from the "settingsMain"
 * preferences, wires the sign-in button and builds an auto-managed GoogleApiClient that asks for
 * an ID token and email. A click launches the Google account picker. onActivityResult takes the
 * returned account, shows the progress bar and chat panels, and hands the account to
 * firebaseAuthWithGoogle. Its completion callback either hides the panels again with a toast or
 * opens ChatActivity and finishes this screen.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.belteria.online.radio.pro.R;

public class SignInActivity extends AppCompatActivity implements
        View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignInActivity";
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult, so only
     * the picker's result is handled there.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Tied to this activity's lifecycle through enableAutoManage in onCreate; connection failures
     * arrive in onConnectionFailed.
     */
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAuth firebaseAuth;
    private SignInButton signInButton;
    private TextView chatTextView;

    FrameLayout backgroundLayout;
    private ProgressBar progressBar;
    private CardView chatCard;
    private RelativeLayout chatLayoutTwo;
    private LinearLayout chatLayoutThree;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        backgroundLayout = findViewById(R.id.sign_in_layout);

        // Assigns SettingsActivity's static preferences field from the same "settingsMain" file so
        // the next line can read it even when settings were never opened.
        SettingsActivity.preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);

        // When no background has been saved, the empty default falls to the default branch and
        // gives music_background, the same drawable as "sky".
        String bckg = SettingsActivity.preferences.getString(SettingsActivity.backgroundKey, "");

        // Stored keys and drawables do not share names, e.g. "blur3" selects background_green and
        // "guitar" selects placeholder.
        switch (bckg) {
            case "blur":
                backgroundLayout.setBackgroundResource(R.drawable.blur);
                break;
            case "blur2":
                backgroundLayout.setBackgroundResource(R.drawable.blur2);
                break;
            case "blur3":
                backgroundLayout.setBackgroundResource(R.drawable.background_green);
                break;
            case "sky":
                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;
            case "metall":
                backgroundLayout.setBackgroundResource(R.drawable.metall);
                break;
            case "black":
                backgroundLayout.setBackgroundResource(R.drawable.square);
                break;
            case "whitewall":
                backgroundLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;
            case "gray":
                backgroundLayout.setBackgroundResource(R.drawable.background_grays);
                break;
            case "guitar":
                backgroundLayout.setBackgroundResource(R.drawable.placeholder);
                break;
            default:
                backgroundLayout.setBackgroundResource(R.drawable.music_background);
                break;
        }

        signInButton = findViewById(R.id.sign_in_button);

        progressBar = findViewById(R.id.pbar_singin);

        // The activity is its own listener, and onClick dispatches on the view id.
        signInButton.setOnClickListener(this);

        // These four views and the progress bar are made visible together when a Google account
        // comes back, and hidden together when Firebase rejects it.
        chatCard = findViewById(R.id.signin_chat);
        chatLayoutTwo = findViewById(R.id.signin_chat_two);
        chatLayoutThree = findViewById(R.id.signin_chat_three);
        chatTextView = findViewById(R.id.signin_chat_four);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // routes failures to onConnectionFailed on this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onClick (View view) {
        // Only the sign-in button has a case; any other id does nothing.
        switch (view.getId()) {
            case R.id.sign_in_button:
                startGoogleSignIn();
                break;
        }
    }

    private void startGoogleSignIn () {
        // The intent comes from the client built with gso, so the picker asks for the ID token and
        // email set up in onCreate.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are left to the super call.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed pick only logs, so the screen stays as it was and the button
            // can be pressed again.
            if (result.isSuccess()) {
                progressBar.setVisibility(View.VISIBLE);
                chatCard.setVisibility(View.VISIBLE);
                chatLayoutTwo.setVisibility(View.VISIBLE);
                chatLayoutThree.setVisibility(View.VISIBLE);
                chatTextView.setVisibility(View.VISIBLE);

                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                Log.e(TAG, "Google Sign In failed.");
            }
        }
    }

    private void firebaseAuthWithGoogle (final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is used; the access-token argument is null, so a missing ID token from
        // the account leaves Firebase without a usable credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete (@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        // The failure path reverses every visibility change made in
                        // onActivityResult, so the user is back at the plain sign-in screen.
                        if (!task.isSuccessful()) {
                            progressBar.setVisibility(View.GONE);
                            chatCard.setVisibility(View.GONE);
                            chatLayoutTwo.setVisibility(View.GONE);
                            chatLayoutThree.setVisibility(View.GONE);
                            chatTextView.setVisibility(View.GONE);

                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(SignInActivity.this, "Ошибка авторизации", Toast.LENGTH_LONG).show();
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            Toast.makeText(SignInActivity.this, acct.getDisplayName() + " , Вы вошли в чат!", Toast.LENGTH_LONG).show();
                            // Finishing first removes the sign-in screen from the back stack, so
                            // Back from ChatActivity does not return here.
                            finish();
                            startActivity(new Intent(SignInActivity.this, ChatActivity.class));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed () {
        // Back opens ChatActivity with a slide animation instead of going to the previous screen,
        // and this screen is finished so it drops out of the stack.
        Intent intent = new Intent(SignInActivity.this, ChatActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

}
