// The start: Robolectric is the app's host here. `mvn -q test -Dtest=Launch` starts MainActivity
// as Android does and draws its screen into target/main.png.
package com.drarotra.lockscreen.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarotra.lockscreen.photo.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric render real pixels, so drawing the decor view fills the
 * bitmap with the screen as drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    // setup takes the activity through create, start, resume and being made visible. This lays the
    // decor view out with the nonzero width and height that createBitmap needs.
    View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/main.png")) {
      // PNG is lossless, so the quality argument of 100 has no effect. The target folder must
      // already exist, or FileOutputStream throws.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("target/main.png");
  }
}
