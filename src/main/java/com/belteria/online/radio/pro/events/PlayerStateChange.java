/*
 * Immutable event value pairing a play-when-ready flag with an integer playback state, both fixed
 * at construction in public final fields.
 */
package com.belteria.online.radio.pro.events;

import android.support.annotation.Keep;

/** Broadcasted when music playback state changes. */
@Keep
public class PlayerStateChange {
  public final boolean playWhenReady;

  public final int playbackState;

  public PlayerStateChange(boolean playWhenReady, int playbackState) {
    this.playWhenReady = playWhenReady;
    this.playbackState = playbackState;
  }
}
