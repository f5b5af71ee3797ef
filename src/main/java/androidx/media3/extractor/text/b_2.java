/*
 * Turns each decoded cue batch into one sample on the wrapped track output. It encodes the cues,
 * loads the bytes into the output's shared scratch buffer and hands them to the downstream output.
 * It then writes sample metadata with a computed timestamp. Field h must be set before any batch
 * arrives.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;

public final class b_2 implements Consumer {
    public final long baseTimeUs;
    public final SubtitleTranscodingTrackOutput output;
    public final int sampleFlags;

    public b_2(SubtitleTranscodingTrackOutput subtitleTranscodingTrackOutput, long j, int i) {
        this.output = subtitleTranscodingTrackOutput;
        this.baseTimeUs = j;
        this.sampleFlags = i;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        CuesWithTiming cuesWithTiming = (CuesWithTiming) obj;
        SubtitleTranscodingTrackOutput subtitleTranscodingTrackOutput = this.output;
        // Fails fast if h is null, because h.r is read below to pick the timestamp.
        Assertions.checkStateNotNull(subtitleTranscodingTrackOutput.h);
        byte[] bytes = CueEncoder.a(cuesWithTiming.c, cuesWithTiming.a);
        ParsableByteArray parsableByteArray = subtitleTranscodingTrackOutput.c;
        parsableByteArray.getClass();
        // The scratch buffer is reset to the encoded bytes, so it holds only this batch when it is
        // passed on.
        parsableByteArray.E(bytes.length, bytes);
        subtitleTranscodingTrackOutput.a.e(bytes.length, parsableByteArray);
        long j = cuesWithTiming.b;
        long j2 = this.baseTimeUs;
        // A cue with no start time is accepted only if h.r is Long.MAX_VALUE, and then the
        // timestamp stays baseTimeUs.
        if (j == -9223372036854775807L) {
            Assertions.checkState(subtitleTranscodingTrackOutput.h.r == Long.MAX_VALUE);
        } else {
            long j4 = subtitleTranscodingTrackOutput.h.r;
            if (j4 == Long.MAX_VALUE) {
                // With h.r unset, the cue start is relative to the base, so a base of 1000 and a
                // start of 500 give 1500.
                j2 += j;
            } else {
                // With h.r set, the base is ignored, so a start of 500 and h.r of 200 give 700.
                j2 = j + j4;
            }
        }
        // The metadata has offset 0, so the sample is the bytes just written, and it carries no
        // encryption data.
        subtitleTranscodingTrackOutput.a.sampleMetadata(j2, this.sampleFlags, bytes.length, 0, null);
    }
}
