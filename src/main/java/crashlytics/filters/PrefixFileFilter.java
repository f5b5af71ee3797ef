package crashlytics.filters;

import java.io.File;
import java.io.FilenameFilter;

/** Checks that the file starts with a certain prefix */
public final class PrefixFileFilter implements FilenameFilter {
  public final String prefix;

  public PrefixFileFilter(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public boolean accept(File dir, String name) {
    // The match is case-sensitive and on the bare name only. The dir argument is not used.
    return name.startsWith(prefix);
  }
}
