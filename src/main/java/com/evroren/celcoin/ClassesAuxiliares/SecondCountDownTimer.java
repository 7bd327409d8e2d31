package com.evroren.celcoin.ClassesAuxiliares;

import android.os.CountDownTimer;

/**
 * <p>A special CountDownTimer that:</p>
 * <ul>
 *  <li> only supports countDownInterval = 1 second.</li>
 *  <li> callback method receives the seconds elapsed.</li>
 * </ul>
 */
public abstract class SecondCountDownTimer extends CountDownTimer {

    private final long totalMillis;

    protected SecondCountDownTimer(long millisInFuture) {
        super(millisInFuture, 1000);
        totalMillis = millisInFuture;
    }

    public abstract void onSecondTick(int secondRemaining);

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: with 10000 ms total and 7000 ms left, 3 seconds have elapsed; integer division
        // rounds down.
        onSecondTick((int) ((totalMillis - millisUntilFinished) / 1000));
    }
}
