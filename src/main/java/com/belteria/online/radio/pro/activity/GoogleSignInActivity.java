/*
 * Shows a profile screen and runs Google sign-in through Firebase authentication. onCreate builds
 * the views and the Google sign-in client. onStart and each sign-in, sign-out or failure then call
 * updateUserInfo, which switches between the signed-in and signed-out layouts and, when signed in,
 * registers the user with the backend. Sign-in starts in onClick, returns through onActivityResult
 * and trades the Google ID token for a Firebase credential. Leaving through onBackPressed
 * schedules refreshProfileViews on MainActivity.thisA, which updates static views held by the
 * profile and favorites fragments and, after another delay, requests the favorites.
 */
package com.belteria.online.radio.pro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.async.AsyncGetFavoriteTabs;
import com.belteria.online.radio.pro.async.AsyncGetProfileUserID;
import com.belteria.online.radio.pro.async.AsyncRegister;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.fragments.FragmentTabsFavorite;
import com.belteria.online.radio.pro.fragments.FragmentTabsMyRadio;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

public class GoogleSignInActivity extends AppCompatActivity implements
        View.OnClickListener {

    GoogleSignInClient googleSignInClient;
    FirebaseAuth firebaseAuth;
    /**
     * Both statics are set in onCreate, so they point at the most recently created instance of
     * this activity.
     */
    public static GoogleSignInActivity googleSignInActivity;
    public static Context context;
    /**
     * Created in onCreate and shown in onActivityResult before the Firebase exchange. The first
     * statement of every updateUserInfo call dismisses it.
     */
    public ProgressDialog progressDialog;
    TextView nameText, emailText, statusText;
    RoundedImageView avatarImage;
    BottomSheetDialog  infoSheet;
    Button regInfoButton, policyButton;
    Toolbar toolbar;
    public LinearLayout  ll_onback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // take its attributes.
        if (SharedPref.checkSettings(getApplicationContext(), "pref_dark_theme")) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = this;
        googleSignInActivity = this;
        toolbar = findViewById(R.id.toolbar_profile);
        toolbar.setTitle("Мой профиль");
        setSupportActionBar(toolbar);
        ll_onback =  findViewById(R.id.extra_onback);
        ll_onback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nameText =  findViewById(R.id.tv_profile_name);
        avatarImage =  findViewById(R.id.iv_profile_logo);
        emailText =  findViewById(R.id.tv_profile_email);
        statusText =  findViewById(R.id.status_auth);
        regInfoButton =  findViewById(R.id.button_reg_info);
        policyButton =  findViewById(R.id.button_policyprivacy);
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Загрузка..");
        progressDialog.setIndeterminate(true);
        // Being cancelable, the dialog can be closed by the user; the pending sign-in task keeps
        // running and still calls updateUserInfo when it completes.
        progressDialog.setCancelable(true);
        infoSheet = new BottomSheetDialog(context);
        infoSheet.setContentView(R.layout.bottomsheet_information);

        regInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoSheet.show();
            }
        });
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://radio-app.example/files/privacy_policy.html"));
                startActivity(browserIntent);
            }
        });
        // The activity itself handles these three buttons, and onClick tells them apart by view
        // id.
        findViewById(R.id.signInButton).setOnClickListener(this);;
        findViewById(R.id.signOutButton).setOnClickListener(this);
        findViewById(R.id.disconnectButton).setOnClickListener(this);

        // requestIdToken with the web client id is what makes account.getIdToken() available in
        // onActivityResult for the Firebase credential. requestEmail makes the email shown in the
        // profile available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
        firebaseAuth = FirebaseAuth.getInstance();

    }
    @Override
    public void onStart() {
        super.onStart();
        // Reads the cached Firebase user each time the screen becomes visible, so the layout
        // matches the current auth state; a null user gives the signed-out layout.
        FirebaseUser currentUser = firebaseAuth.getCurrentUser();
        updateUserInfo(currentUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the request code used when starting the Google sign-in intent
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the Google flow was cancelled or failed. In
                // that case the progress dialog is never shown and the catch goes straight to the
                // signed-out layout.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                showProgressDialog();
                // Only the ID token is passed; the access-token argument is left null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                // Because the activity is passed as the first argument, the listener is scoped to
                // the activity's lifecycle.
                firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            updateUserInfo(user);
                            if (user != null) {
                                Toast.makeText(context, "Здравствуйте, " + user.getDisplayName(), Toast.LENGTH_SHORT).show();
                            }
                            // On success the screen closes itself; going through onBackPressed
                            // also schedules the refresh of the profile views in the main screen.
                            onBackPressed();
                        } else {
                            Toast.makeText(context, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                            updateUserInfo(null);
                        }
                    }
                });
            } catch (ApiException e) {
                updateUserInfo(null);
            }
        }
    }
    /**
     * Runs on MainActivity.thisA's UI thread because the views it refreshes belong to that
     * activity's fragments, not to this one.
     */
    private static void scheduleProfileRefresh() {
        MainActivity.thisA.runOnUiThread(() -> refreshProfileViews());
    }

    @Override
    public void onBackPressed() {
        // The refresh is posted 200 ms later, after super.onBackPressed below has begun finishing
        // this activity.
        new Handler().postDelayed(() -> {
            scheduleProfileRefresh();
        }, 200);
        super.onBackPressed();
    }

    /**
     * Reads auth state from the FirebaseAuth singleton rather than from an instance field, so it
     * can run after this activity is gone. When signed in, it shows the profile and favorites
     * views, fills in avatar, name, email and favorites count, then requests the profile and, 100
     * ms later, the favorites. When signed out, it hides those views and shows the empty favorites
     * layout instead.
     */
    private static void refreshProfileViews() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {

            FragmentTabsMyRadio.profile_ll.setVisibility(View.VISIBLE);
            FragmentTabsFavorite.recyclerView.setVisibility(View.VISIBLE);
            FragmentTabsFavorite.ll_empty_layout_fav.setVisibility(View.GONE);
            FragmentTabsFavorite.ll_options.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.thisA)
                    .load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl())
                    .error(R.drawable.bg_default_album_art)
                    .into(FragmentTabsMyRadio.iv_profile_logo);
            FragmentTabsMyRadio.tv_profile_name.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
            FragmentTabsMyRadio.tv_profile_email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            // The count comes from FragmentMain.favoriteArrayList as it stands now, before the
            // favorites request started below has returned.
            FragmentTabsMyRadio.tv_profile_tab_fav_count.setText(JsonUtils.choosePluralMerge(FragmentMain.favoriteArrayList.size(), "станция", "станции", "станций"));
            FragmentTabsMyRadio.tv_login.setText("Мой профиль");
            // The Firebase uid is the token that every backend request in this class sends.
            String url =  "https://radio-app.example/api/user?token=" + FirebaseAuth.getInstance().getCurrentUser().getUid();
            new AsyncGetProfileUserID().execute(url);
            // The favorites request is delayed 100 ms and moved onto MainActivity's UI thread, so
            // it starts after the profile request started just above.
            new Handler().postDelayed(() -> {
                scheduleFavoritesLoad();
            }, 100);
        } else {
            FragmentTabsMyRadio.tv_login.setText("Авторизация");
            FragmentTabsMyRadio.profile_ll.setVisibility(View.GONE);
            FragmentTabsFavorite.recyclerView.setVisibility(View.GONE);
            FragmentTabsFavorite.ll_empty_layout_fav.setVisibility(View.VISIBLE);
            FragmentTabsFavorite.ll_options.setVisibility(View.GONE);
        }
    }
    private static void scheduleFavoritesLoad() {
        MainActivity.thisA.runOnUiThread(() -> loadFavoriteTabs());
    }

    /**
     * Reached only from the signed-in branch of refreshProfileViews, where a current user was
     * present.
     */
    private static void loadFavoriteTabs() {
        String url = "https://radio-app.example/api/favorite?get=true&token=" +
                FirebaseAuth.getInstance().getCurrentUser().getUid();
        new AsyncGetFavoriteTabs().execute(url);
    }


    public void showProgressDialog() {

        progressDialog.show();
    }

    public void hideProgressDialog() {

        progressDialog.dismiss();
    }

    /**
     * A single render path for both auth states. It dismisses the progress dialog first, so every
     * outcome, including a failed sign-in, clears it. In the signed-in branch the avatar is
     * replaced only when a photo URL exists. The registration request is sent on every call with a
     * user, which includes each onStart while signed in.
     */
    final void updateUserInfo(FirebaseUser user) {
        hideProgressDialog();
        if (user != null) {
            if (user.getPhotoUrl() != null) {
                // As an example, a URL containing /s96-c/ becomes one containing /s200-c/; a URL
                // without that text passes through unchanged.
                String photoUrl = user.getPhotoUrl().toString();
                // request a larger avatar than the default 96px one
                photoUrl = photoUrl.replaceAll("s96-c", "s200-c");
                avatarImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(Uri.parse(photoUrl)).error(R.drawable.bg_default_album_art).into(avatarImage);
            }
            nameText.setText(user.getDisplayName());
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(user.getEmail());
            statusText.setText("Мой профиль");
            statusText.setVisibility(View.GONE);
            toolbar.setTitle("Мой профиль");
            findViewById(R.id.signInButton).setVisibility(View.GONE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.VISIBLE);
            // The email is URI-encoded so characters such as + or & cannot break the query string;
            // the uid is appended as it is.
            String url = "https://radio-app.example/api/favorite?register=true&token=" +
                    user.getUid() + "&email=" + Uri.encode(user.getEmail());
            new AsyncRegister().execute(url);
        } else {
            // The signed-out placeholder image is loaded with disk caching turned off.
            Glide.with(context).load(R.drawable.smart_login)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(avatarImage);
            nameText.setText("Пройдите авторизацию в приложении, для использования облачного сохранения своих станций и синхронизации Избранного");
            emailText.setText(null);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Авторизация");
            toolbar.setTitle("Мой профиль");
            emailText.setVisibility(View.GONE);
            findViewById(R.id.signInButton).setVisibility(View.VISIBLE);
            findViewById(R.id.signOutAndDisconnect).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.signInButton) {

            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The request code must match the one checked in onActivityResult, or the result is
            // ignored.
            startActivityForResult(signInIntent, 9001);
        } else if (i == R.id.signOutButton) {
            firebaseAuth.signOut();
            googleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateUserInfo(null);
                        }
                    });
        } else if (i == R.id.disconnectButton) {
            firebaseAuth.signOut();
            googleSignInClient.revokeAccess().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateUserInfo(null);
                        }
                    });
        }
    }
}
