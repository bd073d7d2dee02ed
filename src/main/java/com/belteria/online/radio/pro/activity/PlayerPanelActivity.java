/*
 * Provides the player panel that every subclass wires up with initPlayerPanel after its own
 * setContentView. The panel's buttons send actions to PlayerService as intents through
 * sendPlayerAction. The service calls back into changeText, isBuffering, changePlayPauseIcon and
 * onPlayerVisible to update it. Play state is shared through static Constants fields: the play
 * list arrayList_play, the index playPos, and the isShuffle and isFav flags. Because of this, a
 * newly opened screen can pick up a station that is already playing.
 */
package com.belteria.online.radio.pro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.service.PlayerService;
import com.belteria.online.radio.pro.utils.DBHelper;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.util.List;

/**
 * Панель плеера внизу экрана (R.layout.player_panel), общая для главного экрана, списка жанров
 * и списка станций: мини-плеер и раскрывающаяся панель с кнопками управления.
 * PlayerService обновляет ее через эти поля и методы.
 */
public abstract class PlayerPanelActivity extends AppCompatActivity {

    /**
     * Track and bitrate text for the mini player and the expanded slider. They are filled by
     * PlayerService and by the restore step in initPlayerPanel.
     */
    public TextView stationTrack, sliderPanelStationTrack, txt_songartistname_slidetoptwo;
    public RoundedImageView iv_background;

    public View player_panel, slider_panel;
    public TextView tv_station_name, tv_slider_station_name, tv_station_info, tv_station_description;
    public TextView button_fav, button_shuffle;
    public ImageView button_play_pause;
    public RoundedImageView iv_station_icon;

    /**
     * The theme has to be chosen before super.onCreate so that the subclasses' layouts inflate
     * with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SharedPref.checkSettings(getApplicationContext(), "pref_dark_theme"))
            setTheme(R.style.AppTheme_Dark);
        else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /**
     * Вызывается после setContentView.
     */
    protected void initPlayerPanel() {
        player_panel = findViewById(R.id.player_panel);
        slider_panel = findViewById(R.id.slider_panel);
        stationTrack = findViewById(R.id.stationTrack);
        sliderPanelStationTrack = findViewById(R.id.sliderPanelStationTrack);
        txt_songartistname_slidetoptwo = findViewById(R.id.txt_songartistname_slidetoptwo);
        iv_background = findViewById(R.id.iv_background);
        iv_station_icon = findViewById(R.id.iv_station_icon);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_slider_station_name = findViewById(R.id.tv_slider_station_name);
        tv_station_info = findViewById(R.id.tv_station_info);
        tv_station_description = findViewById(R.id.tv_station_description);
        button_play_pause = findViewById(R.id.button_play_pause);
        button_fav = findViewById(R.id.button_fav);
        button_shuffle = findViewById(R.id.button_shuffle);

        // Tapping the mini player opens or closes the expanded slider panel.
        findViewById(R.id.mini_player).setOnClickListener(v ->
                slider_panel.setVisibility(slider_panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Each control sends only an action string. PlayerService handles what the action does.
        button_play_pause.setOnClickListener(v -> sendPlayerAction(PlayerService.ACTION_NOTI_PLAY));
        findViewById(R.id.button_next).setOnClickListener(v -> sendPlayerAction(PlayerService.ACTION_NEXT));
        findViewById(R.id.button_previous).setOnClickListener(v -> sendPlayerAction(PlayerService.ACTION_PREVIOUS));
        findViewById(R.id.button_stop).setOnClickListener(v -> sendPlayerAction(PlayerService.ACTION_STOP));
        // Constants.isShuffle is shared by all screens, so flipping it here also changes the label
        // other screens show when they set up their panels.
        button_shuffle.setOnClickListener(v -> {
            Constants.isShuffle = !Constants.isShuffle;
            showShuffle();
        });
        button_fav.setOnClickListener(v -> toggleFav());
        // Shows the current shuffle state on a new screen, which may differ from the layout's
        // default text.
        showShuffle();

        // Плеер уже работает (другой экран или запуск из уведомления): панель показывает его.
        if (PlayerService.playerService != null && Constants.isPlayed && !Constants.arrayList_play.isEmpty()) {
            // The state is restored only when all three hold: the service instance exists,
            // something has been played, and the play list has entries. For example, when a screen
            // opens while a station plays, the panel appears at once with the current track and
            // the play or pause icon.
            onPlayerVisible(true);
            PlayerService.playerService.changeText();
            stationTrack.setText(PlayerService.playerService.nowPlaying);
            sliderPanelStationTrack.setText(PlayerService.playerService.nowPlaying);
            changePlayPauseIcon(Constants.isPlaying);
        }
    }

    public void sendPlayerAction(String action) {
        // startService delivers the action to PlayerService and starts the service if it is not
        // running.
        startService(new Intent(this, PlayerService.class).setAction(action));
    }

    /**
     * Запускает станцию position из списка list.
     */
    public void playStation(int position, List<ItemStation> list) {
        // The caller's items are copied into the shared list, and the index is set before the
        // action is sent, so both are in place when the service handles ACTION_FIRST_PLAY. Later
        // changes to the caller's list leave the play list as it was.
        Constants.arrayList_play.clear();
        Constants.arrayList_play.addAll(list);
        Constants.playPos = position;
        sendPlayerAction(PlayerService.ACTION_FIRST_PLAY);
    }

    public void changePlayPauseIcon(Boolean isPlaying) {
        // true shows the pause icon and "Пауза". false shows the play icon and "Пуск".
        button_play_pause.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        ((TextView) findViewById(R.id.text_play_pause)).setText(isPlaying ? "Пауза" : "Пуск");
    }

    /**
     * PlayerService reports the end of buffering only here, when the station starts playing; its
     * error path follows this with changePlayPauseIcon(false).
     */
    public void isBuffering(Boolean isBuffering) {
        // While buffering, the spinner shows and the button offers play. When buffering ends, the
        // spinner hides and the button offers pause.
        findViewById(R.id.progressBarBuffering).setVisibility(isBuffering ? View.VISIBLE : View.GONE);
        changePlayPauseIcon(!isBuffering);
    }

    public void onPlayerVisible(boolean visible) {
        // Hiding the panel also closes the slider, so the slider cannot stay open without the mini
        // player.
        player_panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            slider_panel.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void changeText(String id, String name, String cats, String totalViews, String rateAvg, String description,
                           String iconUrl, String streams, String totalRate) {
        tv_station_name.setText(name);
        tv_slider_station_name.setText(name);
        // rateAvg must parse as a number. A zero average shows "-". Otherwise the average is
        // followed by the vote count, e.g. rateAvg "4.5" and totalRate "12" give "4.5 (12)".
        String rating = Double.valueOf(rateAvg) == 0 ? "-" : rateAvg + " (" + totalRate + ")";
        // totalViews must parse as a long. It is passed with three Russian word forms to
        // JsonUtils.choosePluralMerge.
        tv_station_info.setText(JsonUtils.choosePluralMerge(Long.parseLong(totalViews), "прослушивание", "прослушивания", "прослушиваний")
                + " · рейтинг " + rating);
        // The bitrate comes from the live service. With no service, the line shows only the
        // genres, and the same happens when the bitrate is empty. For example, cats "Rock" and
        // bitrate "128 kbps" give "Rock · 128 kbps".
        String bitRate = PlayerService.playerService == null ? "" : PlayerService.playerService.nowBitRate;
        txt_songartistname_slidetoptwo.setText(bitRate.isEmpty() ? cats : cats + " · " + bitRate);
        tv_station_description.setText(description);
        Glide.with(getApplicationContext()).load(iconUrl).error(R.drawable.gradient_5).into(iv_station_icon);
        // The favorite label is refreshed on every station change.
        checkFav();
    }

    /**
     * Показывает, в избранном ли играющая станция.
     */
    public void checkFav() {
        // An empty play list leaves the label unchanged and returns before indexing it.
        if (Constants.arrayList_play.isEmpty()) {
            return;
        }
        // The result is also kept in Constants.isFav for code outside this class.
        Constants.isFav = DBHelper.checkFav(Constants.arrayList_play.get(Constants.playPos).getId());
        button_fav.setText(Constants.isFav ? "★ В избранном" : "☆ В избранное");
    }

    /**
     * Sign-in is required. Without a user, only a toast is shown and nothing changes.
     */
    private void toggleFav() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, "Войдите, чтобы добавлять станции в избранное", Toast.LENGTH_SHORT).show();
            return;
        }
        ItemStation station = Constants.arrayList_play.get(Constants.playPos);
        // The local database is asked again instead of relying on Constants.isFav, so the toggle
        // follows the stored state.
        if (DBHelper.checkFav(station.getId())) {
            DBHelper.removeFromFav(station, this);
        } else {
            DBHelper.addToFav(station, this);
        }
        // Updates the label and Constants.isFav to match the new state.
        checkFav();
    }

    private void showShuffle() {
        button_shuffle.setText(Constants.isShuffle ? "Случайно: вкл" : "Случайно: выкл");
    }
}
