/*
 * Drives the table screen at a tournament table of the stub game server and checks the tournament
 * bar, ranks, rebuys, elimination, results, leaving and moves between tables. settings adds
 * tournament properties on top of the harness defaults before each server starts; tests whose
 * names start with "rebuy" get a smaller, low-chip tournament. Each test changes the tournament
 * through the Tourney handle on the server, by ending levels, eliminating or finishing, then waits
 * for the screen to react. Dialogs are found through ShadowDialog.
 */
package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.glg.rummy.adapter.TourneyResultsAdapter;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.fragments.TablesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.game.Tourney;

/** The table screen at a tournament table of the stand-in's small tournament. */
@RunWith(RobolectricTestRunner.class)
public class TourneyTest extends TableHarness {
    @Override
    protected void settings() {
        // Called first, so the harness's autostart setting stays and the lines below can override
        // it.
        super.settings();
        System.setProperty("rummy.table.type", "tournament");
        // The level timer test below expects its first reading to be at most this many seconds.
        System.setProperty("rummy.tourney.level", "600");
        System.setProperty("rummy.tourney.chips", "1500");
        // The TestName rule has already run, so the current method name is known here. The chip
        // count of 300 overrides the 1500 set above, so the order matters.
        if (testName.getMethodName().startsWith("rebuy")) {
            System.setProperty("rummy.tourney.players", "2");
            System.setProperty("rummy.tourney.chips", "300");
            System.setProperty("rummy.tourney.rebuytime", "1");
        }
    }

    private Tourney tourney() {
        return Tourney.of(server);
    }

    private String myId() {
        // The player is taken to be the first entrant.
        return tourney().entrants.get(0).userId;
    }

    /** The showing dialog whose message contains text, or null. */
    private static Dialog dialog(String text) {
        // Searches every dialog shown so far, not only the latest. It returns the first one still
        // showing whose message view contains text; dialogs without that view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.dialog_msg_tv);
            if (d.isShowing() && msg != null && String.valueOf(msg.getText()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static int seconds(String mmss) {
        // Turns "mm:ss" into seconds, for example "09:45" gives 9 * 60 + 45 = 585.
        String[] parts = mmss.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void tournamentBarShowsTheTournamentAndCountsDownTheLevel() {
        // "Level 1" marks the tournament details as having reached the bar.
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        assertEquals(View.VISIBLE, view(R.id.tourneyBar).getVisibility());
        assertEquals(View.GONE, view(R.id.normal_game_bar).getVisibility());
        assertEquals("7001", text(R.id.tid_tourney_tv));
        assertEquals("100", text(R.id.entry_tourney_tv));
        assertEquals("360", text(R.id.tourney_prize_tv));
        assertEquals("100/400", text(R.id.game_level_tv));
        assertEquals("1500", text(R.id.balance_tourney_tv));
        assertEquals("1500", text(R.id.user_details_layout, R.id.player_points_tv)); // the seat holds the tournament chips

        waitFor(() -> text(R.id.levelTimerValue).contains(":"));
        // The first reading must lie in (500, 600] and then fall, which shows the timer counts
        // down.
        int first = seconds(text(R.id.levelTimerValue));
        assertTrue(first > 500 && first <= 600);
        waitFor(() -> seconds(text(R.id.levelTimerValue)) < first);

        press(view(R.id.expandTourneyInfo));
        assertEquals(View.VISIBLE, view(R.id.collapseTourneyInfo).getVisibility());
        assertEquals(View.GONE, view(R.id.expandTourneyInfo).getVisibility());
        press(view(R.id.collapseTourneyInfo));
        assertEquals(View.VISIBLE, view(R.id.expandTourneyInfo).getVisibility());

        // Request counts before the level ends. Afterwards exactly two more timer requests are
        // awaited, while the details count must stay unchanged.
        int asked = server.received("get_level_timer").size();
        int details = server.received("get_tournament_details").size();
        tourney().endLevel();
        waitFor(() -> text(R.id.level_number_tv).equals("Level 2"));
        assertEquals("400/900", text(R.id.game_level_tv));
        waitFor(() -> server.received("get_level_timer").size() == asked + 2);
        assertEquals(details, server.received("get_tournament_details").size());
    }

    @Test
    public void ranksShowInTheSeatsAndTheBar() {
        waitFor(() -> text(R.id.rank_tourney_tv).length() > 0);
        assertEquals("1", text(R.id.rank_tourney_tv));
        // The opponent's seat has to be filled before its rank can be read.
        waitFor(() -> seatName(R.id.player_4_box).equals("Robo1"));
        TextView mine = view(R.id.user_details_layout).findViewById(R.id.player_rank_tv);
        TextView robo = view(R.id.player_4_box).findViewById(R.id.player_rank_tv);
        assertEquals("Rank 1", String.valueOf(mine.getText()));
        assertEquals("Rank 2", String.valueOf(robo.getText()));
        assertEquals(View.VISIBLE, robo.getVisibility());
    }

    @Test
    public void rebuyOfferIsTakenWithYesAndItsTimerEndsThePlayersTournament() {
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        tourney().endLevel(); // 300 chips, level 2 needs 400
        waitFor(() -> dialog("you have to rebuy. 100 cash chips") != null);
        // The offer is looked up again by a shorter part of its message and taken with its yes
        // button.
        press(dialog("you have to rebuy").findViewById(R.id.yes_btn));
        waitFor(() -> server.received("tournament_rebuyin").size() > 0);
        waitFor(() -> tourney().entrant(myId()).chips == 600); // the rebuy buys the starting chips
        assertEquals(1, tourney().entrant(myId()).rebuys);

        tourney().endLevel(); // level 3 needs 900: no answer this time
        // With no button pressed, the offer must appear, close on its own and be followed by
        // disqualification.
        waitFor(() -> dialog("you have to rebuy") != null);
        waitFor(() -> dialog("you have to rebuy") == null);
        waitFor(() -> dialog("You have been disqualified from this tournament") != null);
        assertTrue(tourney().entrant(myId()).out);
        press(view(R.id.exit_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eliminatedPlayerIsClearedThenSeesTheResultsAndTheEnd() {
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        // Eliminated on the server side only; the screen must learn of it from the server.
        tourney().eliminate(myId());
        waitFor(() -> text(R.id.game_start_time_tv).equals("You have been eliminated from the game"));
        assertEquals(View.INVISIBLE, view(R.id.rummy_view).getVisibility());

        tourney().finish();
        waitFor(() -> dialog("This tournament has ended !") != null);
        ListView results = null;
        // If several shown dialogs hold a results list, the last one found is used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tournament_results) != null) {
                results = d.findViewById(R.id.tournament_results);
            }
        }
        TourneyResultsAdapter rows = (TourneyResultsAdapter) results.getAdapter();
        // Four entrants, with the eliminated player last at rank 4 with 0 points.
        assertEquals(4, rows.getCount());
        assertEquals("Robo1", rows.getItem(0).getNick_name());
        assertEquals("player1", rows.getItem(3).getNick_name());
        assertEquals("4", rows.getItem(3).getRank());
        assertEquals("0", rows.getItem(3).getPoints());
    }

    @Test
    public void exitButtonLeavesTheTournament() {
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        press(view(R.id.exit_btn));
        // The confirmation is found by the app's own leave message.
        Dialog leave = dialog(activity.getString(R.string.leave_table_msg));
        press(leave.findViewById(R.id.yes_btn));
        waitFor(() -> activity.isFinishing());
        assertTrue(server.received("leave_tournament").size() > 0);
        assertTrue(tourney().entrant(myId()).out);
    }

    @Test
    public void exitWithTheConnectionLostSaysSoAndStays() {
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        // The server goes down, and the wait lasts until the engine has noticed, so the exit
        // request is made with no connection.
        server.stop();
        waitFor(() -> !GameEngine.getInstance().isRunning());
        press(view(R.id.exit_btn));
        Dialog leave = dialog(activity.getString(R.string.leave_table_msg));
        press(leave.findViewById(R.id.yes_btn));
        // Runs the work the yes press posted, so the loading dialog and toast are in place before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // the loading pop-up shown for the request is taken down again
        assertTrue(ShadowDialog.getLatestDialog() != leave);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.error_restart), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void requestJoinTableMovesThePlayerToTheNewTable() {
        waitFor(() -> seatName(R.id.player_4_box).equals("Robo1"));
        String before = activity.getActiveTableId();
        tourney().eliminate("Robo1"); // alone at the table: moved to a new one with Robo2
        waitFor(() -> !activity.getActiveTableId().equals(before));
        // The field is switched to the new table's fragment, since view and text read from table.
        table = (TablesFragment) activity.getFragmentByTag(activity.getActiveTableId());
        // The new fragment's view may not exist yet, so its absence is awaited too.
        waitFor(() -> table.getView() != null && seatName(R.id.player_4_box).equals("Robo2"));
        assertEquals(tourney().entrant(myId()).table.id, activity.getActiveTableId());
        assertEquals("7001", text(R.id.tid_tourney_tv));
        waitFor(() -> text(R.id.level_number_tv).equals("Level 1"));
        // The fragment of the table that was left must be gone.
        assertEquals(null, activity.getFragmentByTag(before));
    }
}
