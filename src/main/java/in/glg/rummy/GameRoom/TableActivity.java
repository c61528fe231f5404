package in.glg.rummy.GameRoom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.activities.BaseActivity;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.JoinTableRequest;
import in.glg.rummy.api.requests.LoginRequest;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.fragments.IamBackFragment;
import in.glg.rummy.fragments.TablesFragment;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.ErrorCodes;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The game room. On start it connects the game engine to the server named by the settings
 * {@code rummy.engine.host}/{@code rummy.engine.port}, logs in as {@code rummy.player}, joins a
 * table and shows a {@link TablesFragment} for it (tag = table id). It hosts one table screen per
 * joined table with a switch button for each, the right-side settings drawer whose items show
 * what the table screens handed over (discards, score board, last hand, table details), and the
 * I-am-back screen, put up when the user goes away without leaving the game and shown on return.
 */
public class TableActivity extends BaseActivity {

    private static final String TAG = TableActivity.class.getSimpleName();
    private static final String IAM_BACK_TAG = IamBackFragment.class.getName();

    private DrawerLayout mDrawerLayout;
    private LinearLayout mGameTablesLayout;
    private TextView mStatusTv;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mActiveTableId = "";
    private boolean mIsBackPressed;
    private boolean mIsFromIamBack;

    /** Table id -> its switch button, in joining order. */
    private final Map<String, Button> mTableButtons = new LinkedHashMap<>();
    /** Table id -> its taken seat numbers, for the seat icons on the table button. */
    private final Map<String, Set<Integer>> mSeats = new HashMap<>();
    private final Map<String, Integer> mMaxPlayers = new HashMap<>();

    private final Map<String, TableDetails> mTableDetails = new HashMap<>();
    private final Map<String, String> mGameIds = new HashMap<>();
    private final Map<String, List<Event>> mDiscards = new HashMap<>();
    private final Map<String, Event> mLastHands = new HashMap<>();
    private final Map<String, List<Event>> mScoreBoards = new HashMap<>();
    /** Set by {@link #clearScoreBoard()} until the next board row arrives. */
    private boolean mScoreBoardCleared;

    private String mGameInfo = "";
    private Dialog mPanel;
    private boolean mPanelIsScoreBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mGameTablesLayout = findViewById(R.id.game_tables_layout);
        mStatusTv = findViewById(R.id.table_status_tv);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            connect();
        }
    }

    /**
     * The game room started again while it runs (as a lobby does to play one more table): joins
     * another table the way the start joins the first, up to the two tables the room switches
     * between.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (app().getUserData() != null && app().getJoinedTableIds().size() < 2) {
            joinTable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is back: leaving again without leaving the game is an absence once more.
        mIsBackPressed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen without leaving the game: the server may auto-play meanwhile, so the
        // I-am-back screen is put up now, collects what is played for the user and greets them on
        // return.
        if (!isFinishing() && !mIsBackPressed && !app().getJoinedTableIds().isEmpty()) {
            showIamBackScreen();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        dismissPanel();
        if (isFinishing()) {
            app().getJoinedTableIds().clear();
            app().getEventList().clear();
            GameEngine.getInstance().stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }
        TablesFragment table = activeTableFragment();
        if (table != null) {
            table.showLeaveTableDialog();
        } else {
            super.onBackPressed();
        }
    }

    // ---------------------------------------------------------------- start sequence

    /** Connects the game engine off the main thread, then logs in. */
    private void connect() {
        final String host = Utils.engineHost();
        final int port = Utils.enginePort();
        showStatus(getString(R.string.room_status_connecting, host, port));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameEngine engine = GameEngine.getInstance();
                    if (!engine.isRunning()) {
                        engine.start(host, port);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                login();
                            }
                        }
                    });
                } catch (IOException e) {
                    TLog.e(TAG, "connect " + host + ":" + port + ": " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showStatus(getString(R.string.room_status_no_server, host, port));
                        }
                    });
                }
            }
        }, "rummy-engine-connect").start();
    }

    private void login() {
        String nickName = Utils.playerName();
        showStatus(getString(R.string.room_status_logging_in, nickName));
        LoginRequest request = new LoginRequest();
        request.setCommand("login");
        request.setNickName(nickName);
        request.setUuid(Utils.generateUuid());
        sendRequest(request, new OnResponseListener(LoginResponse.class) {
            @Override
            public void onResponse(Object response) {
                if (response == null) {
                    showStatus(getString(R.string.room_status_login_failed));
                    return;
                }
                app().setUserData((LoginResponse) response);
                joinTable();
            }
        });
    }

    private void joinTable() {
        showStatus(getString(R.string.room_status_joining));
        LoginResponse user = app().getUserData();
        JoinTableRequest request = new JoinTableRequest();
        request.setCommand("join_table");
        request.setUserId(user.getUserId());
        request.setNickName(user.getNickName());
        request.setUuid(Utils.generateUuid());
        final String tableType = System.getProperty("rummy.table.type");
        if (tableType != null) {
            request.setTableType(tableType);
        }
        sendRequest(request, new OnResponseListener(JoinTableResponse.class) {
            @Override
            public void onResponse(Object response) {
                if (response == null) {
                    showStatus(getString(R.string.room_status_join_failed, "-"));
                    return;
                }
                JoinTableResponse join = (JoinTableResponse) response;
                int code;
                try {
                    code = Integer.parseInt(join.getCode());
                } catch (NumberFormatException e) {
                    code = -1;
                }
                if ((code == ErrorCodes.SUCCESS || code == ErrorCodes.PLAYER_ALREADY_INPLAY)
                        && join.getTableId() != null) {
                    app().setJoinedTableIds(join.getTableId());
                    // A tournament table: the server names the tournament in its reply.
                    addTable(join.getTableId(), join.getTournamentId() != null ? "tournament" : tableType,
                            join.getTournamentId());
                } else {
                    showStatus(getString(R.string.room_status_join_failed, join.getCode()));
                }
            }
        });
    }

    private void sendRequest(Object request, OnResponseListener listener) {
        try {
            GameEngine.sendRequestToEngine(getApplicationContext(), Utils.getObjXMl(request), listener);
        } catch (GameEngineNotRunning e) {
            TLog.e(TAG, "sendRequest: " + e.getLocalizedMessage());
            showStatus(getString(R.string.room_status_not_connected));
        }
    }

    private void showStatus(String text) {
        mStatusTv.setText(text);
        mStatusTv.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps events of a joined table whose table screen is not listening yet (for example those
     * that arrive between the join reply and the screen's start); the screen replays them after
     * it has the table details.
     */
    @Subscribe
    public void onMessageEvent(Event event) {
        // The tournament chips, read by a tournament table screen when it opens.
        if ("TOURNEY_BALANCE".equalsIgnoreCase(event.getEventName())) {
            Utils.tableDetailsList.add(event);
        }
        String tableId = event.getTableId();
        if (tableId == null || !app().getJoinedTableIds().contains(tableId)) {
            return;
        }
        Fragment table = getFragmentByTag(tableId);
        if (table == null || !EventBus.getDefault().isRegistered(table)) {
            app().getEventList().add(event);
        }
    }

    private void removeCachedEvents(String tableId) {
        Iterator<Event> iterator = app().getEventList().iterator();
        while (iterator.hasNext()) {
            if (tableId.equalsIgnoreCase(iterator.next().getTableId())) {
                iterator.remove();
            }
        }
    }

    // ---------------------------------------------------------------- tables and switching

    /** Adds the table screen for {@code tableId} with its switch button and makes it active. */
    private void addTable(String tableId, String gameType, String tourneyId) {
        Bundle args = new Bundle();
        args.putBoolean("iamBack", false);
        args.putBoolean("canShowAnimation", true);
        args.putString("gameType", gameType);
        args.putString("tourneyId", tourneyId);
        TablesFragment table = new TablesFragment();
        table.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideOtherTables(transaction, tableId);
        transaction.add(R.id.table_container, table, tableId);
        transaction.commit();

        if (!mTableButtons.containsKey(tableId)) {
            Button button = (Button) getLayoutInflater().inflate(R.layout.item_table_button, mGameTablesLayout, false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToTable(tableId);
                }
            });
            mTableButtons.put(tableId, button);
            mGameTablesLayout.addView(button);
        }
        mStatusTv.setVisibility(View.GONE);
        mActiveTableId = tableId;
        refreshTableButtons();
    }

    /** Removes the table screen of {@code tableId}, its button and everything kept for it. */
    private void removeTable(String tableId) {
        if (tableId == null) {
            return;
        }
        Fragment table = getFragmentByTag(tableId);
        if (table != null) {
            getSupportFragmentManager().beginTransaction().remove(table).commit();
        }
        Button button = mTableButtons.remove(tableId);
        if (button != null) {
            mGameTablesLayout.removeView(button);
        }
        mSeats.remove(tableId);
        mMaxPlayers.remove(tableId);
        mTableDetails.remove(tableId);
        mGameIds.remove(tableId);
        mDiscards.remove(tableId);
        mLastHands.remove(tableId);
        mScoreBoards.remove(tableId);
        removeCachedEvents(tableId);
    }

    private void switchToTable(String tableId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideOtherTables(transaction, tableId);
        Fragment table = getFragmentByTag(tableId);
        if (table != null) {
            transaction.show(table);
        }
        transaction.commit();
        mActiveTableId = tableId;
        refreshTableButtons();
    }

    private void hideOtherTables(FragmentTransaction transaction, String tableId) {
        for (String id : mTableButtons.keySet()) {
            Fragment other = getFragmentByTag(id);
            if (other != null && !id.equals(tableId)) {
                transaction.hide(other);
            }
        }
    }

    private TablesFragment activeTableFragment() {
        Fragment table = getFragmentByTag(mActiveTableId);
        return table instanceof TablesFragment ? (TablesFragment) table : null;
    }

    /**
     * After the user left {@code tableId}: forgets the table and shows another joined table, or
     * closes the game room when none is left.
     */
    public void updateTableFragment(String tableId) {
        app().refreshTableIds(tableId);
        removeTable(tableId);
        List<String> joined = app().getJoinedTableIds();
        if (joined.isEmpty()) {
            finish();
        } else if (tableId.equals(mActiveTableId) || !mTableButtons.containsKey(mActiveTableId)) {
            switchToTable(joined.get(0));
        }
    }

    /**
     * Replaces the table screen of {@code oldTableId} by one for {@code newTableId} (the user was
     * moved or joined another table); a tournament keeps its tournament id.
     */
    public void updateFragment(String oldTableId, String newTableId, String gameType) {
        if (newTableId == null) {
            // A reply without a table: nowhere to go, the table on screen stays.
            return;
        }
        String tourneyId = null;
        Fragment old = oldTableId == null ? null : getFragmentByTag(oldTableId);
        if (old != null && old.getArguments() != null) {
            tourneyId = old.getArguments().getString("tourneyId");
        }
        if (oldTableId != null && !oldTableId.equals(newTableId)) {
            app().refreshTableIds(oldTableId);
        }
        removeTable(oldTableId);
        app().setJoinedTableIds(newTableId);
        addTable(newTableId, gameType, tourneyId);
    }

    /** Shows the table switch buttons, if {@code tableId} is the table on screen. */
    public void showGameTablesLayout(String tableId) {
        if (isActive(tableId) && !isIamBackShowing()) {
            mGameTablesLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the table switch buttons, if {@code tableId} is the table on screen. */
    public void hideGameTablesLayout(String tableId) {
        if (isActive(tableId)) {
            mGameTablesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows {@code player} on the seat icons of the table's button; {@code isInMiddle} is true
     * for a player who left in the middle of the game, whose seat becomes empty.
     */
    public void setGameTableBtnUI(String tableId, GamePlayer player, int maxPlayer, boolean isInMiddle) {
        mMaxPlayers.put(tableId, maxPlayer);
        Set<Integer> seats = seatsOf(tableId);
        try {
            int seat = Integer.parseInt(player.getSeat());
            if (isInMiddle) {
                seats.remove(seat);
            } else {
                seats.add(seat);
            }
        } catch (NumberFormatException e) {
            TLog.e(TAG, "setGameTableBtnUI: seat " + player.getSeat());
        }
        refreshTableButtons();
    }

    /** Empties the seat icons of the table's button. */
    public void resetPlayerIconsOnTableBtn(String tableId) {
        seatsOf(tableId).clear();
        refreshTableButtons();
    }

    /** Flashes the button of table {@code tableId} (something needs the user there), unless it is on screen. */
    public void flashButton(String tableId) {
        Button button = mTableButtons.get(tableId);
        if (button == null || isActive(tableId)) {
            return;
        }
        AlphaAnimation flash = new AlphaAnimation(1f, 0.2f);
        flash.setDuration(300);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount(5);
        button.startAnimation(flash);
    }

    private Set<Integer> seatsOf(String tableId) {
        Set<Integer> seats = mSeats.get(tableId);
        if (seats == null) {
            seats = new HashSet<>();
            mSeats.put(tableId, seats);
        }
        return seats;
    }

    /** Button text: the table id and one icon per seat of the table, filled ones for the seated players. */
    private void refreshTableButtons() {
        for (Map.Entry<String, Button> entry : mTableButtons.entrySet()) {
            String tableId = entry.getKey();
            Set<Integer> seats = seatsOf(tableId);
            Integer maxPlayer = mMaxPlayers.get(tableId);
            int max = Math.max(maxPlayer == null ? 0 : maxPlayer, seats.size());
            StringBuilder icons = new StringBuilder();
            for (int i = 0; i < max; i++) {
                icons.append(i < seats.size() ? '\u25CF' : '\u25CB');
            }
            Button button = entry.getValue();
            button.setText(getString(R.string.room_table_button, tableId, icons));
            button.setTypeface(null, isActive(tableId) ? Typeface.BOLD : Typeface.NORMAL);
            button.setSelected(isActive(tableId));
        }
    }

    private boolean isActive(String tableId) {
        return tableId != null && tableId.equalsIgnoreCase(mActiveTableId);
    }

    /** The id of the table on screen ("" before the first table). */
    public String getActiveTableId() {
        return mActiveTableId;
    }

    public Fragment getFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Set when the user leaves on purpose (back to the lobby, leaving the last table). */
    public void setIsBackPressed(boolean isBackPressed) {
        mIsBackPressed = isBackPressed;
    }

    // ---------------------------------------------------------------- I am back

    /** True while the I-am-back screen is up. */
    public boolean isIamBackShowing() {
        Fragment iamBack = getFragmentByTag(IAM_BACK_TAG);
        return iamBack != null && iamBack.isAdded() && !iamBack.isRemoving();
    }

    /** True while the tables run behind the I-am-back screen (their animations are skipped). */
    public boolean isFromIamBack() {
        return mIsFromIamBack;
    }

    private void showIamBackScreen() {
        if (isIamBackShowing()) {
            return;
        }
        mIsFromIamBack = true;
        mGameTablesLayout.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.iam_back_container, new IamBackFragment(), IAM_BACK_TAG)
                .commitNowAllowingStateLoss();
    }

    /** The I-am-back button: back to the tables. */
    public void hideIamBackScreen() {
        Fragment iamBack = getFragmentByTag(IAM_BACK_TAG);
        if (iamBack != null) {
            getSupportFragmentManager().beginTransaction().remove(iamBack).commitNowAllowingStateLoss();
        }
        mIsFromIamBack = false;
        showGameTablesLayout(mActiveTableId);
    }

    // ---------------------------------------------------------------- what the tables hand over

    public void setTableDetailsList(TableDetails details) {
        final String tableId = details.getTableId();
        if (tableId == null) {
            return;
        }
        mTableDetails.put(tableId, details);
        // The table screen replays the cached events right after handing over its details, in
        // this same main-thread turn; once that is done they are dropped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                removeCachedEvents(tableId);
            }
        });
    }

    public void updateGameId(String tableId, String gameId) {
        String previous = mGameIds.put(tableId, gameId);
        if (previous != null && !previous.equals(gameId)) {
            // A new game: the discards shown are those of the game being played.
            mDiscards.remove(tableId);
        }
    }

    /**
     * Records a discard (the event's table id, nick name, suit and face). The table screen hands
     * over the user's own discard twice, once without a table id; that copy is not recorded.
     */
    public void addDiscardToPlayer(Event event) {
        if (event.getTableId() != null) {
            listOf(mDiscards, event.getTableId()).add(event);
        }
    }

    public void clearDiscards(String tableId) {
        mDiscards.remove(tableId);
    }

    public void updateLastHandEvent(String tableId, Event event) {
        mLastHands.put(tableId, event);
    }

    /** A game result of the table: a score board row and the new last hand. */
    public void updateScoreBoard(String tableId, Event event) {
        listOf(mScoreBoards, tableId).add(event);
        mLastHands.put(tableId, event);
    }

    /** A past game of the event's table for the score board. */
    public void setGameResultEvents(Event event) {
        if (event.getTableId() != null) {
            if (mScoreBoardCleared) {
                mScoreBoardCleared = false;
                mScoreBoards.remove(event.getTableId());
            }
            listOf(mScoreBoards, event.getTableId()).add(event);
        }
    }

    /**
     * The caller hands over its table's full board next ({@link #setGameResultEvents}): that
     * table's board starts afresh then; the other joined table keeps its own.
     */
    public void clearScoreBoard() {
        mScoreBoardCleared = true;
    }

    private static List<Event> listOf(Map<String, List<Event>> map, String tableId) {
        List<Event> list = map.get(tableId);
        if (list == null) {
            list = new ArrayList<>();
            map.put(tableId, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- settings drawer

    public void closeSettingsMenu() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        dismissPanel();
    }

    public void hideNavigationMenu() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public boolean isSlideMenuVisible() {
        return mDrawerLayout.isDrawerVisible(Gravity.RIGHT);
    }

    public void dismissScoreBoard() {
        if (mPanelIsScoreBoard) {
            dismissPanel();
        }
    }

    /** Drawer item 1: the rules of the table on screen. */
    public void setUpGameSettings() {
        TableDetails details = mTableDetails.get(mActiveTableId);
        String text = details == null ? getString(R.string.room_no_entries)
                : getString(R.string.room_game_settings_text, text(details.getTableType()),
                text(details.getBet()), text(details.getTableCost()), text(details.getMaxPlayer()),
                text(details.getMinimumbuyin()), text(details.getMaximumbuyin()),
                text(details.getMeldTimeout()));
        showPanel(R.string.room_menu_game_settings, text, false);
    }

    /** Drawer item 2: the discards of the current game, oldest first. */
    public void setUpPlayerDiscards() {
        List<Event> discards = mDiscards.get(mActiveTableId);
        StringBuilder text = new StringBuilder();
        if (discards != null) {
            for (Event discard : discards) {
                appendLine(text, getString(R.string.room_discard_line, text(discard.getNickName()),
                        cardName(discard.getSuit(), discard.getFace())));
            }
        }
        showPanel(R.string.room_menu_discards, text.length() == 0 ? getString(R.string.room_no_entries) : text.toString(), false);
    }

    /** Drawer item 3: the table screen shows the last hand's result (or "No entries found."). */
    public void setLastHandEvent() {
        TablesFragment table = activeTableFragment();
        if (table != null) {
            table.showLastGameResult(mLastHands.get(mActiveTableId));
        }
    }

    /** Drawer item 4: the score of every player in each game of the table. */
    public void showScoreBoardView() {
        List<Event> games = mScoreBoards.get(mActiveTableId);
        StringBuilder text = new StringBuilder();
        if (games != null) {
            for (Event game : games) {
                appendLine(text, getString(R.string.room_score_game_line, text(game.getGameId())));
                if (game.getPlayer() != null) {
                    for (GamePlayer player : game.getPlayer()) {
                        appendLine(text, getString(R.string.room_score_player_line, text(player.getNick_name()),
                                text(player.getScore()), text(player.getTotalScore())));
                    }
                }
            }
        }
        showPanel(R.string.room_menu_score_board, text.length() == 0 ? getString(R.string.room_no_entries) : text.toString(), true);
    }

    /** Drawer items 5 and 6: collects the table on screen's id, game id, type, bet and the prize it shows. */
    public void setGameInfo() {
        TableDetails details = mTableDetails.get(mActiveTableId);
        TablesFragment table = activeTableFragment();
        CharSequence prize = table == null || table.getView() == null ? null
                : ((TextView) table.getView().findViewById(R.id.prize_tv)).getText();
        mGameInfo = getString(R.string.room_game_info_text, text(mActiveTableId), text(mGameIds.get(mActiveTableId)),
                details == null ? "-" : text(details.getTableType()), details == null ? "-" : text(details.getBet()),
                text(prize));
    }

    /** Drawer item 5: shows the game info collected by {@link #setGameInfo()}. */
    public void showGameInfo() {
        showPanel(R.string.room_menu_game_info, mGameInfo, false);
    }

    /**
     * Drawer item 6: asks for a description of the problem; it is recorded with the game info in
     * the crash reporter.
     */
    public void setReportProblem() {
        dismissPanel();
        final EditText input = new EditText(this);
        input.setHint(R.string.room_report_problem_hint);
        mPanelIsScoreBoard = false;
        mPanel = new AlertDialog.Builder(this)
                .setTitle(R.string.room_menu_report_problem)
                .setMessage(mGameInfo)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.room_report_problem_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Crashlytics.setString("problem_report", input.getText() + "\n" + mGameInfo);
                        TLog.e(TAG, "problem report: " + input.getText() + " | " + mGameInfo);
                        Toast.makeText(TableActivity.this, R.string.room_report_problem_thanks, Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
        mPanel.show();
    }

    private void showPanel(int titleRes, String text, boolean isScoreBoard) {
        dismissPanel();
        mPanelIsScoreBoard = isScoreBoard;
        mPanel = new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        mPanel.show();
    }

    private void dismissPanel() {
        if (mPanel != null && mPanel.isShowing()) {
            mPanel.dismiss();
        }
        mPanel = null;
        mPanelIsScoreBoard = false;
    }

    private static void appendLine(StringBuilder text, String line) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    private static String text(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? "-" : String.valueOf(value);
    }

    /** "Q♠" for suit "s" and face "12"; face "0" is the printed joker. */
    private String cardName(String suit, String face) {
        String faceName;
        switch (text(face)) {
            case "0":
                return getString(R.string.room_joker);
            case "1":
                faceName = "A";
                break;
            case "11":
                faceName = "J";
                break;
            case "12":
                faceName = "Q";
                break;
            case "13":
                faceName = "K";
                break;
            default:
                faceName = text(face);
                break;
        }
        switch (text(suit).toLowerCase()) {
            case Utils.SPADE:
                return faceName + "\u2660";
            case Utils.HEART:
                return faceName + "\u2665";
            case Utils.DIAMOND:
                return faceName + "\u2666";
            case Utils.CLUB:
                return faceName + "\u2663";
            default:
                return faceName + text(suit);
        }
    }

    private RummyApplication app() {
        return (RummyApplication) getApplication();
    }
}
