/*
 * Makes an extractor set that passes one subtitle parser factory into the extractor it builds.
 * Type 0 selects fragmented MP4, 1 selects plain MP4, and any other value selects MPEG-TS. Each
 * call to createExtractors builds a new single-element array.
 */
package androidx.media3.extractor.mp4;

import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.TsExtractor;

import com.google.common.collect.ImmutableList;

public final class b_2 implements ExtractorsFactory {
    public final int type;
    public final SubtitleParser.Factory subtitleParserFactory;

    public b_2(SubtitleParser.Factory factory, int i) {
        this.type = i;
        this.subtitleParserFactory = factory;
    }

    @Override // androidx.media3.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        int i = this.type;
        SubtitleParser.Factory factory = this.subtitleParserFactory;
        switch (i) {
            case 0:
                // Fragmented MP4 is built with flags 0, null for the other optional arguments and
                // an empty list.
                return new Extractor[]{new FragmentedMp4Extractor(factory, 0, null, null, ImmutableList.of(), null)};
            case 1:
                return new Extractor[]{new Mp4Extractor(factory, 0)};
            default:
                // TS reads one PMT, uses flags 0 and starts its timestamp adjuster at 0.
                return new Extractor[]{new TsExtractor(TsExtractor.MODE_SINGLE_PMT, 0, factory, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(), TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES)};
        }
    }
}
