package jp.co.ixvonor.bale;

/**
 * The kind of build. Debug builds keep their files on external storage and may start the game
 * with encryption disabled; release builds may not.
 */
public enum BuildMode {
  DEBUG,
  RELEASE,
  ;

  /**
   * GameActivityTest walks through the debug build's chooser, so it expects DEBUG here.
   */
  public static final BuildMode CURRENT_MODE = DEBUG;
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
