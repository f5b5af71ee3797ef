// Stand-in for the ad mediation SDK's MediatorPassiveWorkerListener (not served): hands what the passive
// mediator's worker reports on to the mediator.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MediatorPassiveWorkerListener implements AdNetworkWorker.AdNetworkWorkerListener {
    private final MediatorPassive passive;

    public MediatorPassiveWorkerListener(MediatorPassive passive) {
        this.passive = passive;
    }

    @Override
    public void onPrepareSuccess(AdNetworkWorker worker, MovieData movieData) {
        new MultiModeCallback(passive, 5).invoke(worker);
    }

    @Override
    public void onLoadFail(AdNetworkWorker worker, AdNetworkError error) {
        passive.onWorkerLoadFail(worker, error);
    }
}
