/*
 * Builds the extractor set for one container format, chosen by the int in type, and returns a new
 * array with fresh instances on every call. The public constructor fixes type at 0, so instances
 * made through it always yield an empty array. The other selectors each return exactly one
 * extractor.
 */
package androidx.media3.extractor;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;

public final class a_2 implements ExtractorsFactory {
    public final int type;

    public a_2() {
        this.type = 0;
    }

    /**
     * Any type above 10 or below 0 reaches the default branch and gets a WAV extractor.
     */
    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        switch (this.type) {
            case 0:
                return new Extractor[0];
            case 1:
                return new Extractor[]{new AmrExtractor()};
            case 2:
                return new Extractor[]{new FlacExtractor()};
            case 3:
                return new Extractor[]{new FlvExtractor()};
            case 4:
                // The MP4 extractor gets a subtitle factory that does not parse subtitles, and a
                // flag value of 16.
                return new Extractor[]{new Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED, 16)};
            case 5:
                return new Extractor[]{new OggExtractor()};
            case 6:
                return new Extractor[]{new Ac3Extractor()};
            case 7:
                return new Extractor[]{new Ac4Extractor()};
            case 8:
                return new Extractor[]{new AdtsExtractor()};
            case 9:
                return new Extractor[]{new PsExtractor()};
            case 10:
                // The TS extractor reads one PMT, uses flag value 1, does not parse subtitles, and
                // starts a timestamp adjuster at 0. It uses the default payload readers and the
                // default search span for timestamps.
                return new Extractor[]{new TsExtractor(TsExtractor.MODE_SINGLE_PMT, 1, SubtitleParser.Factory.UNSUPPORTED, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(), TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES)};
            default:
                return new Extractor[]{new WavExtractor()};
        }
    }
}
