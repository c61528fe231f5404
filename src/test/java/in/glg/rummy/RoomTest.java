/*
 * Checks the game room's own jobs through TableActivity and its TablesFragment against the
 * harness's game and web API servers. These are the settings drawer's panels and problem report,
 * two joined tables, a repeated join, the order of back presses, event tracking with Crashlytics
 * keys, and the sounds and vibration of the user's turn. Server events are broadcast to the active
 * table with serverSends, and the screen advances as Robolectric's main looper is idled. Some
 * checks read private fields through reflection.
 */
package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;

import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.api.response.TableDeatailResponse;
import in.glg.rummy.fragments.TablesFragment;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Middle;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.Utils;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import stubs.game.GameServer;
import stubs.game.Table;
import stubs.web.WebApiServer;

/**
 * The game room's own jobs through the real activity and table screen against the stand-ins:
 * the settings drawer, two tables, the back key, event tracking, sounds and vibration.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends TableHarness {

    /** The game starts a second after the table opens, except where a test needs a quiet table. */
    @Override
    protected void settings() {
        String test = testName.getMethodName();
        // The settingsDrawer and backKey tests get a table with no game started, so no game events
        // interrupt them.
        boolean quiet = test.startsWith("settingsDrawer") || test.startsWith("backKey");
        System.setProperty("rummy.game.autostart", String.valueOf(!quiet));
        System.setProperty("rummy.game.delay", "1");
        if (test.startsWith("backKey")) {
            // backKeyClosesThePopUpThenTheSubScreenThenOffersToLeave sends a 101_POOL result, so
            // its table is a 101 pool.
            System.setProperty("rummy.table.type", "101_POOL");
        }
    }

    @Test
    public void settingsDrawerShowsWhatTheTableHandedOver() {
        String tableId = activity.getActiveTableId();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        press(view(R.id.settings_btn));
        // settle runs the drawer's slide, since isDrawerOpen is true only once the slide has
        // finished.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // Item 0 closes the drawer and opens no dialog.
        drawerItem(0);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
        assertNull(ShadowDialog.getLatestDialog());

        drawerItem(1);
        // Item 1's panel lists the game type, bet and player count the table handed over.
        assertTrue(panelText(), panelText().startsWith("Game: PR_JOKER\n"));
        assertTrue(panelText(), panelText().contains("Bet: 5") && panelText().contains("Players: 2"));
        // Before any move or result the history panels are empty; item 3 answers with the room's
        // own dialog rather than an AlertDialog.
        drawerItem(2);
        assertEquals("No entries found.", panelText());
        drawerItem(3);
        assertEquals("No entries found.", dialogText(ShadowDialog.getLatestDialog()));

        Table.Seat robot = server.getTable(tableId).seats.get(1);
        // This robot discard, suit "s" with face "12", later appears in item 2's list as asserted
        // below.
        serverSends("CARD_DISCARD", "userId", Integer.parseInt(robot.userId), "nickName", "Robo", "face", "12",
                "suit", "s", "autoPlay", "false");
        // The result puts the player on 0 and the robot on 40, and opens the results frame, which
        // its close button then hides.
        serverSends("GAME_RESULT", "gameId", tableId + "-1", "tableType", "PR_JOKER", "player", new ArrayList<>(Arrays.asList(
                player(userData().getUserId(), userData().getNickName(), "0", "0"), player(robot.userId, "Robo", "40", "40"))));
        waitFor(() -> view(R.id.inner_content_frame).getVisibility() == View.VISIBLE);
        press(view(R.id.inner_content_frame).findViewById(R.id.close_btn));
        assertEquals(View.GONE, view(R.id.inner_content_frame).getVisibility());

        drawerItem(2);
        assertEquals("Robo: Q\u2660", panelText());
        drawerItem(3);
        // Item 3 reopens the last results in the same frame.
        assertEquals(View.VISIBLE, view(R.id.inner_content_frame).getVisibility());
        drawerItem(4);
        assertTrue(panelText(), panelText().startsWith("Game #" + tableId + "-1") && panelText().contains("Robo: 40 (total 40)"));
        // START_GAME sets the prize the table shows, which item 5's panel must end with.
        serverSends("START_GAME", "gameId", tableId + "-1", "prizeMoney", "10");
        waitFor(() -> text(R.id.prize_tv).equals("10"));
        drawerItem(5);
        assertTrue(panelText(), panelText().startsWith("Table: #" + tableId + "\n"));
        assertTrue(panelText(), panelText().endsWith("\nPrize: 10")); // the prize the table shows

        drawerItem(6);
        // Item 6 opens the problem report. The typed text is recorded under problem_report ahead
        // of the table info, and a toast thanks the user.
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(report).getMessage()).startsWith("Table: #" + tableId));
        ((EditText) shadowOf(report).getView()).setText("cards froze");
        press(report.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        assertTrue(Crashlytics.getStrings().get("problem_report").startsWith("cards froze\nTable: #" + tableId));
        assertEquals("Thank you, your report was recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoTablesShowTheirButtonsFlashAndSwitch() {
        String first = activity.getActiveTableId();
        // The first table's game is started when the server opens it, by the setting as it is then.
        waitFor(() -> server.handled("get_table_extra").size() == 1);
        // The room started again (as a lobby would) joins one more table the way it joined the first.
        // That table stays quiet: no turn of the user's closes its leave dialog below.
        System.setProperty("rummy.game.autostart", "false");
        controller.newIntent(new Intent(activity, TableActivity.class));
        waitFor(() -> !activity.getActiveTableId().equals(first));
        String second = activity.getActiveTableId();
        LinearLayout bar = activity.findViewById(R.id.game_tables_layout);
        // The wait ends when the second table's button shows its full text.
        waitFor(() -> button(bar, 1).getText().toString().endsWith("\u25CF\u25CF"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, bar.getChildCount());
        assertEquals("Table " + first + "\n\u25CF\u25CF", button(bar, 0).getText().toString());
        assertEquals("Table " + second + "\n\u25CF\u25CF", button(bar, 1).getText().toString());
        assertTrue(activity.getFragmentByTag(first).isHidden());

        // The first table's turn comes while the second is on screen: its button flashes.
        waitFor(() -> !shadowOf(button(bar, 0)).getAnimations().isEmpty());
        assertTrue(shadowOf(button(bar, 1)).getAnimations().isEmpty());

        press(button(bar, 0));
        idle();
        assertEquals(first, activity.getActiveTableId());
        assertTrue(activity.getFragmentByTag(first).isVisible());
        assertTrue(activity.getFragmentByTag(second).isHidden());

        // Leaving the table on screen shows the other one.
        press(button(bar, 1));
        idle();
        // Back on the second table offers to leave. Yes removes its fragment and button and shows
        // the first table, without finishing the activity.
        pressBack();
        press(ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn));
        waitFor(() -> activity.getActiveTableId().equals(first));
        assertNull(activity.getFragmentByTag(second));
        assertTrue(activity.getFragmentByTag(first).isVisible());
        assertEquals(1, bar.getChildCount());
        assertFalse(activity.isFinishing());

        // Joining another game from the table's prompt moves the user to a new table.
        table = (TablesFragment) activity.getFragmentByTag(first);
        // TABLE_CLOSED brings up the join prompt; its yes replaces the first table with a new one
        // under the single button.
        serverSends("TABLE_CLOSED", "msg_uuid", UUID.randomUUID().toString());
        waitFor(() -> view(R.id.search_table_view).getVisibility() == View.VISIBLE);
        press(view(R.id.search_table_view).findViewById(R.id.yes_btn));
        waitFor(() -> !activity.getActiveTableId().equals(first));
        assertNull(activity.getFragmentByTag(first));
        assertEquals(1, bar.getChildCount());
        assertTrue(button(bar, 0).getText().toString().startsWith("Table " + activity.getActiveTableId()));
    }

    @Test
    @With({"rummy.table.maxplayer=6"})
    public void aJoinedPlayerStandsInOneSeat() {
        Table.Seat robot = serverTable().seats.get(1);
        waitFor(() -> seatsOf("Robo") > 0);
        // Robo's join reaches the screen again after he was seated (kept while it was not listening)
        EventBus.getDefault().post(GameServer.event("PLAYER_JOIN", activity.getActiveTableId(), "userId",
                Integer.parseInt(robot.userId), "nickName", "Robo", "seat", String.valueOf(robot.place),
                "tableJoinAs", "play", "buyinamount", robot.chips));
        idle();
        assertEquals(1, seatsOf("Robo"));
    }

    @Test
    @With({"rummy.game.autostart=false", "rummy.table.maxplayer=6"})
    public void aMiddleJoinerWaitingForTheGameIsSeated() {
        Table t = serverTable();
        waitFor(() -> seatsOf("Robo") > 0);
        // Answers get_table_details with the table's details plus a middle joiner, Midi, in seat
        // 3.
        server.on("get_table_details", (c, m) -> {
            TableDetails details = t.details();
            GamePlayer midi = GameServer.fill(new GamePlayer(), "user_id", "90", "nick_name", "Midi", "seat", "3",
                    "place", "3", "points", "400", "totalScore", "0");
            GameServer.fill(details, "middlejoin", "True", "middle",
                    GameServer.fill(new Middle(), "player", new ArrayList<>(Arrays.asList(midi))));
            c.reply(m, new TableDeatailResponse(), "code", "200", "tableId", t.id, "tournamentTable", "no",
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "tableDetails", details);
        });
        // the table screen opens again (its view made anew) and asks for the table's details
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detaching and attaching the fragment rebuilds its view, which asks for the details
        // again.
        fragments.beginTransaction().detach(table).commitNow();
        fragments.beginTransaction().attach(table).commitNow();
        waitFor(() -> seatsOf("Midi") == 1);
        assertEquals(1, seatsOf("Robo"));
    }

    private int seatsOf(String nick) {
        int seats = 0;
        // Counts only the other players' boxes, 2 to 6: 0 means the nick is not seated, and more
        // than 1 means it is seated twice.
        for (int box : new int[] {R.id.player_2_box, R.id.player_3_box, R.id.player_4_box, R.id.player_5_box, R.id.player_6_box}) {
            seats += seatName(box).equals(nick) ? 1 : 0;
        }
        return seats;
    }

    @Test
    public void backKeyClosesThePopUpThenTheSubScreenThenOffersToLeave() {
        String tableId = activity.getActiveTableId();
        Table.Seat robot = server.getTable(tableId).seats.get(1);
        // A pool game result that puts the user over 101 points: the results and the join prompt.
        serverSends("GAME_RESULT", "gameId", tableId + "-1", "tableType", "101_POOL", "player", new ArrayList<>(Arrays.asList(
                player(userData().getUserId(), userData().getNickName(), "80", "120"), player(robot.userId, "Robo", "0", "20"))));
        waitFor(() -> view(R.id.dialog_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.inner_content_frame).getVisibility());

        // Each back press closes one layer: first the prompt, then the results frame, and only
        // then is leaving offered.
        pressBack();
        assertEquals(View.GONE, view(R.id.dialog_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.inner_content_frame).getVisibility());
        pressBack();
        assertEquals(View.GONE, view(R.id.inner_content_frame).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        pressBack();
        assertEquals(activity.getString(R.string.leave_table_msg), dialogText(ShadowDialog.getLatestDialog()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void trackerEventsArePostedToTheWebApi() throws Exception {
        // Listens on the port of the events URL the app posts to; the finally block stops it even
        // when an assertion fails.
        WebApiServer web = WebApiServer.start(URI.create(Utils.events_url).getPort());
        try {
            // The tracking list is static, so it is cleared to keep events of earlier tests out of
            // the first post.
            TablesFragment.alTrackList.clear();
            String tableId = activity.getActiveTableId();
            waitFor(() -> text(R.id.game_id_tb).length() > 1);
            // Drops the "#", so the table id plus "-1" is later split into gameid and subgameid.
            String gameId = text(R.id.game_id_tb).substring(1);
            Table.Seat robot = server.getTable(tableId).seats.get(1);
            int robotId = Integer.parseInt(robot.userId);
            serverSends("PLAYER_DROP", "userId", robotId, "nickName", "Robo");
            serverSends("PLAYER_QUIT", "userId", robotId, "nickName", "Robo", "tableJoinAs", "play");
            // startgame, drop and playerquit go out together as one post.
            waitFor(() -> web.getEvents().size() == 1);
            waitFor(TablesFragment.alTrackList::isEmpty);
            // Counted before GAME_END, so the second post can be shown to leave no extra
            // dispatcher threads.
            long dispatchers = volleyDispatchers();
            serverSends("GAME_END");
            waitFor(() -> web.getEvents().size() == 2);
            // each post goes through the one request queue: no new dispatcher threads are left behind
            assertTrue(volleyDispatchers() <= dispatchers);

            JSONArray first = new JSONObject(web.getEvents().get(0)).getJSONArray("events_list");
            assertEquals(Arrays.asList("startgame", "drop", "playerquit"), names(first));
            JSONObject start = first.getJSONObject(0);
            assertEquals(userData().getUserId(), start.getString("playerid"));
            assertEquals(tableId, start.getString("tableid"));
            assertEquals(gameId.split("-")[0], start.getString("gameid"));
            assertEquals(gameId.split("-")[1], start.getString("subgameid"));
            assertEquals("5 Cash", start.getString("gametype"));
            assertEquals("inf", start.getString("log_level"));
            assertEquals(Arrays.asList("gameend"), names(new JSONObject(web.getEvents().get(1)).getJSONArray("events_list")));

            // The Crashlytics keys name the screen, the table, the game, and the robot in
            // player_4.
            assertEquals("Game Table Screen", Crashlytics.getStrings().get("screen_name"));
            assertEquals("#" + tableId, Crashlytics.getStrings().get("table_id"));
            assertEquals(gameId, Crashlytics.getStrings().get("game_id"));
            assertEquals(robot.userId + " - Robo", Crashlytics.getStrings().get("player_4"));
        } finally {
            web.stop();
        }
    }

    @Test
    public void soundsPlayAndTheDeviceVibratesOnTheUsersTurn() throws Exception {
        SoundPool pool = soundPool();
        ShadowSoundPool sounds = shadowOf(pool);
        // Earlier plays are forgotten, so only this turn's clips are checked.
        sounds.clearPlayed();
        // The user's turn: the seat timer runs.
        waitFor(() -> view(R.id.timer_root_ayout).getVisibility() == View.VISIBLE);
        // The first use of a clip loads it; it plays once loaded.
        for (int clip : new int[] {R.raw.toss, R.raw.card_distribute, R.raw.bell}) {
            // Robolectric's pool plays a clip only once told it has loaded, and each of the three
            // must then have been played.
            sounds.notifyResourceLoaded(clip, true);
            assertTrue("clip " + clip, sounds.wasResourcePlayed(clip));
        }
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        // The turn vibrates with the pattern 0, 100.
        assertTrue(Arrays.equals(new long[] {0, 100}, shadowOf(vibrator).getPattern()));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides the drawer to where it is going, as the display's frames would. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms frames, about one second, each followed by computeScroll, which moves the
        // drawer one step of its slide.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Taps item {@code position} of the settings drawer's list, opening the drawer first when it is closed. */
    private void drawerItem(int position) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // A closed drawer is opened first, because the list must be shown and enabled before it
        // takes a tap.
        if (!drawer.isDrawerOpen(Gravity.RIGHT)) {
            press(view(R.id.settings_btn));
            settle(drawer);
        }
        ListView list = activity.findViewById(R.id.settingsListView);
        assertTrue(list.isShown() && list.isEnabled());
        // Taps by position with no item view, passing the position as the id.
        list.performItemClick(null, position, position);
        idle();
    }

    /** The message of the game room's latest panel. */
    private static String panelText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Panels are AlertDialogs, and the check fails when none is showing.
        assertTrue(dialog != null && dialog.isShowing());
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String dialogText(Dialog dialog) {
        assertTrue(dialog != null && dialog.isShowing());
        // The room's own dialogs carry their message in dialog_msg_tv.
        return String.valueOf(((TextView) dialog.findViewById(R.id.dialog_msg_tv)).getText());
    }

    /** The stand-in sends an event of the table on screen to its players. */
    private void serverSends(String event, Object... fields) {
        serverTable().broadcast(GameServer.event(event, activity.getActiveTableId(), fields));
    }

    private static Button button(LinearLayout bar, int index) {
        return (Button) bar.getChildAt(index);
    }

    /** The back key as the system delivers it: to the focused view first, then to the activity. */
    private void pressBack() {
        // Back is sent as a key down and a key up, then the looper is idled so its effects show.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static long volleyDispatchers() {
        // Counts the live Volley NetworkDispatcher threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    private static List<String> names(JSONArray events) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("event"));
        }
        return names;
    }

    /** The pool the game sounds play on (the manager keeps it to itself). */
    private static SoundPool soundPool() throws Exception {
        // SoundPoolManager's single instance keeps its pool in a private field, which is read by
        // reflection.
        Field field = SoundPoolManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundPoolManager.getInstance());
    }

    private static GamePlayer player(String userId, String nick, String score, String total) {
        // A result row for GAME_RESULT; every row built here is marked lost.
        return GameServer.fill(new GamePlayer(), "user_id", userId, "nick_name", nick, "score", score,
                "totalScore", total, "result", "lost");
    }

    private in.glg.rummy.api.response.LoginResponse userData() {
        return ((RummyApplication) activity.getApplication()).getUserData();
    }
}
