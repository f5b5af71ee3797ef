package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Binds the list view listView1 to a two-line adapter with a dark red background.
 */
class MSAndroidTest$6 implements Runnable
{
    @Override
    public final void run()
    {
        Display display = ((WindowManager)((Activity)MSAndroidTest.context).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The from keys and to ids pair by position: "name" goes to text1 and "email" to text2.
        // Both arrays must have the same length.
        MSAndroidTest.adapter =
                new SimpleAdapter(
                        MSAndroidTest.context,
                        new ArrayList<Map<String, ?>>(),
                        android.R.layout.simple_list_item_2,
                        new String[]{
                                "name",
                                "email",
                        },
                        new int[]{
                                android.R.id.text1,
                                android.R.id.text2,
                        });

        // The list is looked up through the activity and is null if the current layout has no
        // listView1.
        MSAndroidTest.listView = (ListView)((Activity)MSAndroidTest.context).findViewById(R.id.listView1);

        MSAndroidTest.listView.setAdapter(MSAndroidTest.adapter);
        MSAndroidTest.listView.setBackgroundColor(Color.argb(255, 128, 0, 0));
        MSAndroidTest.listView.setFocusableInTouchMode(true);
        MSAndroidTest.listView.setScrollingCacheEnabled(false);
        MSAndroidTest.listView.setOnItemClickListener(new MSAndroidTest$6$1());
    }
}
