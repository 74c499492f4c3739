package com.coder.kzxt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.coder.kzxt.activity.LoginActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a device would: `mvn test -Dtest=StartApp` (the build runs the stub server) opens
 *  the launcher screen LoginActivity and saves a picture of it to target/login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// setupActivity takes the activity through resume and makes it visible, so the decor view
		// is measured; at size 0 createBitmap would throw.
		View v = Robolectric.setupActivity(LoginActivity.class).getWindow().getDecorView();
		// The qualifiers give 360x640 dp at xhdpi (2x), so about 720 by 1280 pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("target/login.png");
		// PNG is lossless, so quality 100 has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
