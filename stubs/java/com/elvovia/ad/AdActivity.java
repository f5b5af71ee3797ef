// Stand-in for the Five ad SDK's AdActivity (not served: ad network): the full-screen ad screen, whose
// back navigation closes it. No ad is ever shown here.
package com.elvovia.ad;

import android.app.Activity;

public class AdActivity extends Activity {
    public void a() {
        finish();
    }
}
