package jp.co.oblato.monsterstrike;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Map;

/**
 * Handles a tap on one row of the list set up in MSAndroidTest$6.
 */
class MSAndroidTest$6$1 implements AdapterView.OnItemClickListener
{
    public MSAndroidTest$6$1()
    {
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        // Each row item is a map from the adapter's data. A key missing from it makes get return
        // null.
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) ((ListView) adapterView).getItemAtPosition(i);

        String name = map.get("name");
        String invData = map.get("invdata");

        // always fails with a NullPointerException
        throw null;
    }
}
