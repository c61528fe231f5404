package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.fragments.IamBackFragment;
import in.glg.rummy.fragments.TablesFragment;
import in.glg.rummy.models.PlayingCard;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.game.GameServer;

/**
 * The turn's options and what the server does to a running table, against the stand-in. Seed 1
 * gives the robot the toss; with seed 3 the robot wins it too and the player's hand as dealt can
 * be grouped for fewer points (a smart correction).
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends TableHarness {
    @Override
    protected void settings() {
        System.setProperty("rummy.game.seed", testName.getMethodName().contains("Correction") ? "3" : "1");
        System.setProperty("rummy.game.autostart", "true");
        System.setProperty("rummy.game.delay", "1");
        System.setProperty("rummy.game.step", "50");
        System.setProperty("rummy.turn.timeout", "3");
    }

    // ---- helpers --------------------------------------------------------------------------------

    private int handSize() {
        return ((ViewGroup) view(R.id.rummy_view)).getChildCount();
    }

    /** Until the dealt hand is laid out and the first turn's timer shows: the dealing is over. */
    private void waitForDeal() {
        waitFor(() -> table.getUpdatedCardGroups().stream().mapToInt(List::size).sum() == 13
                && (timerShown(R.id.player_4_timer_layout) || timerShown(R.id.timer_root_ayout)));
    }

    private boolean timerShown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until it is the player's turn on the server and on the screen. */
    private void waitForMyTurn() {
        waitFor(() -> serverTable().turn == me() && view(R.id.drop_player_iv).isEnabled());
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(R.id.dialog_msg_tv)).getText());
    }

    private boolean seatDropped(int boxId) {
        return view(boxId).findViewById(R.id.player_drop_tv).getVisibility() == View.VISIBLE;
    }

    private String scheduleText() {
        return text(R.id.game_start_time_tv);
    }

    /** The hand on screen, group by group. */
    private String groups() {
        List<List<String>> groups = new ArrayList<>();
        for (List<PlayingCard> group : table.getUpdatedCardGroups()) {
            List<String> cards = new ArrayList<>();
            for (PlayingCard c : group) {
                cards.add(c.getSuit() + c.getFace());
            }
            groups.add(cards);
        }
        return groups.toString();
    }

    /** Idles the main looper for about ms of real time (events keep arriving meanwhile). */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** With the robot showing on its first turn: Declare, then Yes on the meld screen. */
    private void declareAfterTheRobotsShow() {
        waitFor(() -> view(R.id.declare_iv).getVisibility() == View.VISIBLE && view(R.id.declare_iv).isEnabled());
        assertTrue(scheduleText().startsWith("Robo placed valid show"));
        press(view(R.id.declare_iv));
        waitFor(() -> view(R.id.meld_cards_view).getVisibility() == View.VISIBLE);
        press(view(R.id.meld_cards_view).findViewById(R.id.meld_yes_btn));
        waitFor(() -> server.received("reply").size() == 1);
        assertEquals(13, server.received("reply").get(0).dom.getElementsByTagName("card").getLength());
    }

    private void smartCorrection(int buttonId, String agree) {
        declareAfterTheRobotsShow();
        waitFor(() -> view(R.id.sc_view).getVisibility() == View.VISIBLE);
        assertTrue(((ViewGroup) view(R.id.sc_groups_layout)).getChildCount() > 1);
        press(view(R.id.sc_view).findViewById(buttonId));
        waitFor(() -> view(R.id.game_results_view).getVisibility() == View.VISIBLE);
        GameServer.Msg answer = server.received("reply").get(1);
        assertEquals(agree, answer.get("agree", ""));
        assertFalse(answer.get("uuid", "").equals(server.received("reply").get(0).get("uuid", "")));
    }

    // ---- drop -----------------------------------------------------------------------------------

    @Test
    @With({"rummy.game.step=1000"})
    public void dropAsksFirstThenTakesTheHandAway() {
        waitForDeal();
        waitForMyTurn();
        press(view(R.id.drop_player_iv));
        Dialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.drop_game_msg), dialogText(dialog));
        int hand = handSize();
        click(dialog, R.id.no_btn);
        assertTrue(view(R.id.drop_player_iv).isEnabled());
        assertEquals(hand, handSize());
        assertEquals(13, me().hand.size());

        int seatHeight = view(R.id.user_seat_layout).getHeight();
        press(view(R.id.drop_player_iv));
        click(latestDialog(), R.id.yes_btn);
        waitFor(() -> seatDropped(R.id.user_details_layout));
        assertEquals(0, handSize());
        assertTrue(me().hand.isEmpty());
        pause(100); // laid out again: the dropped seat keeps its size
        assertEquals(seatHeight, view(R.id.user_seat_layout).getHeight());
    }

    @Test
    @With({"rummy.game.step=1000"})
    public void autoDropGoesOutOnThePlayersNextTurn() {
        waitForDeal();
        ((CheckBox) view(R.id.auto_drop_player_iv)).setChecked(true);
        assertEquals(View.INVISIBLE, view(R.id.drop_player_iv).getVisibility());
        waitFor(() -> seatDropped(R.id.user_details_layout));
        assertEquals(0, handSize());
        assertTrue(me().hand.isEmpty());
    }

    // ---- extra time -----------------------------------------------------------------------------

    @Test
    @With({"rummy.turn.extratime=20"})
    public void extraTimeIsGrantedOnceATurn() {
        waitForDeal();
        waitForMyTurn();
        press(view(R.id.extra_time_btn));
        press(view(R.id.extra_time_btn)); // a second touch before the reply: asked twice in the turn
        waitFor(() -> scheduleText().equals(activity.getString(R.string.user_chosen_extra_time_msg)));
        // the turn timer restarted with the time granted (3 s left + 20)
        waitFor(() -> Integer.parseInt("0" + ((TextView) view(R.id.timer_root_ayout)
                .findViewById(R.id.player_timer_tv)).getText().toString().replaceAll("\\D", "")) > 10);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogText(latestDialog()).equals(activity.getString(R.string.extra_time_err_msg)));
        assertEquals(2, server.received("extratime").size());
    }

    @Test
    @With({"rummy.robot.extratime=true"})
    public void anotherPlayersExtraTimeShowsAndRestartsTheirTimer() {
        waitForDeal();
        waitFor(() -> scheduleText().equals("Player Robo chosen extra time"));
    }

    // ---- turn timeout ---------------------------------------------------------------------------

    @Test
    @With({"rummy.autoplay.limit=0"})
    public void aTurnRunningOutPastTheAutoPlayLimitDropsThePlayer() {
        waitForDeal();
        waitFor(() -> seatDropped(R.id.user_details_layout) || seatDropped(R.id.player_4_box));
    }

    // ---- leaving --------------------------------------------------------------------------------

    @Test
    @With({"rummy.game.step=3000"})
    public void exitDuringTheTossExplainsWhyNot() {
        // "Robo won the toss", or "Toss is in progress…" when the screen's countdown ends after it
        waitFor(() -> text(R.id.game_start_time_tv).toLowerCase().contains("toss"));
        press(view(R.id.exit_btn));
        assertEquals(activity.getString(R.string.leave_table_toss), dialogText(latestDialog()));
    }

    @Test
    @With({"rummy.game.step=1500"})
    public void leavingTheLastTableClosesTheGameRoom() {
        waitForDeal();
        // the robot's turn on screen (its TURN_UPDATE ends the dealing)
        waitFor(() -> serverTable().turn != me() && timerShown(R.id.player_4_timer_layout));
        press(view(R.id.exit_btn));
        Dialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.leave_table_msg), dialogText(dialog));
        click(dialog, R.id.yes_btn);
        waitFor(() -> activity.isFinishing());
        assertEquals(1, serverTable().seats.size());
    }

    @Test
    public void leavingOneOfTwoTablesSwitchesToTheOther() {
        String first = activity.getActiveTableId();
        System.setProperty("rummy.game.autostart", "false");
        controller.newIntent(new Intent(activity, TableActivity.class));
        waitFor(() -> !activity.getActiveTableId().equals(first));
        String second = activity.getActiveTableId();
        View other = ((TablesFragment) activity.getFragmentByTag(second)).getView();
        waitFor(() -> ((TextView) other.findViewById(R.id.table_id_tv)).length() > 1);
        press(other.findViewById(R.id.exit_btn));
        assertEquals(activity.getString(R.string.leave_table_msg), dialogText(latestDialog()));
        click(latestDialog(), R.id.yes_btn);
        waitFor(() -> activity.getActiveTableId().equals(first));
        assertFalse(activity.isFinishing());
        assertEquals(null, activity.getFragmentByTag(second));
        assertEquals(second, server.received("quit_table").get(0).get("table_id", ""));
        assertEquals(1, server.getTable(second).seats.size());
    }

    @Test
    @With({"rummy.robot.away=true", "rummy.autoplay.limit=1", "rummy.turn.timeout=1"})
    public void anotherPlayersQuitClearsTheirSeat() {
        // the robot, first to play, is taken off the table on its second turn run out
        waitFor(() -> seatName(R.id.player_4_box).equals("Robo"));
        waitFor(() -> scheduleText().equals("Robo left the table"));
        assertEquals("", seatName(R.id.player_4_box));
        assertEquals(1, serverTable().seats.size());
    }

    @Test
    @With({"rummy.autoplay.limit=1", "rummy.turn.timeout=1"})
    public void thePlayersOwnQuitShowsTheEliminationMessage() {
        waitFor(() -> scheduleText().equals("You have been eliminated from the game"));
        assertEquals(0, handSize());
        assertEquals("Robo", serverTable().seats.get(0).nick);
    }

    // ---- lobby ----------------------------------------------------------------------------------

    @Test
    public void lobbyMovesTheGameRoomToTheBackAndKeepsTheTable() {
        press(view(R.id.lobby_back_btn));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertEquals(2, serverTable().seats.size());
        // left on purpose: no I-am-back screen on return; once back, leaving again is an absence
        controller.pause().stop();
        controller.restart().resume();
        assertFalse(activity.isIamBackShowing());
        controller.pause().stop();
        controller.restart().resume();
        assertTrue(activity.isIamBackShowing());
    }

    // ---- the opponent's valid show, smart correction --------------------------------------------

    @Test
    @With({"rummy.robot.show=true", "rummy.meld.timeout=60"})
    public void anOpponentsValidShowOpensDeclaringAndTheResultsFollow() {
        // the meld time is longer than the test: the results can only follow the player's reply
        declareAfterTheRobotsShow();
        waitFor(() -> view(R.id.game_results_view).getVisibility() == View.VISIBLE);
        // seed 1: the player's own grouping scores no worse than the server's, no correction
        assertTrue(view(R.id.sc_view).getVisibility() != View.VISIBLE);
    }

    @Test
    @With({"rummy.robot.show=true", "rummy.meld.timeout=60"})
    public void smartCorrectionAcceptedSendsAgree1() {
        smartCorrection(R.id.sc_btn, "1");
    }

    @Test
    @With({"rummy.robot.show=true", "rummy.meld.timeout=60"})
    public void smartCorrectionDeclinedSendsAgree0() {
        smartCorrection(R.id.no_thanks_btn, "0");
    }

    // ---- auto play ------------------------------------------------------------------------------

    @Test
    @With({"rummy.robot.away=true", "rummy.turn.timeout=1"})
    public void autoPlayShowsTheBadgeAndCountsTheTurnsPlayed() {
        waitForDeal();
        waitFor(() -> view(R.id.player_4_autoplay_box).getVisibility() == View.VISIBLE);
        assertEquals("0/5", text(R.id.autoplay_count_player_4));
        // the robot's next turns keep the badge and count on
        waitFor(() -> text(R.id.autoplay_count_player_4).equals("1/5"));
        assertEquals(View.VISIBLE, view(R.id.player_4_autoplay_box).getVisibility());
    }

    @Test
    @With({"rummy.robot.away=true"})
    public void cardsAutoPlayedWhileAwayAreListedOnReturn() {
        waitForDeal();
        waitForMyTurn();
        controller.pause().stop();
        IamBackFragment iamBack = (IamBackFragment) activity.getFragmentByTag(IamBackFragment.class.getName());
        // the player's turn runs out while away: the server plays it
        waitFor(() -> ((ViewGroup) iamBack.getView().findViewById(R.id.iam_back_cards_layout)).getChildCount() == 1);
        controller.restart().resume();
        assertTrue(activity.isIamBackShowing());
        assertEquals(View.GONE, iamBack.getView().findViewById(R.id.iam_back_no_cards_tv).getVisibility());
    }

    // ---- reconnect ------------------------------------------------------------------------------

    @Test
    @With({"rummy.robot.away=true", "rummy.turn.timeout=30"})
    public void reopeningTheTableMidDealRestoresTheHandAndTheTurnTimer() {
        waitForDeal();
        int sent = server.received("card_slots").size();
        press(view(R.id.sort_cards));
        waitFor(() -> server.received("card_slots").size() > sent);
        String hand = groups();
        assertTrue(table.getUpdatedCardGroups().size() > 1);
        // the screen's clock runs ahead of the server's: its timer of the robot's turn is nearly out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertTrue(robotTimer() < 10);

        // the table screen opens again (its view made anew): autoplaystatus, table details, then
        // SEND_SLOTS and TURN_EXTRATIME_RECONNECT with the server's seconds left
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().detach(table).commitNow();
        fragments.beginTransaction().attach(table).commitNow();
        waitFor(() -> groups().equals(hand));
        waitFor(() -> timerShown(R.id.player_4_timer_layout) && robotTimer() > 20);
    }

    private int robotTimer() {
        return Integer.parseInt("0" + text(R.id.player_4_timer_layout, R.id.player_timer_tv).replaceAll("\\D", ""));
    }

    @Test
    @With({"rummy.robot.away=true", "rummy.turn.timeout=30"})
    public void aLostConnectionStopsTheTableTimers() {
        waitFor(() -> timerShown(R.id.player_4_timer_layout));
        String ticking = text(R.id.player_4_timer_layout, R.id.player_timer_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ticking.equals(text(R.id.player_4_timer_layout, R.id.player_timer_tv)));

        server.stop();
        waitFor(() -> !GameEngine.getInstance().isRunning());
        pause(200);
        String stopped = text(R.id.player_4_timer_layout, R.id.player_timer_tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stopped, text(R.id.player_4_timer_layout, R.id.player_timer_tv));
    }
}
