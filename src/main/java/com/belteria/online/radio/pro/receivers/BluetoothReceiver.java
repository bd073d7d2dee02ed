/*
 * Handles media-button broadcasts. It ignores other actions and returns when no PlayerService
 * instance exists. It acts only on key release, maps the key code to a PlayerService action and
 * sends it to the service as a start request; unmapped keys are ignored.
 */
package com.belteria.online.radio.pro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belteria.online.radio.pro.service.PlayerService;

/**
 * Кнопки гарнитуры и bluetooth: нажатие (на отпускание кнопки) передается плееру как его действие.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || PlayerService.playerService == null) {
            return;
        }
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // One press arrives as both ACTION_DOWN and ACTION_UP; acting on both would send every
        // command twice.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        String action;
        switch (keyEvent.getKeyCode()) {
            // Play/pause and the headset hook button both map to the single toggle action.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                action = PlayerService.ACTION_NOTI_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = PlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = PlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = PlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = PlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = PlayerService.ACTION_STOP;
                break;
            default:
                return;
        }
        // The action reaches PlayerService as the action of a start-service intent.
        context.startService(new Intent(context, PlayerService.class).setAction(action));
    }
}
