package crashlytics.filters;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

/** The {@link FilenameFilter} implementation for event files. */
public final class EventFileFilter implements FilenameFilter {
  /** 0 accepts every event file; any other value also rejects names ending in "_". */
  public final int mode;

  public EventFileFilter(int mode) {
    this.mode = mode;
  }

  /**
   * Only the bare name is tested, and the match is case-sensitive. The dir argument is not used.
   */
  @Override
  public boolean accept(File dir, String name) {
    switch (mode) {
      case 0: {
        Charset charset = CrashlyticsReportPersistence.e;
        return name.startsWith("event");
      }
      default: {
        Charset charset = CrashlyticsReportPersistence.e;
        return name.startsWith("event") && !name.endsWith("_");
      }
    }
  }
}
