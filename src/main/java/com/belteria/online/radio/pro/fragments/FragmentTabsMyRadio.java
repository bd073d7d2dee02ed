/*
 * Builds the profile tab. A signed-in user sees an avatar, name, email and favorite count, and an
 * AsyncGetProfileUserID request is started with their uid; a signed-out user sees only the login
 * entry. The other rows open sign-in, settings or the equalizer, or show a toast or a dialog. The
 * views are kept in static fields that each onCreateView overwrites and every instance shares.
 */
package com.belteria.online.radio.pro.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.GoogleSignInActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.SettingActivity;
import com.belteria.online.radio.pro.async.AsyncGetProfileUserID;
import com.belteria.online.radio.pro.equalizer.EqualizerActivity;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

public class FragmentTabsMyRadio extends Fragment{
    /**
     * Public static view fields are overwritten on each view creation and can be reached by class
     * name without an instance.
     */
    public static RoundedImageView iv_profile_logo;
    public static TextView tv_profile_name, tv_profile_email, tv_profile_tab_fav_count, tv_profile_tab_id_count, tv_profile_tab_messages_count;
    public static LinearLayout profile_ll, login, equalizer;
    public static Button tv_login;
    public LinearLayout settings, about, development;
    public static MainActivity mainActivity;

    /**
     * Keeps the activity in a static field, but onCreateView uses MainActivity.thisA for its
     * intents, Glide and dialogs instead.
     */
    public static FragmentTabsMyRadio newInstance(MainActivity mainA) {
        FragmentTabsMyRadio fTMR = new FragmentTabsMyRadio();
        FragmentTabsMyRadio.mainActivity = mainA;
        return fTMR;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_myradio, container, false);

        login = rootView.findViewById(R.id.button_login);
        tv_login = rootView.findViewById(R.id.tv_login);
        settings = rootView.findViewById(R.id.button_settings);
        about = rootView.findViewById(R.id.button_about);
        development = rootView.findViewById(R.id.button_development);
        equalizer = rootView.findViewById(R.id.button_equalizer);
        equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The equalizer screen opens only while PlayerService.onStarted is true; otherwise
                // a toast asks the user to start the player first.
                if(PlayerService.onStarted) {
                    Intent intent = new Intent(MainActivity.thisA, EqualizerActivity.class);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(view.getContext(), "Для использования эквалайзера, включите плеер", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The row's visibility follows the saved active_equalizer setting only when the view is
        // created, so a change to that setting appears the next time this view is built.
        if(SharedPref.checkSettings(MainActivity.thisA, "active_equalizer"))
            equalizer.setVisibility(View.VISIBLE);
        else
            equalizer.setVisibility(View.GONE);

        profile_ll = rootView.findViewById(R.id.profile_ll);
        iv_profile_logo = rootView.findViewById(R.id.iv_profile_logo);
        tv_profile_name = rootView.findViewById(R.id.tv_profile_name);
        tv_profile_email = rootView.findViewById(R.id.tv_profile_email);
        tv_profile_tab_fav_count = rootView.findViewById(R.id.tv_profile_tab_fav_count);
        tv_profile_tab_id_count = rootView.findViewById(R.id.tv_profile_tab_id_count);
        tv_profile_tab_messages_count = rootView.findViewById(R.id.tv_profile_tab_messages_count);

        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            profile_ll.setVisibility(View.VISIBLE);
            if (FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                String photoUrl = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString();
                // replaceAll swaps every s96-c in the photo URL for s200-c, so .../s96-c/photo.jpg
                // becomes .../s200-c/photo.jpg; a URL without that text is left as it is.
                photoUrl = photoUrl.replaceAll("s96-c", "s200-c");
                Glide.with(MainActivity.thisA)
                        .load(Uri.parse(photoUrl))
                        .error(R.drawable.bg_default_album_art)
                        .into(iv_profile_logo);
            } else {
                Glide.with(MainActivity.thisA)
                        .load(R.drawable.bg_default_album_art)
                        .into(iv_profile_logo);
            }
            tv_profile_name.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
            tv_profile_email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            // Counts FragmentMain.favoriteArrayList, so that list must already exist when this
            // view is built; the three noun forms are handed over so the helper can choose the
            // word that fits the count.
            tv_profile_tab_fav_count.setText(JsonUtils.choosePluralMerge(FragmentMain.favoriteArrayList.size(), "станция", "станции", "станций"));
            // Like the favorites request, the URL ends with the uid as its token parameter.
            new AsyncGetProfileUserID().execute("https://radio-service.example/api/user?token="
                    + FirebaseAuth.getInstance().getCurrentUser().getUid());
            tv_login.setText("Мой профиль");
        }
        else {
            profile_ll.setVisibility(View.GONE);
            tv_login.setText("Авторизация");
        }
        // The button's label differs by sign-in state, but both states open GoogleSignInActivity.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.thisA, GoogleSignInActivity.class);
                startActivity(intent);
            }
        });
        settings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intentSetting = new Intent(MainActivity.thisA, SettingActivity.class);
                startActivity(intentSetting);
            }
        });

        about.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity.thisA, "Версия: 2.4 | Сборка: 107", Toast.LENGTH_LONG).show();
            }
        });
        development.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Builds a new dialog on every tap from R.layout.development, and the back key can
                // dismiss it because it is cancelable.
                Dialog dialog = new Dialog(MainActivity.thisA);
                dialog.setTitle("Что планируется?");
                dialog.setContentView(R.layout.development);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        return rootView;
    }
}
