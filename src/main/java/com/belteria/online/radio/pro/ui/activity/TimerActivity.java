package com.belteria.online.radio.pro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belteria.online.radio.pro.ui.PlayerController;

import java.util.Date;

/**
 * Has no layout of its own. It opens the countdown or the timer setup screen and finishes when
 * that screen returns.
 */
public class TimerActivity extends Activity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchTimer();
    }

    @Override
    protected void onResume () {
        super.onResume();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Either standard result closes this activity. Any other code, including custom ones from
        // the launched screens, throws.
        switch (resultCode) {
            case Activity.RESULT_OK:
                finish();
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
            default:
                throw new IllegalArgumentException(
                        "Argument resultCode must be be either RESULT_OK or RESULT_CANCELED");
        }
    }

    /**
     * Launches either the countdown or the timer setup screen.
     */
    private void launchTimer() {
        Date expirationDate = PlayerController.getInstance(this).getExpirationDate();
        final Date now = new Date();
        Intent timerIntent = chooseActivityIntent(now, expirationDate);
        startActivityForResult(timerIntent, 0);
    }

    /**
     * Choose activity to launch depending on the current state of the timer.
     *
     * CountdownActivity is launched if the timer is running and its due date is after the current
     * datetime, otherwise TimerSetActivity is launched.
     *
     * @param now            current Date time
     * @param expirationDate the expiry date to the timer, if there is one
     */
    Intent chooseActivityIntent(final Date now, final Date expirationDate) {
        Class<?> c;

        // An expiry equal to now counts as expired. For example, if both are 1000 ms,
        // TimerSetActivity opens.
        if (expirationDate == null || (expirationDate.getTime() <= now.getTime())) {
            // The timer has never been set or has expired.
            c = TimerSetActivity.class;
        } else {
            // The timer has a future expiry, and must therefore be running.
            c = CountdownActivity.class;
        }

        // CLEAR_TOP reuses an existing instance of the target in the task and clears the
        // activities above it.
        return new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

}
