package jp.co.ixvonor.bale;

/**
 * Opens the engine's files by name.
 */
public interface FileFactory {
  /**
   * The caller closes the returned file when done.
   */
  FileInterface createFile(String name);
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
