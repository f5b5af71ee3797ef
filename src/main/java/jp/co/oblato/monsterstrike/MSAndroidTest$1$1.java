package jp.co.oblato.monsterstrike;

import android.view.View;

/**
 * Click handler for the close button. It keeps a reference to the Runnable that registered it.
 */
class MSAndroidTest$1$1 implements View.OnClickListener
{
    public final MSAndroidTest$1 task;

    public MSAndroidTest$1$1(MSAndroidTest$1 task)
    {
        this.task = task;
    }

    @Override
    public final void onClick(View view)
    {
        // always fails with a NullPointerException
        throw null;
    }
}
