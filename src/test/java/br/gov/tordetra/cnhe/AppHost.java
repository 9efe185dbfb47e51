/*
 * Runs the app to look at one screen. BackendStandIn.startForApp prepares the backend, then the
 * loop builds the launcher activity and each activity it starts in turn, using the intent it was
 * given. The last activity built stays on top. Its decor view is drawn into a bitmap and saved as
 * a PNG.
 */
package br.gov.tordetra.cnhe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host under Robolectric (not a test; run it with the README's start command): starts
 * the backend stand-in and points the app at it, starts the launcher activity that the manifest names, through the application class, follows the
 * activities it starts, prints the one on top and writes a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendStandIn.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // Each activity is fully set up before its started intents are read, so only starts made
        // during setup are followed. An activity that starts nothing ends the chain.
        while (intent != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(type, intent).setup().get();
            intent = shadowOf(top).getNextStartedActivity();
        }
        System.out.println("Activity on top: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        // The configuration fixes a 360 by 640 dp screen at xhdpi, two pixels per dp, so the
        // bitmap takes the decor view's pixel size on that screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property "screen" sets the output path; without it the file is
        // target/screen.png under the working directory.
        File png = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
