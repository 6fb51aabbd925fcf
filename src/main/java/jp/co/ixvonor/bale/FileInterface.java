package jp.co.ixvonor.bale;

/**
 * One file the engine reads: seek, read and size are in bytes.
 */
public interface FileInterface {
  void close();
  byte[] read(long length);
  long seek(long offset);
  /**
   * Offsets and sizes are long, so files over 2 GiB fit.
   */
  long size();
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
