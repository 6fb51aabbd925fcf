/*
 * Reads the packaged AndroidManifest.xml through the app's own package context and pulls out the
 * name attribute of the supports-gl-texture element. The private constructor means the only way to
 * get an instance is create, which returns null if reading fails.
 */
package jp.co.ixvonor.bale.gp;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import jp.co.ixvonor.bale.Log;

public final class AndroidManifestXml {

  // GL_TEXTURE
  private final String supports_gl_texture_;

  private AndroidManifestXml(String supports_gl_texture) {
    supports_gl_texture_ = supports_gl_texture;
  }

  /**
   * Walks every token until END_DOCUMENT. When several supports-gl-texture tags are present, each
   * one overwrites the value, so the last one's name wins. If there is none, the value stays an
   * empty string.
   */
  public static AndroidManifestXml create(Activity acitivty) {
    XmlResourceParser parser = null;

    try {
      Context context = acitivty.createPackageContext(acitivty.getPackageName(), 0);
      AssetManager assetManager = context.getAssets();
      parser = assetManager.openXmlResourceParser("AndroidManifest.xml");

      String supports_gl_texture = "";

      // AndroidManifestより動的に設定を読み込んでいる
      for (int eventType = parser.getEventType();
           eventType != XmlPullParser.END_DOCUMENT;
           eventType = parser.nextToken()) {
        if (eventType == XmlPullParser.START_TAG) {
          if (parser.getName().equals("supports-gl-texture")) {
            for (int i = 0; i < parser.getAttributeCount();
                 ++ i) {
              if (parser.getAttributeName(i).equals("name")) {
                supports_gl_texture = parser.getAttributeValue(i);
                break;
              }
            }
          }
        }
      }

      AndroidManifestXml result =
        new AndroidManifestXml(supports_gl_texture);

      return result;
    } catch (Exception exception) {
      Log.print("failed to read xml");
      Log.print(exception);
    } finally {
      if (parser != null) {
        parser.close();
      }
    }

    // Reached only after an exception; the parser was already closed in finally.
    return null;
  }

  public String supports_gl_texture() {
    return supports_gl_texture_;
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
