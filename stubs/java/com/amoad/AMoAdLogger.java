// Stand-in for AMoAd's AMoAdLogger (not served: ad network): its logging switch.
package com.amoad;

public class AMoAdLogger {
    private static final AMoAdLogger INSTANCE = new AMoAdLogger();
    private boolean enabled;

    public static AMoAdLogger getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
