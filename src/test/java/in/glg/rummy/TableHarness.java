package in.glg.rummy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.fragments.TablesFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubs.game.GameServer;
import stubs.game.Table;

/**
 * Starts the stand-in game server, then the game room as the launcher does, and waits for the
 * table screen. The game's own pace is shortened by the stand-in's settings.
 */
public abstract class TableHarness {
    protected GameServer server;
    protected ActivityController<TableActivity> controller;
    protected TableActivity activity;
    protected TablesFragment table;
    @Rule
    public TestName testName = new TestName();
    /** The System properties before the test's settings; its rummy.* ones are restored after it. */
    private Properties mProperties;

    /**
     * Settings ("key=value") of one test, set before its server starts (a setting changed once the
     * table runs may come too late for what the server has already scheduled); cleared after it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    protected @interface With {
        String[] value();
    }

    /** Settings of the stand-in for this test class (cleared after each test); subclasses may override. */
    protected void settings() {
        System.setProperty("rummy.game.autostart", "false");
    }

    @Before
    public void openTable() throws Exception {
        mProperties = (Properties) System.getProperties().clone();
        System.setProperty("rummy.game.delay", "300");
        System.setProperty("rummy.game.step", "50");
        settings();
        for (String setting : with()) {
            System.setProperty(setting.split("=")[0], setting.split("=", 2)[1]);
        }
        server = GameServer.start(0);
        System.setProperty("rummy.engine.port", String.valueOf(server.getPort()));
        controller = Robolectric.buildActivity(TableActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getActiveTableId().length() > 0);
        table = (TablesFragment) activity.getFragmentByTag(activity.getActiveTableId());
        waitFor(() -> text(R.id.table_id_tv).length() > 1);
    }

    @After
    public void closeTable() throws Exception {
        controller.pause().stop().destroy();
        GameEngine.getInstance().stop();
        server.stop();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("rummy.") && !mProperties.containsKey(key)) {
                System.clearProperty(key);
            }
        }
        for (String key : mProperties.stringPropertyNames()) {
            if (key.startsWith("rummy.")) {
                System.setProperty(key, mProperties.getProperty(key));
            }
        }
    }

    private String[] with() throws NoSuchMethodException {
        With with = getClass().getMethod(testName.getMethodName()).getAnnotation(With.class);
        return with == null ? new String[0] : with.value();
    }

    /**
     * Idles the main looper, where replies and events are delivered, until the condition holds.
     * The screen's clock moves on by the real time that passes, so its timers keep pace with the
     * server's however slow the machine is.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long start = System.nanoTime();
        long idled = 0;
        while (!condition.getAsBoolean()) {
            long passed = (System.nanoTime() - start) / 1000000;
            if (passed > 15000) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(passed - idled));
            idled = passed;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return table.getView().findViewById(id);
    }

    protected String text(int id) {
        return String.valueOf(((android.widget.TextView) view(id)).getText());
    }

    /** The text of view id inside view parentId. */
    protected String text(int parentId, int id) {
        return String.valueOf(((android.widget.TextView) view(parentId).findViewById(id)).getText());
    }

    /** Every text that view id shows from now on, in order (a later text may replace one at once). */
    protected List<String> texts(int id) {
        List<String> said = new ArrayList<>();
        ((android.widget.TextView) view(id)).addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                said.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        return said;
    }

    protected static void click(Dialog dialog, int buttonId) {
        press(dialog.findViewById(buttonId));
    }

    /** Presses a control as a touch would: it must be shown and enabled (performClick ignores both). */
    public static void press(View control) {
        org.junit.Assert.assertTrue("shown", control.isShown());
        org.junit.Assert.assertTrue("enabled", control.isEnabled());
        control.performClick();
    }

    /** The stand-in's table shown on screen. */
    protected Table serverTable() {
        return server.getTable(activity.getActiveTableId());
    }

    /** The player's seat at it. */
    protected Table.Seat me() {
        return serverTable().seats.get(0);
    }

    protected String seatName(int boxId) {
        return String.valueOf(((android.widget.TextView) view(boxId).findViewById(R.id.player_name_tv)).getText());
    }
}
