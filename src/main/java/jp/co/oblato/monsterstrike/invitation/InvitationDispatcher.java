/*
 * Declares showing a view, given a Runnable and success/failure callbacks, and dismissing it.
 */
package jp.co.oblato.monsterstrike.invitation;

public interface InvitationDispatcher {
    interface DisplayViewCallback{
        void onSuccess();
        void onFailure();
    };
    void  showView(Runnable runnable, DisplayViewCallback callback);
    void  dismiss();
 
}
