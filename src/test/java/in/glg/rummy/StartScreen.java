/*
 * Runs one screen of the app under Robolectric with native graphics, against stub web and game
 * servers listening on the ports the app's own address settings name, and saves a PNG of its
 * window. start reads the "screen" property and hands off to startTable or startProfile. Each of
 * these starts its servers, sets the device configuration, builds and sets up the activity, and
 * polls with waitFor until a view shows loaded data. It then calls writePng and stops its servers
 * in a finally block, whether or not the wait failed. waitFor runs the main looper between checks,
 * because responses are delivered there.
 */
package in.glg.rummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.function.BooleanSupplier;

import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.utils.Utils;
import in.kpr.indigorummy.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.game.GameServer;
import stubs.web.WebApiServer;

/**
 * The start: runs one screen under Robolectric against the stand-in servers, lets it load and
 * writes a PNG of its window to &lt;buildDir&gt;/&lt;screen&gt;.png. Picks the screen by the System property
 * "screen": table (the launcher, the default) or profile. Not matched by surefire's default includes;
 * run it with mvn -q -B test -Dtest=StartScreen [-Dscreen=profile] -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /**
     * Prefix for everything this class prints to the console.
     */
    private static final String TAG = StartScreen.class.getSimpleName();

    @Test
    public void start() throws Exception {
        // Defaults to "table". Any other value fails the test before a server starts.
        String screen = System.getProperty("screen", "table");
        switch (screen) {
            case "table":
                startTable();
                break;
            case "profile":
                startProfile();
                break;
            default:
                throw new IllegalArgumentException("Unknown screen '" + screen + "' (known: table, profile)");
        }
    }

    private void startProfile() throws Exception {
        // The server takes the port parsed from the app's configured server address, so the
        // profile screen reaches it unchanged.
        WebApiServer server = WebApiServer.start(URI.create(in.kpr.indigorummy.utils.Utils.SERVER_ADDRESS).getPort());
        try {
            // Portrait phone, 360 by 640 dp at xhdpi. It is set before the activity is built, so
            // its layout inflates at this configuration.
            RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
            // commit writes synchronously, so the token is stored before the activity below is
            // created.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("accessTokenREST", WebApiServer.TOKEN).commit();
            Activity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            TextView email = activity.findViewById(in.kpr.indigorummy.R.id.email_tv);
            // A non-empty email is taken as the sign that profile data arrived. If it stays empty
            // for 15 s, waitFor throws and the finally block still stops the server.
            waitFor(() -> email.getText().length() > 0, 15000);
            writePng(activity, "profile");
        } finally {
            server.stop();
        }
    }

    /** The launcher, TableActivity, against both stand-ins; waits for the deal (or the table) and draws it. */
    private void startTable() throws Exception {
        // The web stub's port comes from events_url and the game stub's from enginePort, the same
        // values the app connects to.
        WebApiServer web = WebApiServer.start(URI.create(Utils.events_url).getPort());
        GameServer game = GameServer.start(Utils.enginePort());
        try {
            // Landscape, 731 by 411 dp at xhdpi.
            RuntimeEnvironment.setQualifiers("w731dp-h411dp-land-xhdpi");
            TableActivity activity = Robolectric.buildActivity(TableActivity.class).setup().get();
            // This wait is not caught: without an active table id within 15 s, the run fails.
            waitFor(() -> activity.getActiveTableId().length() > 0, 15000);
            ViewGroup hand = activity.findViewById(R.id.rummy_view);
            // Deal wait in ms, from the "start.wait" property, 20000 if unset.
            long deal = Long.getLong("start.wait", 20000);
            try {
                waitFor(() -> hand.getChildCount() > 0, deal);
            } catch (AssertionError e) {
                System.out.println(TAG + ": no deal within " + deal + " ms; drawing the table as it is");
            }
            writePng(activity, "table");
        } finally {
            // Stopped in the reverse of the order they were started.
            game.stop();
            web.stop();
        }
    }

    /** Idles the main looper (where responses are delivered) until condition holds or timeoutMs passes. */
    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before the deadline, so a condition already true returns after
        // one final idle. Each round sleeps 20 ms so server threads can answer, then runs what has
        // been queued on the main looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The screen did not load within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs tasks posted by the last step, such as view updates, so the picture and the caller
        // see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePng(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Sized to the decor view's laid-out size, with ARGB_8888 for 8 bits per channel including
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under the "buildDir" property, or "target" relative to the working directory if
        // it is unset.
        File file = new File(System.getProperty("buildDir", "target"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(TAG + ": wrote " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
