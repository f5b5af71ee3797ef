package androidx.window.core;

import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_Rtb;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.CytazoRTBAd;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbContent;
import jp.tjkapp.adfurikunsdk.moviereward.rtb.RtbEndCard;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Fallback of the RTB ad's end card (type 6): when the end card cannot show, the default one is shown
 * and reported with the end card's resource.
 */
public final class a_2 implements Function0<Unit> {
    public final Object target;
    public final int type;

    public a_2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final Unit invoke() {
        RtbEndCard endCard = ((RtbContent) target).getEndCard();
        AdNetworkWorker_Rtb worker = CytazoRTBAd.sAdNetworkWorker;
        if (worker != null && endCard != null) {
            worker.sendShowDefaultEndCardInfo(endCard.getResourceType(), endCard.getResource());
        }
        return Unit.INSTANCE;
    }
}
