// Stand-in for the maio SDK's AudioProvider (not served: ad network): the device's audio outputs, each
// named by its device type, from the audio service.
package jp.obvanex.sdk.android.v2.device;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import jp.obvanex.sdk.android.v2.IContextWrapper;

public class AudioProvider {
    private final IContextWrapper contextWrapper;

    public AudioProvider(IContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public IAudio[] getAudio() {
        AudioManager manager = (AudioManager) contextWrapper.getGetContext().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] devices = manager != null ? manager.getDevices(AudioManager.GET_DEVICES_OUTPUTS) : new AudioDeviceInfo[0];
        IAudio[] audio = new IAudio[devices.length];
        for (int i = 0; i < devices.length; i++) {
            final String value = String.valueOf(devices[i].getType());
            audio[i] = new IAudio() {
                @Override
                public String getValue() {
                    return value;
                }

                @Override
                public String audioPortToString() {
                    return value;
                }
            };
        }
        return audio;
    }
}
