/*
 * Plays whole deals on the table screen and checks what it shows against the server's Table and
 * the messages the server received. settings() picks the seed, table type and limits from the
 * running test's name, so one class covers the toss, the deal, picks, discards, grouping, shows,
 * the next game and the winner's prompt. Helpers read the hand from the fragment's updated card
 * groups, tap card views by their tags, and reach the turn flag and the quick action popup through
 * reflection. Image checks compare drawable resource ids, and most tests start from waitForMyTurn,
 * where server and screen agree the move is the player's.
 */
package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.fragments.TablesFragment;
import in.glg.rummy.models.PlayingCard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.game.GameServer;
import stubs.game.Rules;
import stubs.game.Table;

/**
 * A whole deal against the stand-in game server and its robot, through the table screen. Seed 800
 * gives the player the toss and, with the top closed card, a hand that declares; with seed 80 the
 * robot's first discard is a printed joker.
 */
@RunWith(RobolectricTestRunner.class)
public class DealTest extends TableHarness {
    /**
     * Every test autostarts with the same timings, and the name picks the rest. For example,
     * aJokerOnTheOpenPileCannotBePicked contains "Joker" and gets seed 80, while every other test
     * gets 800.
     */
    @Override
    protected void settings() {
        System.setProperty("rummy.game.autostart", "true");
        System.setProperty("rummy.game.delay", "1");
        System.setProperty("rummy.game.step", "200");
        System.setProperty("rummy.game.result", "600");
        System.setProperty("rummy.game.seed", testName.getMethodName().contains("Joker") ? "80" : "800");
        // All three winner tests start with "winner", so each plays BEST_OF_2, the two deals that
        // playToTheWinner loses before the join prompt appears.
        if (testName.getMethodName().startsWith("winner")) {
            System.setProperty("rummy.table.type", "BEST_OF_2");
        }
        // winnerWithLowBalanceStays relies on this in-play amount of 150 to have its join refused
        // with the balance message.
        if (testName.getMethodName().contains("LowBalance")) {
            System.setProperty("rummy.player.inplay", "150");
        }
        // winnerWithTableFullStays relies on this setting to get the table-full answer when it
        // joins another game.
        if (testName.getMethodName().contains("TableFull")) {
            System.setProperty("rummy.server.tables", "1");
        }
    }

    // ---- tests ---------------------------------------------------------------------------------

    @Test
    public void scheduleTossSeatingAndStart() {
        // The list is taken before the waits, so the toss and seating messages, which the line
        // shows before the countdown, can still be checked afterwards.
        List<String> said = texts(R.id.game_start_time_tv);
        waitFor(() -> schedule().matches(".*starts in \\d+ seconds.*"));
        // Any text beyond the leading "#" means the game id has arrived; below it is expected as
        // "#" plus the table id plus "-1" for the table's first deal.
        waitFor(() -> text(R.id.game_id_tb).length() > 1);
        // A nonzero id means the toss card image was set from a card resource.
        assertTrue(shown(view(R.id.user_toss_card)) != 0);
        assertTrue(said.toString(), said.contains("You won the toss"));
        assertTrue(said.toString(), said.contains("Re-arranging seats"));
        assertEquals("#" + activity.getActiveTableId() + "-1", text(R.id.game_id_tb));
        assertEquals("10", text(R.id.prize_tv));
    }

    @Test
    public void theDealGivesThirteenCardsAndTheStack() {
        // Both conditions mark the end of dealing: thirteen cards in the hand and the closed pile
        // on screen.
        waitFor(() -> handCount() == 13 && view(R.id.faceDownCards).getVisibility() == View.VISIBLE);
        Table t = serverTable();
        assertEquals(View.VISIBLE, view(R.id.jokerImageView).getVisibility());
        // drawable() and shown() both yield resource ids, so equal values mean the screen draws
        // exactly the server's card.
        assertEquals(drawable(t.faceUp.get(0)), shown(view(R.id.open_deck_card_iv)));
        assertEquals(drawable(t.joker), shown(view(R.id.jokerImageView)));
    }

    @Test
    @With({"rummy.game.step=1000"}) // the robot's turn lasts long enough to be seen on screen
    public void turnsShowTheTimerAndTheRobotsPlay() {
        waitForMyTurn();
        assertTrue(text(R.id.timer_root_ayout, R.id.player_timer_tv).length() > 0);
        pick(R.id.faceDownCards);
        discardLast();
        // The robot's seat is drawn in the player_4 box, so its timer showing means the turn has
        // passed to the robot.
        waitFor(() -> view(R.id.player_4_timer_layout).getVisibility() == View.VISIBLE);
        waitForMyTurn(); // on the screen too: the robot's discard has reached it
        List<PlayingCard> open = serverTable().faceUp;
        assertEquals(drawable(open.get(open.size() - 1)), shown(view(R.id.open_deck_card_iv)));
        // Only the player's own moves reach the server as messages here: one pick plus one discard
        // gives 2.
        assertEquals(2, server.received("CARD_DISCARD").size() + server.received("CARD_PICK").size());
    }

    @Test
    @With({"rummy.table.type=PR_NOJOKER"}) // the open pile's joker checks meet a table without joker
    public void picksFromTheClosedDeckAndTheOpenPile() {
        waitForMyTurn();
        // This is read before the tap, so the check below proves that the closed pile's top card
        // is the one that moved to the hand.
        PlayingCard closed = top(serverTable().faceDown);
        pick(R.id.faceDownCards);
        // A server hand of 14 shows the pick has been handled, so the screen's count is compared
        // only after it.
        waitFor(() -> me().hand.size() == 14);
        assertTrue(me().hand.contains(closed));
        assertEquals(14, handCount());
        discardLast();
        waitForMyTurn();
        // After the robot's turn, the open pile's top card is the robot's discard; picking it must
        // send stack "face_up".
        PlayingCard open = top(serverTable().faceUp);
        pick(R.id.open_deck_card_iv);
        waitFor(() -> me().hand.size() == 14);
        assertTrue(me().hand.contains(open));
        assertEquals("face_up", last("CARD_PICK").get("stack", ""));
    }

    @Test
    @With({"rummy.robot.away=true"}) // the player's discard stays the last move on the table
    public void aPickOutOfTurnWaits() {
        waitForMyTurn();
        pick(R.id.faceDownCards);
        discardLast();
        waitFor(() -> view(R.id.player_4_timer_layout).getVisibility() == View.VISIBLE); // the robot's turn on screen
        // While the robot holds the turn, a tap on the closed pile only shows the wait message,
        // and the server still counts just the earlier pick.
        pick(R.id.faceDownCards);
        assertEquals(activity.getString(R.string.info_wait_for_turn), schedule());
        assertEquals(1, server.received("CARD_PICK").size());
    }

    @Test
    public void aSecondPickIsRefused() {
        waitForMyTurn();
        pick(R.id.faceDownCards);
        // The second tap comes before any discard, so the screen refuses it and the hand stays at
        // 14 cards.
        pick(R.id.faceDownCards);
        assertEquals(activity.getString(R.string.card_pick_msg), schedule());
        assertEquals(14, handCount());
        waitFor(() -> me().hand.size() == 14); // the first pick has reached the server
        assertEquals(1, server.received("CARD_PICK").size());
    }

    @Test
    public void aJokerOnTheOpenPileCannotBePicked() {
        waitForMyTurn();
        // With seed 80 the robot's first discard is a printed joker, which the assertion below
        // confirms before the pick is tried.
        pick(R.id.faceDownCards);
        discardLast();
        waitForMyTurn();
        PlayingCard open = top(serverTable().faceUp);
        assertTrue(Rules.isJoker(open, serverTable().joker));
        pick(R.id.open_deck_card_iv);
        assertEquals(activity.getString(R.string.joker_card_pick_info_msg), schedule());
        // The refused pick leaves the hand at its 13 cards.
        assertEquals(13, handCount());
    }

    @Test
    @With({"rummy.robot.away=true"}) // the player's discard stays the last move on the table
    public void aDiscardLandsOnTheOpenPileAndTheTurnPasses() {
        waitForMyTurn();
        pick(R.id.faceDownCards);
        // The last card on screen is the one just picked, so that is the card discarded.
        PlayingCard card = lastCard();
        discardLast();
        // This is checked at once: quickAction idles the main looper, so the open pile's image is
        // already the discarded card.
        assertEquals(drawable(card), shown(view(R.id.open_deck_card_iv)));
        waitFor(() -> serverTable().turn != me());
        // The discard message carries suit and face in separate fields; joined, they must match
        // the card, so suit "s" and face "12" give "s12".
        assertEquals(card.getSuit() + card.getFace(), last("CARD_DISCARD").get("suit", "") + last("CARD_DISCARD").get("face", ""));
        // The 14 cards after the pick, minus the discard.
        assertEquals(13, me().hand.size());
    }

    @Test
    public void groupAndSortSendTheSlots() {
        waitForMyTurn();
        List<PlayingCard> all = cards();
        select(all.get(5));
        select(all.get(9));
        // The card_slots count before grouping lets the wait below notice the new message the
        // group sends.
        int slots = server.received("card_slots").size();
        quickAction("GROUP");
        // The new group comes first among the fragment's groups, and the first selected card leads
        // it.
        assertEquals(2, table.getUpdatedCardGroups().get(0).size());
        assertEquals(all.get(5).getSuit() + all.get(5).getFace(), key(table.getUpdatedCardGroups().get(0).get(0)));
        waitFor(() -> server.received("card_slots").size() > slots);
        int grouped = server.received("card_slots").size();
        press(view(R.id.sort_cards));
        waitFor(() -> server.received("card_slots").size() > grouped);
        List<PlayingCard> sorted = cards();
        // Each neighbouring pair must be in order. Within one suit the faces ascend; across suits,
        // the earlier suit has the lower position in "dcshj". So an "s" card may come before an
        // "h" card (2 < 3), but not after it.
        for (int i = 1; i < sorted.size(); i++) {
            String a = sorted.get(i - 1).getSuit();
            String b = sorted.get(i).getSuit();
            assertTrue(a.equals(b) ? face(sorted.get(i - 1)) <= face(sorted.get(i)) : "dcshj".indexOf(a) < "dcshj".indexOf(b));
        }
    }

    @Test
    public void aValidShowEndsTheDealWithTheResults() {
        waitForMyTurn();
        pick(R.id.faceDownCards);
        // After the pick the hand has 14 cards, and Rules.arrange splits them into declaring
        // groups using the table's joker.
        List<List<PlayingCard>> plan = Rules.arrange(cards(), serverTable().joker);
        // Every group but the first is grouped on screen; the first group's first card is then
        // selected as the card shown with Show.
        for (List<PlayingCard> group : plan.subList(1, plan.size())) {
            for (PlayingCard c : group) {
                select(find(c));
            }
            quickAction("GROUP");
        }
        select(find(plan.get(0).get(0)));
        press(view(R.id.show_iv));
        // Show asks for confirmation in a dialog, and its yes sends the show.
        click(ShadowDialog.getLatestDialog(), R.id.yes_btn);
        // The meld screen's score reads "Points: 0" only once the server's check_meld answer has
        // come.
        waitFor(() -> text(R.id.meld_cards_view, R.id.meld_score_tv).startsWith("Points: 0"));
        assertEquals("check_meld", server.received("check_meld").get(0).key());
        press(view(R.id.meld_cards_view).findViewById(R.id.meld_yes_btn));
        waitFor(() -> view(R.id.game_results_view).getVisibility() == View.VISIBLE
                && ((ViewGroup) view(R.id.results_list_layout)).getChildCount() == 3);
        // The meld message is XML, and its meld_box elements are counted in the parsed document.
        assertEquals(4, server.received("meld").get(0).dom.getElementsByTagName("meld_box").getLength());
        waitFor(() -> text(R.id.player_4_box, R.id.player_points_tv).length() > 0);
        assertEquals("0", text(R.id.user_details_layout, R.id.player_points_tv));
        // The robot sits in seat 1 on the server and in the player_4 box on screen, so its points
        // there are its server total.
        assertEquals(String.valueOf(serverTable().seats.get(1).total), text(R.id.player_4_box, R.id.player_points_tv));
    }

    @Test
    public void resultsThenTheNextGame() {
        waitForMyTurn();
        showBadly();
        waitFor(() -> view(R.id.game_results_view).getVisibility() == View.VISIBLE);
        // A wrong show costs the player 80 points on the results screen.
        assertEquals("80", text(R.id.user_details_layout, R.id.player_points_tv));
        assertEquals(2, serverTable().faceUp.size());
        // the next deal is dealt out card by card as the first was: 13 closed cards fly to the hand
        int[] dealt = {0};
        ((ViewGroup) view(R.id.rummy_view)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Only untagged, visible views count: the hand's card views carry suit, face and
                // index tags (see select), while the dealt cards flying in do not.
                dealt[0] += child.getTag() == null && child.getVisibility() == View.VISIBLE ? 1 : 0;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        waitFor(() -> schedule().matches(".*starts in \\d+ seconds.*"));
        // The second deal of the same table gets the suffix "-2".
        waitFor(() -> text(R.id.game_id_tb).endsWith("-2"));
        waitFor(() -> handCount() == 13);
        assertEquals(13, dealt[0]);
    }

    @Test
    public void winnerAndJoinAnotherGame() {
        String first = playToTheWinner();
        assertEquals(View.VISIBLE, view(R.id.winner_view).getVisibility());
        assertTrue(text(R.id.search_table_view, R.id.dialog_msg_tv).contains("another game"));
        press(view(R.id.search_table_view).findViewById(R.id.yes_btn));
        // Joining another game moves the activity to a new table id.
        waitFor(() -> !activity.getActiveTableId().equals(first));
        assertEquals("search_join_table", last("search_join_table").key());
        // The harness helpers read the table field, so it must point at the new table's fragment
        // before the new table is checked.
        table = (TablesFragment) activity.getFragmentByTag(activity.getActiveTableId());
        waitFor(() -> text(R.id.table_id_tv).equals("#" + activity.getActiveTableId()));
        // At the new table the player's nick appears in its own seat box.
        assertEquals(me().nick, seatName(R.id.user_details_layout));
    }

    @Test
    public void winnerWithLowBalanceStays() {
        String first = playToTheWinner();
        assertEquals("You don't have enough balance to join this table", joinAnotherGameAnswer());
        // A refused join keeps the activity on the first table.
        assertEquals(first, activity.getActiveTableId());
    }

    @Test
    public void winnerWithTableFullStays() {
        String first = playToTheWinner();
        assertEquals("This table is full", joinAnotherGameAnswer());
        assertEquals(first, activity.getActiveTableId());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Two deals of BEST_OF_2, each lost by a wrong show; returns the table id. */
    private String playToTheWinner() {
        String id = activity.getActiveTableId();
        // BEST_OF_2 needs two deals, each lost by a wrong show. Each waits first for its game id,
        // the table id, a dash and the deal number.
        for (int deal = 1; deal <= 2; deal++) {
            String game = id + "-" + deal;
            waitFor(() -> text(R.id.game_id_tb).equals("#" + game));
            waitForMyTurn();
            showBadly();
            waitFor(() -> view(R.id.game_results_view).getVisibility() == View.VISIBLE);
        }
        // After the second result, the table offers another game in the search table view.
        waitFor(() -> view(R.id.search_table_view).getVisibility() == View.VISIBLE);
        return id;
    }

    /** Yes to another game; the text of the dialog that then answers (not the earlier show dialog). */
    private String joinAnotherGameAnswer() {
        // The dialog already on screen is kept so the wait below can tell the answering dialog
        // apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        press(view(R.id.search_table_view).findViewById(R.id.yes_btn));
        // The answer counts only once the server has received exactly one search_join_table and a
        // new dialog with a message view is showing.
        waitFor(() -> server.received("search_join_table").size() == 1 && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_tv) != null);
        return dialogText();
    }

    /** Picks, shows the picked card with the hand as dealt (no declaration) and melds. */
    private void showBadly() {
        pick(R.id.faceDownCards);
        // The just-picked card is selected as the card to show; the hand is not grouped, so the
        // declaration fails.
        select(lastCard());
        waitFor(() -> view(R.id.show_iv).isShown() && view(R.id.show_iv).isEnabled()); // as a user waits for Show
        press(view(R.id.show_iv));
        click(ShadowDialog.getLatestDialog(), R.id.yes_btn);
        // the meld screen of this deal with the check_meld answer (the hidden one keeps the last deal's)
        waitFor(() -> view(R.id.meld_cards_view).isShown() && text(R.id.meld_cards_view, R.id.meld_score_tv).startsWith("Points:"));
        press(view(R.id.meld_cards_view).findViewById(R.id.meld_yes_btn));
        // The deal has ended once the server holds a meld and has charged the player
        // Rules.MAX_POINTS.
        waitFor(() -> server.received("meld").size() > 0 && me().penalty == Rules.MAX_POINTS);
    }

    private String schedule() {
        return text(R.id.game_start_time_tv);
    }

    /**
     * Until the server gives the player the turn and the screen has caught up: its turn timer has
     * marked it and its open card is the server's (the last discard has reached it).
     */
    private void waitForMyTurn() {
        // The turn must be the player's both on the server and on screen, with 13 cards in hand.
        // The open card image must also equal the server's top open card, which shows the robot's
        // last discard has been drawn.
        waitFor(() -> serverTable() != null && serverTable().turn == me() && handCount() == 13 && myTurnOnScreen()
                && shown(view(R.id.open_deck_card_iv)) == drawable(top(serverTable().faceUp)));
    }

    private boolean myTurnOnScreen() {
        try {
            // The fragment's private isYourTurn flag tells when the screen has taken the turn; a
            // reflection failure fails the test as an AssertionError.
            Field yourTurn = TablesFragment.class.getDeclaredField("isYourTurn");
            yourTurn.setAccessible(true);
            return yourTurn.getBoolean(table);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<PlayingCard> cards() {
        List<PlayingCard> all = new ArrayList<>();
        // Groups are joined in screen order, so lastCard is the last card of the last group.
        for (List<PlayingCard> group : table.getUpdatedCardGroups()) {
            all.addAll(group);
        }
        return all;
    }

    private int handCount() {
        return cards().size();
    }

    private PlayingCard lastCard() {
        List<PlayingCard> all = cards();
        return all.get(all.size() - 1);
    }

    /** The card on screen with the suit and face of c. */
    private PlayingCard find(PlayingCard c) {
        for (PlayingCard card : cards()) {
            // Matching by suit and face alone turns a card from Rules.arrange into the screen's
            // own object, which carries the index that select needs.
            if (key(card).equals(key(c))) {
                return card;
            }
        }
        throw new AssertionError("no " + key(c));
    }

    private void select(PlayingCard card) {
        // Card views are tagged with suit and face, a dash and the card's index; a view that
        // cannot be found fails with the card's key.
        View cardView = view(R.id.rummy_view).findViewWithTag(key(card) + "-" + card.getIndex());
        assertNotNull(key(card), cardView);
        press(cardView);
    }

    /** Taps a pile and lets the pick's animation end. */
    private void pick(int pileId) {
        press(view(pileId));
        // 800 ms of main-looper time lets the pick's animation finish before the next step reads
        // the hand.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
    }

    private void discardLast() {
        select(lastCard());
        quickAction("DISCARD");
    }

    /** Taps the quick action menu's item with this title. */
    private void quickAction(String title) {
        try {
            // The popup is private to both the fragment and QuickAction, so its PopupWindow is
            // reached by reflection and its items are searched by button text.
            Field menu = TablesFragment.class.getDeclaredField("mQuickAction");
            menu.setAccessible(true);
            Field window = QuickAction.class.getDeclaredField("mWindow");
            window.setAccessible(true);
            ViewGroup items = ((PopupWindow) window.get(menu.get(table))).getContentView().findViewById(R.id.quick_action_items);
            for (int i = 0; i < items.getChildCount(); i++) {
                if (((Button) items.getChildAt(i)).getText().toString().equals(title)) {
                    press(items.getChildAt(i));
                    // Runs what the tap posted, so the action has taken effect by the time this
                    // returns.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Reached only when no item has this title.
        throw new AssertionError("no quick action " + title);
    }

    private GameServer.Msg last(String key) {
        List<GameServer.Msg> all = server.received(key);
        // Fails, naming the key, when the server has received no such message.
        assertTrue(key, all.size() > 0);
        return all.get(all.size() - 1);
    }

    private int drawable(PlayingCard card) {
        // Drawables are named by suit then face, so suit "s" with face "12" resolves to "s12";
        // getIdentifier returns 0 for an unknown name.
        return activity.getResources().getIdentifier(key(card), "drawable", activity.getPackageName());
    }

    private static int shown(View image) {
        // Robolectric records the resource each drawable was created from, and this reads that id
        // from the image view's drawable.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static String dialogText() {
        return String.valueOf(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg_tv)).getText());
    }

    private static PlayingCard top(List<PlayingCard> pile) {
        // The top of a pile is its last element.
        return pile.get(pile.size() - 1);
    }

    private static String key(PlayingCard c) {
        return c.getSuit() + c.getFace();
    }

    private static int face(PlayingCard c) {
        // parseInt throws for any face that is not a number.
        return Integer.parseInt(c.getFace());
    }
}
