/*
 * Shows a modal name dialog prefilled with the current account name, and saves an edited name
 * before reporting success. Constructing the object builds and shows the dialog at once. Pressing
 * OK runs updateName, which either dismisses straight away when the text is unchanged or sends the
 * new name through LobiCoreAPI. A zero status dismisses the dialog and fires the Callback, while
 * any other status only shows a toast and leaves the dialog open for another try. The context must
 * be an Activity, because toasts are posted through its runOnUiThread.
 */
package com.melvodor.lobi.libnakamap.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmUserNameDialog {

    final Context mContext;
    private final Callback mCallback;
    private CustomDialog mCustomDialog;
    private EditText mEditText;

    /**
     * Captured once at construction; updateName compares the edited text against it to skip the
     * network call when nothing changed.
     */
    private final String mDefaultName;

    public ConfirmUserNameDialog(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        // Must run before setupLayout, which fills the edit field from this value.
        mDefaultName = AccountDatastore.getCurrentUser().getName();
        setupLayout();
    }

    public interface Callback {
        void onSuccess();
    }

    final void alertNetworkError() {
        final String msg = mContext
                .getString(R.string.lobi_not_connection);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    final void alertResponseError(final JSONObject json) {
        if (json == null) {
            return;
        }
        final JSONArray errorAr = json
                .optJSONArray("error");
        if (errorAr == null) {
            return;
        }
        // Only the first entry of the error array is shown, and a missing entry falls back to a
        // generic message; a null json or absent array shows nothing at all.
        final String error = errorAr.optString(0, null);
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, error != null ? error : "unknown error.",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    final void onSuccess() {
        // Dismisses before notifying, so the callback runs with the dialog already closed.
        mCustomDialog.dismiss();
        mCallback.onSuccess();
    }

    private void setupLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(
                R.layout.lobisdk_confirm_name_dialog_content, null);
        final TextView messageTextView = (TextView) layout
                .findViewById(R.id.lobi_custom_dialog_content_text);
        messageTextView.setText(mContext.getString(
                R.string.lobisdk_confirm_user_name_for_posting_video));

        mEditText = (EditText) layout.findViewById(R.id.lobi_custom_dialog_edittext_username);
        mEditText.setText(mDefaultName);

        mCustomDialog = new CustomDialog(mContext, layout);
        mCustomDialog.setTitle(R.string.lobi_name);
        mCustomDialog.setPositiveButton(
                mContext.getString(R.string.lobi_ok),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateName();
                    }
                });

        // Not cancelable, so the dialog closes only through onSuccess after an OK press.
        mCustomDialog.setCancelable(false);

        mCustomDialog.show();
    }

    final void updateName() {
        final String newName = mEditText.getText().toString();
        // Exact comparison: a name differing only by a trailing space counts as changed and
        // triggers an API call.
        if (mDefaultName.equals(newName)) {
            // ダイアログを消してコールバック
            onSuccess();
            return;
        }

        LobiCoreAPI.updateUserName(newName,
                new LobiCoreAPI.APICallback() {

                    @Override
                    public void onResult(int status, JSONObject json) {
                        // The failure branches leave the dialog open, so the user can edit the
                        // name and press OK again.
                        if (status == 0) {
                            onSuccess();
                        } else if (status == 100) {
                            alertNetworkError();
                        } else {
                            if (json != null) {
                                alertResponseError(json);
                            }
                        }
                    }
                });
    }
}
