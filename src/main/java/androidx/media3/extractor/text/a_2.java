/*
 * Routes cue batches by type. Type 0 encodes each batch into a sample of its owning
 * SubtitleExtractor. Any other type collects the raw batches into an ImmutableList builder.
 */
package androidx.media3.extractor.text;

import androidx.media3.common.util.Consumer;

import com.google.common.collect.ImmutableList;

public final class a_2 implements Consumer {
    public final int type;
    public final Object target;

    public a_2(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                SubtitleExtractor subtitleExtractor = (SubtitleExtractor) this.target;
                CuesWithTiming cuesWithTiming = (CuesWithTiming) obj;
                // Field b holds the cue start time, a the cue list and c the duration, as the end
                // test below adds b and c.
                long j = cuesWithTiming.b;
                ImmutableList immutableList = cuesWithTiming.a;
                // The encoder packs the duration and the cues into one byte array, which becomes
                // the sample payload.
                byte[] bytes = CueEncoder.a(cuesWithTiming.c, immutableList);
                SubtitleExtractor.Sample sample = new SubtitleExtractor.Sample(j, bytes);
                subtitleExtractor.c.add(sample);
                long j2 = subtitleExtractor.j;
                // Every sample is queued in c. It is also written at once only when j holds the
                // -9223372036854775807 sentinel or the cue ends at or after j.
                if (j2 == -9223372036854775807L || cuesWithTiming.b + cuesWithTiming.c >= j2) {
                    subtitleExtractor.b(sample);
                    return;
                }
                return;
            // Here target must be an ImmutableList.Builder, otherwise the cast throws
            // ClassCastException.
            default:
                ((ImmutableList.Builder) this.target).add((CuesWithTiming) obj);
                return;
        }
    }
}
