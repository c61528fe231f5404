/*
 * Drives pool-table endings, the reshuffle and the PR rebuy by changing the server's Table
 * directly and answering the pop-ups that follow on screen. The split, rejoin and max points tests
 * set seat totals under the Table's lock and then end the deal. Their prompt is answered by a
 * button, by its close button, or by letting its timer run down on the main looper. The rebuy
 * tests answer the rebuy timer pop-up, type an amount into the buy-in dialog, and check the toast,
 * the refusal dialog, or the rebuyin message the server got.
 */
package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.game.GameServer;
import stubs.game.Pool;
import stubs.game.Table;

/** Pool tables (split, rejoin, max points, table closed), the reshuffle and the PR rebuy. */
@RunWith(RobolectricTestRunner.class)
public class PoolTest extends TableHarness {
    /** Pool tables wait for the test; deals start at once for the reshuffle and max points, PR for the rebuy. */
    @Override
    protected void settings() {
        // The harness's settings run first, and the properties below override any it set.
        super.settings();
        String test = testName.getMethodName();
        System.setProperty("rummy.pool.timeout", "5");
        // The name picks the table: rebuyJoinsWithTheAmountAndShowsTheChips gets PR_JOKER,
        // maxPointsShowsTheJoinPromptThenTheTableCloses gets 201_POOL, and the split and rejoin
        // tests get 101_POOL.
        System.setProperty("rummy.table.type", test.startsWith("rebuy") ? "PR_JOKER"
                : test.startsWith("maxPoints") ? "201_POOL" : "101_POOL");
        // An in-play amount of 100 and 2000 chips give the rebuy numbers below: joining with 1500
        // makes 1600, while 3000 and 4000 exceed the balance.
        if (test.startsWith("rebuy")) {
            System.setProperty("rummy.game.autostart", "true");
            System.setProperty("rummy.player.inplay", "100");
            System.setProperty("rummy.player.chips", "2000");
        } else if (test.startsWith("reshuffle") || test.startsWith("maxPoints")) {
            System.setProperty("rummy.game.autostart", "true");
            System.setProperty("rummy.game.delay", "1");
            System.setProperty("rummy.robot.away", "true");
            System.setProperty("rummy.game.result", "1500");
        }
    }

    @Test
    public void splitOfferYesSendsSplitAndShowsWhoRejectedIt() {
        Table t = serverTable();
        // Totals and the deal's end are changed while holding the Table's monitor, so any code
        // synchronising on it sees them together.
        synchronized (t) {
            seat(t, "player1").total = 90;
            seat(t, "Robo").total = 70;
            Pool.dealEnded(t);
        }
        // The pop-up counts only once it shows the split request text.
        waitFor(() -> popUp().isShown() && popUpText().equals(activity.getString(R.string.split_request_pop_up_msg)));
        press(popUp().findViewById(R.id.yes_btn));

        View rejected = view(R.id.split_rjected_view);
        waitFor(rejected::isShown);
        // The yes sent one split message, and the robot's refusal then appears in its own view.
        assertEquals(1, server.received("split").size());
        assertEquals("Player Robo has rejected your split request . You cannot split the prize money in this game.",
                text(rejected, R.id.dialog_msg_tv));
    }

    @Test
    public void splitVoteAnswersByNoCloseTimerAndYesThenShowsTheSplit() {
        Table t = serverTable();
        synchronized (t) {
            seat(t, "player1").total = 70;
            seat(t, "Robo").total = 90;
        }
        // The four answers are tried in order: no, the close button, 0 for letting the 5 second
        // pool timeout run out (6 seconds are idled), and yes.
        int[] ways = {R.id.no_btn, R.id.popUpCloseBtn, 0, R.id.yes_btn};
        // after a refused split the next game's countdown rewrites the schedule line every second
        List<String> said = texts(R.id.game_start_time_tv);
        for (int i = 0; i < ways.length; i++) {
            // Cleared each round, so the check below sees only this round's split message.
            said.clear();
            synchronized (t) {
                Pool.dealEnded(t);
            }
            waitFor(() -> popUp().isShown() && popUpText().startsWith("Player Robo placed a request to Split"));
            assertTrue(said.toString(), said.contains("Split requested by Robo"));
            if (ways[i] == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            } else {
                press(popUp().findViewById(ways[i]));
            }
            // A final copy for the lambda: after round i the server has handled i + 1 replies.
            int answers = i + 1;
            waitFor(() -> server.handled("reply").size() == answers); // the vote counted before the next offer
        }
        // The three refusals send -ERR, and the final yes sends +OK.
        assertEquals(Arrays.asList("-ERR", "-ERR", "-ERR", "+OK"), replies());

        // After the accepted split the table closes and the winner view shows.
        waitFor(() -> text(R.id.game_start_time_tv).equals(activity.getString(R.string.table_close_msg)));
        assertTrue(view(R.id.winner_view).isShown());
        assertEquals(activity.getString(R.string.winner_congrats_pop_up_msg), popUpText());
    }

    @Test
    public void rejoinYesSendsOkAndSetsTheScore() {
        Table t = serverTable();
        synchronized (t) {
            // A total of 101 puts the player out; yes on the rejoin prompt sends +OK, and the
            // screen then shows 51 points.
            seat(t, "player1").total = 101;
            seat(t, "Robo").total = 50;
            Pool.dealEnded(t);
        }
        waitFor(() -> popUp().isShown() && popUpText().startsWith("Sorry, you are eliminated from this table"));
        press(popUp().findViewById(R.id.yes_btn));

        TextView points = view(R.id.user_details_layout).findViewById(R.id.player_points_tv);
        waitFor(() -> points.getText().toString().equals("51"));
        assertEquals(Collections.singletonList("+OK"), replies());
        assertFalse(popUp().isShown());
    }

    @Test
    public void rejoinNoCloseOrTimerLeavesTheTable() throws Exception {
        for (int way : new int[] {R.id.no_btn, R.id.popUpCloseBtn, 0}) {
            // After the first way the table is closed and opened again, so every way meets a new
            // elimination on its own table.
            if (way != R.id.no_btn) {
                closeTable();
                openTable();
            }
            Table t = serverTable();
            synchronized (t) {
                seat(t, "player1").total = 120;
                seat(t, "Robo").total = 30;
                Pool.dealEnded(t);
            }
            waitFor(() -> popUp().isShown() && popUpText().startsWith("Sorry, you are eliminated from this table"));
            if (way == 0) {
                // Six seconds of main-looper time outlast the 5 second pool timeout.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            } else {
                press(popUp().findViewById(way));
            }
            waitFor(activity::isFinishing);
            assertEquals(1, server.received("quit_table").size());
            // Leaving sends quit_table, and the rejoin request gets no reply.
            assertTrue(server.received("reply").isEmpty());
        }
    }

    @Test
    public void maxPointsShowsTheJoinPromptThenTheTableCloses() {
        Table t = serverTable();
        // Waits for the deal to be in play, so endDeal acts on a running game.
        waitFor(t::playing);
        synchronized (t) {
            // These totals on a 201 pool table, with the deal ended in Robo's favour, bring up the
            // maximum points prompt.
            seat(t, "player1").total = 200;
            seat(t, "Robo").total = 190;
            t.endDeal(seat(t, "Robo"));
        }
        waitFor(() -> popUp().isShown() && popUpText().startsWith("You have reached maximum number of points,"));
        assertEquals("You have reached maximum number of points,Would you like to play another game?", popUpText());

        waitFor(() -> text(R.id.game_start_time_tv).equals(activity.getString(R.string.table_close_msg)));
        assertTrue(view(R.id.winner_view).isShown());
        // Once the table is closed, Show and Drop are disabled.
        assertFalse(view(R.id.show_iv).isEnabled());
        assertFalse(view(R.id.drop_player_iv).isEnabled());
    }

    @Test
    public void reshuffleReplacesThePilesAndShowsThePopUp() {
        Table t = serverTable();
        waitFor(t::playing);
        synchronized (t) {
            // The closed cards go under the open pile's top card and the closed pile is emptied,
            // so the next turn finds no closed cards.
            t.faceUp.addAll(0, t.faceDown);
            t.faceDown.clear();
            t.nextTurn();
        }
        View reshuffle = view(R.id.reshuffle_view);
        waitFor(reshuffle::isShown);
        assertEquals("Cards reshuffled.", text(reshuffle, R.id.dialog_msg_tv));
        // The server rebuilt the closed pile from the open one and kept only one card open.
        assertEquals(78, t.faceDown.size());
        assertEquals(1, t.faceUp.size());
        press(reshuffle.findViewById(R.id.ok_btn));
        assertFalse(reshuffle.isShown());
    }

    @Test
    public void rebuyJoinsWithTheAmountAndShowsTheChips() {
        join("1500");
        TextView chips = view(R.id.user_details_layout).findViewById(R.id.player_points_tv);
        // 100 in play plus the 1500 rebuy shows as 1600 chips.
        waitFor(() -> chips.getText().toString().equals("1600"));
        assertEquals("1500", server.received("rebuyin").get(0).get("rebuyinamt", ""));
        assertEquals("1600", serverTable().seats.get(0).chips);
    }

    @Test
    public void rebuySliderRefusesMoreThanTheMaximum() {
        join("5000");
        // 5000 is over the table's maximum of 4000, so no rebuyin is sent.
        assertEquals("You can take only ( 4000 ) in to the table", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("rebuyin").isEmpty());
    }

    @Test
    public void rebuySliderRefusesLessThanTheMinimum() {
        join("100");
        // 100 is below the minimum buy-in, so no rebuyin is sent.
        assertEquals("Please enter minimum amount", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("rebuyin").isEmpty());
    }

    @Test
    public void rebuySliderRefusesMoreThanTheBalance() {
        // 3000 exceeds the 2000 chips, so a refusal dialog opens over the buy-in dialog.
        Dialog slider = join("3000");
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("You don't have enough balance to join this table",
                text(refused.findViewById(android.R.id.content), R.id.dialog_msg_tv));
        // the table's maximum is more than the balance as well
        ((EditText) slider.findViewById(R.id.buy_in_value_tv)).setText("4000");
        // 4000 is the table's maximum but still over 2000 chips, so a new refusal dialog appears
        // while the buy-in dialog stays open.
        press(slider.findViewById(R.id.join_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slider.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != refused);
        assertEquals("You don't have enough balance to join this table",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_msg_tv));
        assertTrue(server.received("rebuyin").isEmpty());
    }

    @Test
    public void rebuyNoOrTimerLeavesTheTable() throws Exception {
        // Answers the rebuy timer with no, or lets it run out; the second way reopens the table
        // first.
        for (int way : new int[] {R.id.no_btn, 0}) {
            if (way == 0) {
                closeTable();
                openTable();
            }
            Dialog timer = rebuyTimer();
            if (way == 0) {
                // Eleven seconds of main-looper time let the rebuy pop-up's countdown run out.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            } else {
                press(timer.findViewById(way));
            }
            waitFor(activity::isFinishing);
            assertFalse(timer.isShowing());
            assertEquals(1, server.received("quit_table").size());
        }
    }

    @Test
    public void rebuyPopUpRunningOutLeavesTheTableAfterAnEarlierJoinAttempt() {
        // A join of 100 is refused as below the minimum, and the buy-in dialog is then cancelled.
        press(join("100").findViewById(R.id.cancel_btn)); // refused: less than the minimum
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After that earlier attempt, the timer running out does not leave the table.
        assertTrue(server.received("quit_table").isEmpty());
        // the next game's schedule offers the rebuy again, and this time its buy-in pop-up runs out
        long now = System.currentTimeMillis() / 1000;
        serverTable().broadcast(GameServer.event("GAME_SCHEDULE", activity.getActiveTableId(),
                "startTime", String.valueOf(now + 300), "timestamp", String.valueOf(now)));
        press(rebuyTimer().findViewById(R.id.yes_btn));
        // This time the buy-in pop-up opened by yes is left unanswered for 11 seconds until it
        // runs out and the player quits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(activity::isFinishing);
        assertEquals(1, server.received("quit_table").size());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Waits for the rebuy timer pop-up of GAME_SCHEDULE, says yes and joins with the amount; returns the buy-in pop-up. */
    private Dialog join(String amount) {
        press(rebuyTimer().findViewById(R.id.yes_btn));
        // The latest dialog after yes is the buy-in slider, and the amount is typed into its value
        // field.
        Dialog slider = ShadowDialog.getLatestDialog();
        ((EditText) slider.findViewById(R.id.buy_in_value_tv)).setText(amount);
        press(slider.findViewById(R.id.join_btn));
        // Runs the posted work, so any toast, refusal or rebuyin is in place when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return slider;
    }

    private Dialog rebuyTimer() {
        // The rebuy timer is the latest showing dialog that has a timer_tv.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.timer_tv) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The types of the answers the server received to its split and rejoin requests. */
    private List<String> replies() {
        List<String> types = new ArrayList<>();
        for (GameServer.Msg reply : server.received("reply")) {
            // Each reply's type, or "" when it has none.
            types.add(reply.get("type", ""));
        }
        return types;
    }

    private static Table.Seat seat(Table t, String nick) {
        for (Table.Seat s : t.seats) {
            // Finds the seat by nick and fails the test when no seat has it.
            if (s.nick.equals(nick)) {
                return s;
            }
        }
        throw new AssertionError("no seat " + nick);
    }

    private View popUp() {
        // The split, rejoin and max points prompts all appear in the search table view.
        return view(R.id.search_table_view);
    }

    private String popUpText() {
        return text(popUp(), R.id.dialog_msg_tv);
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
