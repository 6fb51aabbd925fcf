package jp.co.ixvonor.bale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.ixvonor.android.billing.util.IabHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's side of the tests: a device as the app finds it, the screen as the user sees it,
 * and the lines the engine stand-in prints.
 */
public final class Device {

  /** The main expansion file: this name, then the 1 MiB placeholder movie (expansionFiles.xml). */
  public static final String GL_TEXTURE = "GL_OES_compressed_ETC1_RGB8_texture";
  public static final int MOVIE_SIZE = 1024 * 1024;

  private Device() {
  }

  /**
   * A new process, as each start on a device is: GameActivity's static flags as the class loads
   * them, and a billing service that nobody has paid.
   */
  public static void freshProcess() throws ReflectiveOperationException {
    // Static flags outlive a test in the same JVM, so each test clears them as a new process
    // would.
    for (final String name: new String[] {
        "supressStarting_", "didStartFromOtherActivity_", "isFinishRequested_", "didInvokeMoviePlayer_"}) {
      final Field field = GameActivity.class.getDeclaredField(name);
      field.setAccessible(true);
      field.setBoolean(null, false);
    }
    IabHelper.testReset();
  }

  /** Free blocks of 4096 bytes on internal storage, the app's external folder and shared storage. */
  public static void freeSpace(final Context context, final int blocks) {
    for (final File dir: new File[] {
        context.getFilesDir(), context.getExternalFilesDir(null), Environment.getExternalStorageDirectory()}) {
      // Total is twice the free blocks; free and available are equal. 100000 blocks gives
      // 409,600,000 bytes free.
      ShadowStatFs.registerStats(dir, blocks * 2, blocks, blocks);
    }
  }

  public static void googleAccount(final Context context) {
    // The store finishes its setup only with a Google account present.
    shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
  }

  /** The main expansion file where a finished download leaves it. */
  public static File expansionFile(final Context context) {
    // true and 1 select the main expansion file, version 1.
    return new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, 1)));
  }

  public static File placeExpansionFile(final Context context) throws IOException {
    final File file = expansionFile(context);
    // The save folder may not exist yet.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      // ASCII, so the byte count equals the text length; movieCopyEndsWithItsEntry relies on this.
      out.write(GL_TEXTURE.getBytes("US-ASCII"));
      // 1 MiB of zero bytes.
      out.write(new byte[MOVIE_SIZE]);
    }
    return file;
  }

  /** Runs the main looper, giving background threads time, until done holds (at most 10 s). */
  public static void idleUntil(final BooleanSupplier done) {
    // 1000 rounds of 10 ms bound the wait at 10 s.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); ++i) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (final InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    // One more idle runs work posted during the last sleep.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue("waited 10 s", done.getAsBoolean());
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The activity an intent starts, brought up as Android would: created, resumed, visible. */
  public static <T extends Activity> T start(final Class<T> type, final Intent intent) {
    // setup creates, starts, resumes and shows the activity.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The visible views of a type under view, in screen order. */
  public static <T extends View> List<T> views(final View view, final Class<T> type) {
    final List<T> views = new ArrayList<T>();
    // A hidden view hides its whole subtree, so its children are skipped too.
    if (view.getVisibility() != View.VISIBLE) {
      return views;
    }
    if (type.isInstance(view)) {
      views.add(type.cast(view));
    }
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); ++i) {
        views.addAll(views(group.getChildAt(i), type));
      }
    }
    return views;
  }

  /** Texts of the visible text views and buttons under view, in screen order. */
  public static List<String> texts(final View view) {
    final List<String> texts = new ArrayList<String>();
    for (final TextView textView: views(view, TextView.class)) {
      texts.add(textView.getText().toString());
    }
    return texts;
  }

  public static Button button(final View view, final String text) {
    for (final Button button: views(view, Button.class)) {
      if (button.getText().toString().equals(text)) {
        return button;
      }
    }
    // The message lists the visible texts, to show what was there instead.
    throw new AssertionError("no button " + text + " in " + texts(view));
  }

  /** The dialog in front, or null when none shows. */
  public static AlertDialog dialog() {
    final Dialog dialog = ShadowDialog.getLatestDialog();
    // The cast assumes every dialog shown is an AlertDialog.
    return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
  }

  public static String dialogText() {
    // Throws NullPointerException when no dialog shows.
    return String.join("\n", texts(dialog().getWindow().getDecorView()));
  }

  /** Clicks a button of the dialog in front (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
  public static void click(final int whichButton) {
    dialog().getButton(whichButton).performClick();
    // Runs the work the click posted before the test looks again.
    idle();
  }

  public static void ok() {
    click(DialogInterface.BUTTON_POSITIVE);
  }

  /**
   * What the engine stand-in prints ("engine: name(arguments)"), caught from System.out while a
   * test runs.
   */
  public static final class Engine extends ExternalResource {
    private final List<String> lines_ = new ArrayList<String>();
    private PrintStream original_;

    @Override protected void before() {
      original_ = System.out;
      // Autoflush, so each println reaches the catcher at once.
      System.setOut(new PrintStream(new LineCatcher(), true));
    }

    @Override protected void after() {
      System.setOut(original_);
    }

    /** The engine's calls so far, "engine: " left off. */
    public synchronized List<String> calls() {
      // Copied under the lock, so callers can iterate while background threads add lines.
      return new ArrayList<String>(lines_);
    }

    public List<String> calls(final String name) {
      final List<String> calls = new ArrayList<String>();
      for (final String call: calls()) {
        // The "(" keeps one name from matching longer names that start with it.
        if (call.startsWith(name + "(")) {
          calls.add(call);
        }
      }
      return calls;
    }

    /** Waits for the engine to be called with name. */
    public List<String> await(final String name) {
      idleUntil(() -> !calls(name).isEmpty());
      return calls(name);
    }

    private synchronized void add(final String line) {
      // Every line still reaches the real output.
      original_.println(line);
      if (line.startsWith("engine: ")) {
        lines_.add(line.substring("engine: ".length()));
      }
    }

    private final class LineCatcher extends OutputStream {
      private final ByteArrayOutputStream line_ = new ByteArrayOutputStream();

      /**
       * Synchronized because background threads print too.
       */
      @Override public synchronized void write(final int b) {
        // Splits on '\n' only; the bytes become text in the platform's default charset.
        if (b == '\n') {
          add(line_.toString());
          line_.reset();
        } else {
          line_.write(b);
        }
      }
    }
  }
}
