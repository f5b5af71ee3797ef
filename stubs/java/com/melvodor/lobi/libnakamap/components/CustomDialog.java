// Stand-in for the Lobi SDK's CustomDialog (not served): a dialog with a title, the given content view
// and one positive button that leaves closing to its listener.
package com.melvodor.lobi.libnakamap.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class CustomDialog extends Dialog {
    private final Button positiveButton;

    public CustomDialog(Context context, View content) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(content);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        layout.addView(positiveButton);
        setContentView(layout);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }
}
