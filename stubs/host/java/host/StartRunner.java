package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that hosts the app (Robolectric is the host here): starts the
 * backend stand-in on this machine and points the app at it, launches the manifest's launcher
 * activity through the app's own application class, grants the permissions the screens ask for
 * (as a user tapping "allow"), lets time pass, prints each screen that opens with its visible
 * texts, and saves a picture of the last one as target/last-screen.png.
 *
 * Run: mvn -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in at " + BackendServer.start(0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {  // up to 5 s of the app's time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                intent = shadowOf(screen).getNextStartedActivity();
            }
            System.out.println("== " + cls.getSimpleName());
            print(screen.getWindow().getDecorView());
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the last screen: " + file.getAbsolutePath());
    }

    /** The texts of the views the user sees. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
