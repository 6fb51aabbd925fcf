/*
 * Stand-in for the part of Android that Robolectric lacks: NativeActivity.onCreate casts the class
 * loader to BaseDexClassLoader to find the native library, which fails on the JVM. This shadow
 * runs Activity.onCreate in its place, so GameActivity runs as written. For the same reason it
 * leaves managed dialogs to Activity's own code: Robolectric's showDialog(int, Bundle) calls
 * onCreateDialog(int) and drops the Bundle, while GameActivity builds its dialogs in
 * onCreateDialog(int, Bundle). The rest of NativeActivity stays Robolectric's.
 */
package jp.co.ixvonor.bale.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
  @RealObject private NativeActivity realNativeActivity;

  @Implementation
  protected void onCreate(Bundle savedInstanceState) {
    // NativeActivity's own setup never runs, including loading the native library, so no native
    // code is there.
    reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
  }

  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    return reflector(ActivityReflector.class, realNativeActivity).showDialog(id, args);
  }

  @Implementation
  @Override
  protected void removeDialog(int id) {
    reflector(ActivityReflector.class, realNativeActivity).removeDialog(id);
  }

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct
    void onCreate(Bundle savedInstanceState);

    @Direct
    boolean showDialog(int id, Bundle args);

    @Direct
    void removeDialog(int id);
  }
}
