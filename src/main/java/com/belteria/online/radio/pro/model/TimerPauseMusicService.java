/*
 * Holds audio focus on the IntentService worker thread to keep music paused until the service is
 * destroyed. onCreate gathers the AudioManager, a focus listener and the MusicPlaybackControl
 * singleton and passes them to initialize. onHandleIntent calls pauseMusic, which, under
 * pauseLock, requests focus and pauses, then waits on pauseLock while musicPaused is true.
 * onDestroy, under the same lock, abandons focus, clears the flag, resumes playback, wakes the
 * worker and nulls the fields. A permanent focus loss makes the inner listener abandon focus and
 * call stopSelf.
 */
package com.belteria.online.radio.pro.model;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.belteria.online.radio.pro.events.MusicPlaybackControl;

/**
 * Service that holds audio focus to keep music playback paused.
 */
public class TimerPauseMusicService extends IntentService {
  private static final String TAG = TimerPauseMusicService.class.getName();

  private AudioManager audioManager;
  private AudioManager.OnAudioFocusChangeListener focusListener;
  private MusicPlaybackControl playbackControl;

  // Used to keep playback paused until the service is destroyed
  private final Object pauseLock = new Object();
  private boolean musicPaused;

  public TimerPauseMusicService() {
    super(TimerPauseMusicService.class.getName());
  }

  /**
   * Sets up the AudioManager and MusicPlaybackControl.
   */
  @Override
  public final void onCreate() {
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    initialize(
        audioManager,
        new AudioFocusListener(audioManager),
        MusicPlaybackControl.getInstance(getApplicationContext()));
  }

  /**
   * Runs the IntentService's own onCreate and stores the three collaborators; because onCreate is
   * final, this is the one place they can be substituted.
   */
  protected void initialize(
      AudioManager audioManager,
      AudioManager.OnAudioFocusChangeListener focusListener,
      MusicPlaybackControl playbackControl) {
    super.onCreate();
    this.audioManager = audioManager;
    this.focusListener = focusListener;
    this.playbackControl = playbackControl;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    // START_STICKY asks the system to recreate the service if its process is killed; the null
    // intent it then receives still reaches onHandleIntent, which pauses again.
    return START_STICKY;
  }

  /**
   * Pauses music playback and blocks until the service is destroyed.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (pauseMusic()) {
      Log.i(TAG, "Successfully paused music playback");
      synchronized (pauseLock) { // Idle in the background until service is destroyed
        // The loop rechecks the flag, so an interrupt or a spurious wakeup goes back to waiting;
        // only onDestroy clearing musicPaused ends it.
        while (musicPaused) {
          try {
            pauseLock.wait();
          } catch (InterruptedException interruptedException) {
            Log.d(TAG, "Service interrupted", interruptedException);
          }
        }
      }
    } else {
      Log.e(TAG, "Failed to pause music playback");
    }
  }

  // Pauses music playback if audio focus is obtained. Runs under the lock that onDestroy holds
  // while it releases, so a destroyed service (null fields) pauses nothing.
  boolean pauseMusic() {
    synchronized (pauseLock) {
      // Focus is requested before pausing; if it is denied, playback is left as it is and the
      // worker returns without waiting.
      if (playbackControl != null && requestAudioFocus()) {
        playbackControl.pause();
        musicPaused = true;
        return true;
      } else {
        return false;
      }
    }
  }

  private boolean requestAudioFocus() {
    int result =
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    synchronized (pauseLock) {
      // The flag is cleared before notify, so the woken worker finds it false once it reacquires
      // the lock and exits instead of waiting again.
      audioManager.abandonAudioFocus(focusListener);
      musicPaused = false;
      playbackControl.resume();
      pauseLock.notify();
      playbackControl = null;
      focusListener = null;
      audioManager = null;
    }
  }

  class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;

    public AudioFocusListener(AudioManager audioManager) {
      this.audioManager = audioManager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS:
          Log.d(TAG, "Audio focus lost permanently");
          audioManager.abandonAudioFocus(this);
          stopSelf();
          break;
        default:
          Log.d(TAG, "Audio focus changed: " + focusChange);
          break;
      }
    }
  }
}
