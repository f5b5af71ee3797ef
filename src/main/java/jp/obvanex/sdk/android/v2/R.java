package jp.obvanex.sdk.android.v2;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int size = 0x7F0403D3;
        public static int zoneId = 0x7F0404EC;

        private attr() {
        }
    }

    public static final class styleable {

        public static int[] MaioBannerView = {0x7F0403D3, 0x7F0404EC};
        public static int MaioBannerView_size = 0;
        public static int MaioBannerView_zoneId = 1;

        private styleable() {
        }
    }
}
