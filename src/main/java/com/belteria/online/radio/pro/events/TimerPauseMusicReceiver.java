/*
 * On a broadcast, stops playback through the player controller, the playback helper and the shared
 * radio player, hides the static player view widgets, shows the static sleep timer dialog, and
 * then stops and restarts the pause service. onReceive only looks up the singletons and hands them
 * to stopAndRestart, which does all of this work.
 */
package com.belteria.online.radio.pro.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belteria.online.radio.pro.player.RadioPlayer;
import com.belteria.online.radio.pro.model.TimerPauseMusicService;
import com.belteria.online.radio.pro.ui.PlayerController;
import com.belteria.online.radio.pro.ui.PlayerView;
import com.belteria.online.radio.pro.ui.activity.AllStationActivity;

/**
 * Stops radio playback when the sleep timer fires and restarts the service that keeps music paused.
 */
public class TimerPauseMusicReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

        stopAndRestart(context, PlayerController.getInstance(context), PlaybackHelper.getInstance(context));
  }


  void stopAndRestart(Context context, PlayerController playerController,
                      PlaybackHelper playbackHelper) {
    playerController.stop();
    playbackHelper.stop();

      RadioPlayer radioPlayer =  RadioPlayer.getInstance();
      RadioPlayer.player.stop();
      radioPlayer.onPlaybackStopped();

      // Any exception from touching the static UI fields or the dialog is printed and swallowed,
      // so the service restart below still runs.
      try {

          PlayerView.progressBar_loading.setVisibility(View.GONE);
          PlayerView.zagruzka_text.setVisibility(View.GONE);

          PlayerView.playerview_layout.setVisibility(View.GONE);

          AllStationActivity.sleepTimerDialog.show();

      } catch (Exception e) {
          e.printStackTrace();
      }

      // If the pause service is running, stopping it first runs its onDestroy before startService
      // creates a fresh instance that pauses again.
      context.stopService(new Intent(context, TimerPauseMusicService.class));

    context.startService(new Intent(context, TimerPauseMusicService.class));
  }

}
