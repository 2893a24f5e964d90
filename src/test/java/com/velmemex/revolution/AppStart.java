/*
 * Runs the launch inside Robolectric as a loop: each turn idles the main looper once, builds any
 * activity the current one started, with the intent that started it, and waits 100 ms. Every new
 * screen moves a five-second deadline forward, so the loop ends only after five seconds with no
 * further launch. The activity left at that point is then walked for its visible texts and drawn
 * into a bitmap that is written as a PNG file.
 */
package com.velmemex.revolution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmemex.revolution.view.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (README): starts the stand-in backend, launches the launcher activity as
 * a new install would, follows the screens it opens until one settles, prints that screen's texts
 * and writes its picture to target/app-start.png. Left out of the test run; `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    TestBackend.start();
    Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    Intent next;
    // Deadline for the current screen; reaching it with no new launch means the screen has
    // settled.
    long settled = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < settled) {
      // The condition is already true, so this only idles the main looper once, delivering any
      // answers and posted work that are due.
      TestBackend.await(() -> true);
      // getNextStartedActivity removes the intent it returns, so each launch is handled only once.
      if ((next = shadowOf(activity).getNextStartedActivity()) != null) {
        // The started class is loaded by name from the intent's component and built with that same
        // intent, so its extras reach the next screen.
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settled = System.currentTimeMillis() + 5000;
      }
      // The pause gives network threads time to answer before the next idle.
      Thread.sleep(100);
    }

    View root = activity.getWindow().getDecorView();
    System.out.println("Screen: " + activity.getClass().getSimpleName());
    printTexts(root);
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(picture));
    File file = new File("target/app-start.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 does not change the output.
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: " + file.getAbsolutePath());
  }

  /**
   * Depth-first walk: a view that is not VISIBLE is skipped together with its whole subtree, and a
   * text view with empty text prints its hint instead, if it has one.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView textView = (TextView) view;
      CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
      if (text != null && text.length() > 0) {
        System.out.println("  " + text);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
