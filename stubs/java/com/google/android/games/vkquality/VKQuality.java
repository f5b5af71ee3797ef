// Stand-in for Android Games' VkQuality library (com.google.android.games:vkquality, not served),
// which recommends Vulkan or OpenGL ES for the device. Here the recommendation follows the
// device's own report: Vulkan 1.1 hardware on Android 10 or later recommends Vulkan.
package com.google.android.games.vkquality;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VKQuality {

    public static final int INIT_SUCCESS = 0;
    public static final int ERROR_NO_CONTEXT = -1;
    public static final int RECOMMENDATION_NOT_READY = -1;
    public static final int RECOMMENDATION_VULKAN = 1;
    public static final int RECOMMENDATION_GLES = 2;

    private static final int VULKAN_1_1 = 0x401000;

    private final Context context;
    private boolean started = false;

    public VKQuality(Context context) {
        this.context = context;
    }

    public int StartVkQualityWithFlags(String listPath, int flags) {
        if (context == null) {
            return ERROR_NO_CONTEXT;
        }
        started = true;
        return INIT_SUCCESS;
    }

    public int GetVkQuality() {
        if (!started) {
            return RECOMMENDATION_NOT_READY;
        }
        PackageManager pm = context.getPackageManager();
        boolean vulkan = Build.VERSION.SDK_INT >= 29
                && pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, VULKAN_1_1);
        return vulkan ? RECOMMENDATION_VULKAN : RECOMMENDATION_GLES;
    }

    public void StopVkQuality() {
        started = false;
    }
}
