package crashlytics.filters;

import java.io.File;
import java.io.FilenameFilter;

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
        return name.startsWith("event");
      }
      default: {
        return name.startsWith("event") && !name.endsWith("_");
      }
    }
  }
}
