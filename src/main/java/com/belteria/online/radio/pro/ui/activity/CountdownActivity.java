/*
 * Shows a live countdown to the sleep timer's stop time and lets the user cancel it. onCreate
 * loads the settings preferences, picks a background drawable from the stored name and fetches the
 * PlayerController and PlaybackHelper instances. Each onResume computes the remaining time from
 * the controller's stop time and starts a one-second RemainingTimer; onPause cancels that timer.
 * Expiry, an already-passed or missing stop time, and cancellation all close the screen through
 * closeWithResult.
 */
package com.belteria.online.radio.pro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.events.PlaybackHelper;
import com.belteria.online.radio.pro.ui.PlayerController;

import java.util.Calendar;
import java.util.Date;

public class CountdownActivity extends Activity {
    private static final String logTag = CountdownActivity.class.getName();
    /**
     * Null until startCountdown finds a future stop time; a new instance replaces it on each
     * resume.
     */
    private CountDownTimer timer;
    private PlayerController sleepTimerManager;

    public TextView timeRemainingView;
    TableLayout countdownLayout;

    private PlaybackHelper sleepTimerEvents;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        int backgroundId;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_countdown);
        this.timeRemainingView = findViewById(R.id.time_remaining_view);

        countdownLayout = findViewById(R.id.countdown_activity_main);


        // Assigns the static field shared with SettingsActivity, so the background lookup below
        // reads the "settingsMain" file.
        SettingsActivity.preferences = getSharedPreferences("settingsMain", MODE_PRIVATE);
        String s = SettingsActivity.preferences.getString(SettingsActivity.backgroundKey, "");

        // Map the stored background name to an index; unknown names fall back to -1
        switch(s) {
            case "blur":
                backgroundId = 0;
                break;
            case "blur2":
                backgroundId = 1;
                break;
            case "blur3":
                backgroundId = 2;
                break;
            case "sky":
                backgroundId = 3;
                break;
            case "metall":
                backgroundId = 4;
                break;
            case "black":
                backgroundId = 5;
                break;
            case "whitewall":
                backgroundId = 6;
                break;
            case "gray":
                backgroundId = 7;
                break;
            case "guitar":
                backgroundId = 8;
                break;
            default:
                backgroundId = -1;
                break;
        }

        // A missing or unknown name (index -1) falls back to music_background, the same drawable
        // "sky" gets.
        switch(backgroundId) {
            case 0:
                countdownLayout.setBackgroundResource(R.drawable.blur);
                break;
            case 1:
                countdownLayout.setBackgroundResource(R.drawable.blur2);
                break;
            case 2:
                countdownLayout.setBackgroundResource(R.drawable.background_green);
                break;
            case 3:
                countdownLayout.setBackgroundResource(R.drawable.music_background);
                break;
            case 4:
                countdownLayout.setBackgroundResource(R.drawable.metall);
                break;
            case 5:
                countdownLayout.setBackgroundResource(R.drawable.square);
                break;
            case 6:
                countdownLayout.setBackgroundResource(R.drawable.background_white_walls);
                break;
            case 7:
                countdownLayout.setBackgroundResource(R.drawable.background_grays);
                break;
            case 8:
                countdownLayout.setBackgroundResource(R.drawable.placeholder);
                break;
            default:
                countdownLayout.setBackgroundResource(R.drawable.music_background);
                break;
        }

        // Both are needed by startCountdown, which runs from onResume after onCreate has set them.
        this.sleepTimerManager = PlayerController.getInstance(this);
        this.sleepTimerEvents = PlaybackHelper.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here recomputes the remaining time from the clock, so time spent paused is
        // not added back on.
        this.startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stays null when startCountdown closed the screen without creating one.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    private void startCountdown() {
        Calendar now = Calendar.getInstance();
        Date timeToBeStopped = this.sleepTimerManager.getTimeToBeStopped();
        // With no stop time, or one already reached, there is nothing to count down, so the screen
        // closes at once.
        if (timeToBeStopped == null || timeToBeStopped.getTime() <= now.getTimeInMillis()) {
            this.closeWithResult();
        } else {
            // Example: stop at 22:00:00 and now 21:58:30 gives 90000 ms remaining.
            long timeRemaining = timeToBeStopped.getTime() - now.getTimeInMillis();
            this.timer = new CountdownActivity.RemainingTimer(timeRemaining).start();
            this.sleepTimerEvents.sleepTimerSet(timeToBeStopped);
        }
    }

    /**
     * Takes a View so it can be wired as a click handler; the id is only logged.
     */
    public void stopCountdown(View v) {
        Log.d(logTag, "Sleep timer canceled by view " + v.getId());
        this.sleepTimerManager.cancelTimer();
        this.sleepTimerEvents.sleepTimerCancelled();
        // Cancelling the ticker keeps onFinish from calling closeWithResult a second time after
        // this method closes the screen.
        if (this.timer != null) {
            this.timer.cancel();
        }

        Toast.makeText(this, R.string.timer_cancelled, Toast.LENGTH_SHORT).show();

        // Clears the static title held by StationActivity.
        StationActivity.currentTitle = "";

        this.closeWithResult();
    }

    private void closeWithResult() {
        // Expiry and user cancellation both report RESULT_OK, so the caller cannot tell them apart
        // by result code.
        this.setResult(RESULT_OK);
        this.finish();
    }


    @Override
    public void onBackPressed() {
        // Back exits without calling setResult, unlike the paths through closeWithResult.
        super.onBackPressed();
        finish();
    }

    private class RemainingTimer extends CountDownTimer {
        public RemainingTimer(long millisecondsInFuture) {
            // Ticks once per second until the remaining time runs out.
            super(millisecondsInFuture, DateUtils.SECOND_IN_MILLIS);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the partial second, e.g. 90500 ms becomes 90 s and is shown
            // as "01:30".
            String timeRemaining = DateUtils.formatElapsedTime(millisUntilFinished / DateUtils.SECOND_IN_MILLIS);
            CountdownActivity.this.timeRemainingView.setText(timeRemaining);
        }

        @Override
        public void onFinish() {
            // Reaching zero closes the screen with the same result as a cancellation.
            CountdownActivity.this.closeWithResult();
        }
    }
}
