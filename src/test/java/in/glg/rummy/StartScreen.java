package in.glg.rummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import in.kpr.indigorummy.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.web.WebApiServer;

/**
 * The start: runs one screen under Robolectric against the stand-in servers, lets it load and
 * writes a PNG of its window to &lt;buildDir&gt;/&lt;screen&gt;.png. Picks the screen by the System property
 * "screen" (profile). Not matched by surefire's default includes; run it with
 * mvn -q -B test -Dtest=StartScreen -Dscreen=profile -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    private static final String TAG = StartScreen.class.getSimpleName();

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "profile");
        switch (screen) {
            case "profile":
                startProfile();
                break;
            default:
                throw new IllegalArgumentException("Unknown screen '" + screen + "' (known: profile)");
        }
    }

    private void startProfile() throws Exception {
        WebApiServer server = WebApiServer.start(URI.create(in.kpr.indigorummy.utils.Utils.SERVER_ADDRESS).getPort());
        try {
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("accessTokenREST", WebApiServer.TOKEN).commit();
            Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            TextView email = activity.findViewById(in.kpr.indigorummy.R.id.email_tv);
            waitFor(() -> email.getText().length() > 0, 15000);
            writePng(activity, "profile");
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper (where responses are delivered) until condition holds or timeoutMs passes. */
    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The screen did not load within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("buildDir", "target"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(TAG + ": wrote " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
