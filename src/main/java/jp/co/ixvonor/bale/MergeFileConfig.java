package jp.co.ixvonor.bale;

import java.util.List;

/**
 * Where each of the game's files lies inside the one merged file that holds them all.
 */
public final class MergeFileConfig {

  public static final class Entry {
    public final String name;
    public final long offset;
    public final long size;

    /**
     * offset and size are in bytes within the merged file.
     */
    public Entry(final String name, final long offset, final long size) {
      this.name = name;
      this.offset = offset;
      this.size = size;
    }
  }

  private final String filePath_;
  private final List<Entry> entries_;

  /**
   * entries must not be null: find iterates it without a check.
   */
  public MergeFileConfig(final String filePath, final List<Entry> entries) {
    filePath_ = filePath;
    entries_ = entries;
  }

  public String filePath() {
    return filePath_;
  }

  /**
   * Null when no entry has this name.
   */
  public Entry find(final String name) {
    // If names repeat, the first entry wins.
    for (final Entry entry: entries_) {
      if (entry.name.equals(name)) {
        return entry;
      }
    }
    return null;
  }
}

/*
Local Variables:
mode:java
coding:utf-8-unix
indent-tabs-mode:nil
c-basic-offset:2
c-indent-level:2
End:
*/
