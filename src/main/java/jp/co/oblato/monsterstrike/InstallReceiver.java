/*
 * Forwards every broadcast it receives unchanged to a Google Analytics CampaignTrackingReceiver,
 * which each instance creates once in its constructor, adding only a debug log call.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * InstallReceiverクラス
 * 
 */
public class InstallReceiver extends BroadcastReceiver {

    /** CampaignTrackingReceiver */
    public final CampaignTrackingReceiver campaignReceiver;

    /**
     * コンストラクタ
     */
    public InstallReceiver() {
        campaignReceiver = new CampaignTrackingReceiver();
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        LogUtil.d("Install", "InstallReceiver onReceive");
        campaignReceiver.onReceive(context, intent);
    }
}
