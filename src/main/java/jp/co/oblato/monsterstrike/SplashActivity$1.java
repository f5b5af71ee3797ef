package jp.co.oblato.monsterstrike;

import android.content.Intent;

/**
 * Starts MonsterStrike with a new intent, so the splash intent's extras are not passed. finish
 * keeps Back from returning to the splash.
 */
class SplashActivity$1 implements Runnable
{
    public final SplashActivity activity;

    public SplashActivity$1(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.startActivity(new Intent(activity, MonsterStrike.class));
        activity.overridePendingTransition(0, R.anim.splash_fade_out);
        activity.finish();
    }
}
