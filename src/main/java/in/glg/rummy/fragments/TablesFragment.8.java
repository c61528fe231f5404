package in.glg.rummy.fragments;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.crashlytics.android.Crashlytics;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.Stack;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.PrefManagerTracker;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import in.glg.rummy.view.RummyView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The log tag is GameEngine's class name, so these logs appear under that tag.
     */
    private static final String TAG = GameEngine.class.getName();

    private RummyCountDownTimer meldTimer;

    private CountDownTimer levelTimer, playerTurnOutTimer, mGameScheduleTimer;

    /**
     * autoPlayCount holds a numeric string, starting at "0". "-1" means no count is tracked.
     */
    private String tableId, meldTimeOut, autoPlayCount = "0";

    /**
     * playerUserId is -1 while no player's auto play count is tracked.
     */
    private int playerUserId = -1, turnCount = 0;

    private RummyView mRummyView;

    private LinearLayout mGameDeckLayout, levelTimerLayout;

    private List<LinearLayout> playerCards;

    private ArrayList<PlayingCard> slotCards, faceDownCardList;

    private ArrayList<GamePlayer> mJoinedPlayersList;

    private boolean canLeaveTable = true, canShowCardDistributeAnimation = true,
            isCardsDistributing = false, isGameDescheduled = false, isGameResultsShowing =
            false, isGameStarted = false, isPlacedShow = false, isSmartCorrectionShowing =
            false, isSplitRequested = false, isTossEventRunning =
            false, isWinnerEventExecuted = false, isYourTurn = false;

    private boolean isTourneyEnd;

    private Event mPlayersRank;

    private TextView mTableId, game_id_tb,gameid_tourney_tv;

    private RelativeLayout mDialogLayout;

    private View searchGameView, splitRejectedView, winnerView, mGameResultsView, mReshuffleView;

    /**
     * Static and cast to TableActivity in every branch, so a different host throws
     * ClassCastException, which the handler catches.
     */
    public static FragmentActivity mContext;

    private Button mDeclareBtn, mDropPlayer, mShowBtn, sortCards;

    private View mUserPlayerLayout;

    private TextView mPrizeMoney;

    private LoginResponse userData;

    private String winnerId = "", mTourneyId, mGameId = "";

    private List<GamePlayer> mPlayersList;

    private TableDetails mTableDetails;

    private TextView mGameShecduleTv;

    private Dialog mLeaveDialog ;

    private static boolean isCardPicked = false;

    public static ArrayList<String> alTrackList = new ArrayList<>();

    private String strIsTourneyTable = "";

    private CheckBox mAutoDropPlayer ;

    private boolean autoDropPlayerFlag = false;

    private boolean userNotDeclaredCards, autoExtraTime = false ;

    private ImageView mClosedCard ;

    private ImageView mGameLogoIv;

    /**
     * Receives every bus Event. Names compare ignoring case, except the "_WINNER" match, and
     * nothing thrown escapes this method.
     */
    @Subscribe
    public void onMessageEvent(final Event event) {
        try {
            // Only events for this fragment's table take the first branch, matched by table id
            // ignoring case. Events with a null table id, or for another table, go to the
            // tournament branch below.
            if (event.getTableId() != null && event.getTableId().equalsIgnoreCase(tableId)) {
                // Any open dialog is dismissed for every event of this table before it is
                // dispatched.
                dismissDialog();
                String eventName = event.getEventName();
                if (eventName.equalsIgnoreCase("PLAYER_JOIN")) {
                    handlePlayerJoinEvent(event);
                } else if (eventName.equalsIgnoreCase("get_table_details")) {
                } else if (eventName.equalsIgnoreCase("PLAYER_QUIT")) {
                    // The "left the table" note is shown only for other players. A non-numeric
                    // stored user id throws and ends this event.
                    if (event.getUserId() != Integer.parseInt(userData.getUserId())) {
                        showView(mGameShecduleTv);
                        mGameShecduleTv.setText(String.format("%s %s", event.getNickName(),
                                "left the table"));
                    }

                    handlePlayerQuitEvent(event);

                    // A quitter counts as dropped only once the game has started and only if they
                    // had joined as a player.
                    if (isGameStarted) {
                        String tableJoinAs = event.getTableJoinAs();
                        if (tableJoinAs != null && tableJoinAs.equalsIgnoreCase("play")) {
                            handlePlayerDrop(event.getUserId());
                        }
                    }

                    // Pattern letter "kk" is the hour 1-24, so a quit just after midnight is
                    // stamped 24:00:05, not 00:00:05.
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "playerquit", "" + timestamp);
                    // alTrackList is static, so entries pile up across fragment instances, and
                    // nothing in this method clears it.
                    alTrackList.add("playerquit");
                    Log.e("gameend", "" + timestamp);
                    getTrackSharedPrefs();

                } else if (eventName.equalsIgnoreCase("GAME_SCHEDULE")) {

                    // A null table type throws here and skips the rest of the schedule handling.
                    if (mTableDetails.getTableType().equalsIgnoreCase("PR_JOKER")) {
                        checkRebuyIn();
                    }

                    // The table is reset before handleGameScheduleEvent, so the schedule starts
                    // from a clean screen with leaving allowed.
                    hideView(mReshuffleView);
                    sendTurnUpdateMessage(false);
                    resetIamBackScreen();
                    canLeaveTable = true;
                    isGameDescheduled = false;
                    dismissQuickMenu();
                    resetDealer();
                    handleGameScheduleEvent(event);

                } else if (eventName.equalsIgnoreCase("GAME_DESCHEDULE")) {
                    String reason = event.getReason();
                    // Any deschedule whose reason lacks "Split" is a full reset of the table. A
                    // split deschedule, or a null reason, only shows the message and stops the
                    // meld and turn timers, and the hand stays on screen.
                    if (reason != null && !reason.contains("Split")) {
                        sendTurnUpdateMessage(false);
                        isGameDescheduled = true;
                        clearOtherPlayersData();
                        resetDealer();
                        clearData();
                        showHideView(true, mGameShecduleTv, false);
                        mGameShecduleTv.setText(reason);
                        ((TableActivity) mContext).closeSettingsMenu();
                        removeGameResultFragment();
                    } else {
                        mGameShecduleTv.setText(reason);
                        // A split this client requested replaces the server's text with the local
                        // message, and the flag is cleared so this happens only once.
                        if (isSplitRequested) {
                            mGameShecduleTv.setText(getString(R.string.split_request_messsage));
                            isSplitRequested = false;
                        }
                        showHideView(true, mGameShecduleTv, false);
                        cancelTimer(meldTimer);
                        cancelTimer(playerTurnOutTimer);
                    }
                } else if (eventName.equalsIgnoreCase("TABLE_TOSS")) {
                    isGameDescheduled = false;
                    isTossEventRunning = true;
                    // From the toss through SITTING_SEQ the player cannot leave. Leaving is
                    // allowed again on the next accepted TURN_UPDATE, on VALID_SHOW's opposite
                    // path, or on GAME_SCHEDULE.
                    canLeaveTable = false;
                    handleTossEvent(event);
                } else if (eventName.equalsIgnoreCase("SITTING_SEQ")) {
                    hideView(mDialogLayout);
                    hideView(splitRejectedView);
                    isGameDescheduled = false;
                    resetAllPlayers();
                    showView(mGameDeckLayout);
                    hideView(mGameLogoIv);
                    hideView(mReshuffleView);
                    resetDealer();
                    // The dealer is cleared first and then set from this event.
                    setDealerId(event.getDealerId());
                    canLeaveTable = false;
                    handleSittingSeqEvent(event);
                    SoundPoolManager.getInstance().playSound(R.raw.card_distribute);
                } else if (eventName.equalsIgnoreCase("START_GAME")) {
                    isGameStarted = true;
                    isGameDescheduled = false;
                    ((TableActivity) mContext).updateGameId(event.getTableId(),
                            event.getGameId());

                    mGameId = event.getGameId();
                    gameid_tourney_tv.setText(mGameId);
                    Crashlytics.setString("game_id", mGameId);
                    showView(mGameDeckLayout);
                    hideView(mGameLogoIv);
                    showHideView(false, mGameShecduleTv, false);
                    mPrizeMoney.setText(event.getPrizeMoney());
                    dismissDialog(mLeaveDialog);
                    game_id_tb.setText("#" + event.getGameId());
                    // A new game starts with no card picked. isCardPicked is static and shared by
                    // all instances.
                    isCardPicked = false;

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "startgame", "" + timestamp);
                    alTrackList.add("startgame");
                    Log.e("startgame", "" + timestamp);

                    PrefManagerTracker.saveString(getContext(), "userid", "" + userData.getUserId());
                    Log.e("userid", "" + userData.getUserId());

                    // The table id label's text is stored without its '#', so "#57" is saved as
                    // "57".
                    String strTableId = (mTableId.getText() + "").replace("#", "");
                    PrefManagerTracker.saveString(getContext(), "tableid", "" + strTableId);
                    Log.e("tableId", "" + strTableId);
                    // Each later setString on "chips_type" replaces this value. After START_GAME
                    // the key holds the sub-game part or "0".
                    Crashlytics.setString("chips_type", strTableId);

                    // The game id splits on '-'. For example, "1234-2" stores gameid "1234" and
                    // subgameid "2", while "1234" stores subgameid "0". Index 0 always exists
                    // because split returns at least one element.
                    String[] gameIdArray = mGameId.split("-");
                    PrefManagerTracker.saveString(getContext(), "gameid", "" + gameIdArray[0]);
                    Log.e("gameid", "" + mGameId);
                    Crashlytics.setString("chips_type", gameIdArray[0]);

                    String[] gameIdArray2 = mGameId.split("-");
                    if (gameIdArray2.length > 1) {
                        PrefManagerTracker.saveString(getContext(), "subgameid", "" + gameIdArray2[1]);
                        Log.e("subGameId", "" + gameIdArray2[1]);
                        Crashlytics.setString("chips_type", gameIdArray2[1]);
                    } else {
                        PrefManagerTracker.saveString(getContext(), "subgameid", "0");
                        Log.e("subGameId", "0");
                        Crashlytics.setString("chips_type", "0");
                    }
                } else if (eventName.equalsIgnoreCase("autoplaystatus")) {
                    // Only the first autoplaystatus after a deschedule is skipped, because the
                    // flag is cleared whether or not the update is applied.
                    if (!isGameDescheduled)
                        updateUserOnAutoPlay(event);
                    isGameDescheduled = false;
                } else if (eventName.equalsIgnoreCase("CARD_DISCARD")) {
                    handleCardDisCardEvent(event);
                } else if (eventName.equalsIgnoreCase("TURN_UPDATE") ||
                        eventName.equalsIgnoreCase("TURN_EXTRATIME_RECONNECT")) {

                    Stack stack = event.getTurnUpdateStack();
                    if (stack != null) {
                        faceDownCardList.clear();
                        faceDownCardList.addAll(stack.getFaceDownStack());
                    }

                    // Ignore stale turn updates of the same player with a lower auto play count
                    if (playerUserId == event.getUserId()) {
                        // This local shadows the field of the same name, so the field is reached
                        // through this.autoPlayCount. A count that is not a number throws, and the
                        // catch at the end abandons the rest of the event.
                        String autoPlayCount = event.getAutoPlayCount();
                        if (autoPlayCount != null) {
                            int mCount = Integer.parseInt(autoPlayCount);
                            // A turn update for the tracked player with a lower count returns
                            // before any state changes. For example, with "3" stored, an incoming
                            // "2" is dropped and "3" or "4" goes through. After a reset to "-1",
                            // any count of -1 or more passes.
                            if (mCount < Integer.parseInt(this.autoPlayCount))
                                return;
                        }
                    }

                    // Tracking follows the latest update that carries a count. An update without
                    // one resets the field to "-1" and the user to -1, which clears the stale
                    // check for the next update.
                    if (event.getAutoPlayCount() != null) {
                        this.autoPlayCount = event.getAutoPlayCount();
                        playerUserId = event.getUserId();
                    } else {
                        this.autoPlayCount = "-1";
                        playerUserId = -1;
                    }

                    // This counts only turn updates that got past the stale check above.
                    turnCount++;
                    canLeaveTable = true;
                    isTossEventRunning = false;
                    isCardsDistributing = false;
                    // User data is reloaded before the id comparison, so the turn check uses the
                    // latest login data.
                    userData = getUserData();

                    if (event.getUserId() == Integer.parseInt(userData.getUserId())) {
                        dismissDialog(mLeaveDialog);
                        sendTurnUpdateMessage(true);
                        ((TableActivity) mContext).closeSettingsMenu();
                        removeGameResultFragment();
                        SoundPoolManager.getInstance().playSound(R.raw.bell);
                        VibrationManager.getInstance().vibrate(1);
                        // With auto-drop ticked, the player drops as soon as their own turn
                        // arrives. Otherwise the checkbox is removed from the layout.
                        if(autoDropPlayerFlag)
                            dropPlayer();
                        else {
                            goneView(mAutoDropPlayer);
                        }
                    } else {
                        sendTurnUpdateMessage(false);
                    }

                    showView(mGameDeckLayout);
                    hideView(mGameLogoIv);
                    autoExtraTime = false;
                    handleTurnUpdateEvent(event);
                } else if (eventName.equalsIgnoreCase("TURN_EXTRATIME")) {
                    handleTurnExtraTimeEvent(event);
                } else if (eventName.equalsIgnoreCase("SEND_DEAL")) {
                    Log.d(TAG, "TABLE ID        : " + tableId);
                    Log.d(TAG, "TABLE ID IN DEAL: " + event.getTableId());
                    Log.d(TAG, "CARDS SIZE      : " + event.getPlayingCards().size());
                    Log.d(TAG, "Inside SEND_DEAL *********************************************************************");
                    isYourTurn = false;
                    hideView(mReshuffleView);
                    ((TableActivity) mContext).hideNavigationMenu();
                    isTossEventRunning = false;
                    isCardsDistributing = true;
                    enableView(sortCards);
                    showView(mGameDeckLayout);
                    // When animation is off, exactly one deal is handled without it, and then the
                    // flag turns animation back on for the next deal.
                    if (canShowCardDistributeAnimation) {
                        animateCards(0, event);
                    } else {
                        handleSendDealEvent(event);
                        canShowCardDistributeAnimation = true;
                    }
                    hideView(mGameLogoIv);
                    for (final GamePlayer gamePlayer : mJoinedPlayersList)
                        setUpPlayerCardsUI(gamePlayer);
                } else if (eventName.equalsIgnoreCase("SEND_STACK")) {
                    ((TableActivity) mContext).hideNavigationMenu();
                    isTossEventRunning = false;
                    isCardsDistributing = true;
                    // Sorting is enabled on SEND_DEAL but disabled on SEND_STACK.
                    disableView(sortCards);
                    showView(mGameDeckLayout);
                    hideView(mGameLogoIv);
                    handleStackEvent(event);
                } else if (eventName.equalsIgnoreCase("CARD_PICK")) {
                    isCardPicked = true;
                    handleCardPickEvent(event);
                } else if (eventName.equalsIgnoreCase("GAME_END")) {

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "gameend", "" + timestamp);
                    alTrackList.add("gameend");
                    Log.e("gameend", "" + timestamp);

                    updateAutoPlayOnGameEnd();
                    resetIamBackScreen();
                    dismissToolTipView();
                    clearData();
                    getTrackSharedPrefs();

                } else if (eventName.equalsIgnoreCase("STACK_RESUFFLE")) {
                    ((TableActivity) mContext).closeSettingsMenu();
                    clearStacks();
                    refreshStacks(event);
                } else if (eventName.equalsIgnoreCase("meld_fail")) {
                    updateOpenDeckOnMeldFail(event);
                    cancelTimer(mGameScheduleTimer);
                    // meld_fail nulls the meld timer after cancelling it. meld_sucess only cancels
                    // it.
                    if (meldTimer != null) {
                        meldTimer.cancel();
                        meldTimer = null;
                        showHideView(false, mGameShecduleTv, false);
                    }

                    showView(mGameShecduleTv);
                    String nickNameStr = event.getNickName();
                    // A failed show by this user disables the deck cards, while someone else's
                    // re-enables them. Either way the player who failed is then treated as
                    // dropped.
                    if (Integer.parseInt(userData.getUserId()) == event.getUserId()) {
                        nickNameStr = "You";
                        disbaleDeckCards();
                    } else {
                        enableDeckCards();
                    }
                    mGameShecduleTv.setText(String.format("%s %s", nickNameStr,
                            "placed the invalid show"));

                    handlePlayerDrop(event.getUserId());

                    hideView(mClosedCard);

                } else if (eventName.equalsIgnoreCase("meld_sucess")) {
                    hideView(mReshuffleView);
                    cancelTimer(meldTimer);
                    invisibleView(mGameShecduleTv);
                } else if (eventName.equalsIgnoreCase("PRE_GAME_RESULT")) {
                    isSmartCorrectionShowing = false;
                    hideView(mReshuffleView);
                    clearAnimationData();
                    clearSelectedCards();
                    mRummyView.removeViews();
                    mRummyView.invalidate();
                    showView(mGameShecduleTv);
                    hideView(mDeclareBtn);
                    disableView(sortCards);
                    disableUserOptions();
                    // The cast throws ClassCastException, caught below, when the player list is
                    // not an ArrayList.
                    final ArrayList<GamePlayer> players = (ArrayList<GamePlayer>) event.getPlayer();
                    // The flag is set when any non-null player has no meld list. It is never
                    // cleared here and stays true until GAME_RESULT resets it.
                    if (players != null) {
                        if (players.size() > 0) {
                            for (final GamePlayer player : players) {
                                if (player != null) {
                                    if (player.getMeldList() == null) {
                                        userNotDeclaredCards = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    sendTurnUpdateMessage(false);
                    ((TableActivity) mContext).closeSettingsMenu();
                    launchGameResultsFragment(event);
                } else if (eventName.equalsIgnoreCase("SHOW")) {

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "show", "" + timestamp);
                    alTrackList.add("show");
                    Log.e("show", "" + timestamp);

                    Log.d(TAG, "Inside SHOW************************************");
                    hideView(mReshuffleView);
                    sendTurnUpdateMessage(false);
                    ((TableActivity) mContext).closeSettingsMenu();
                    // On a tourney table with no card layouts left, a SHOW only clears data
                    // instead of being handled.
                    if (strIsTourneyTable.equalsIgnoreCase("yes") &&
                            playerCards.size() == 0) {
                        clearData();
                    } else {
                        handleShowEvent(event);
                    }
                } else if (eventName.equalsIgnoreCase("BALANCE_UPDATE")) {
                    Log.e("BALANCE_UPDATE", "BALANCE_UPDATE");
                    mTableDetails.getFun_chips();
                    Log.e("getFun_chips", "" + mTableDetails.getFun_chips() +
                            "@3010");
                } else if (eventName.equalsIgnoreCase("GAME_RESULT")) {
                    isSmartCorrectionShowing = false;
                    hideView(mReshuffleView);
                    userNotDeclaredCards = false;
                    sendTurnUpdateMessage(false);
                    ((TableActivity) mContext).closeSettingsMenu();
                    handleGameResultsEvent(event);
                    ((TableActivity) mContext).updateScoreBoard(tableId, event);
                } else if (eventName.equalsIgnoreCase("TABLE_CLOSED")) {
                    hideView(mReshuffleView);
                    ((TableActivity) mContext).closeSettingsMenu();
                    resetIamBackScreen();
                    isGameResultsShowing = true;
                    invisibleView(mUserPlayerLayout);
                    // The max-points pop-up is skipped when a winner or split result already ran
                    // for this table.
                    if (!isWinnerEventExecuted) {
                        showMaxPointsPopUp(event);
                        isWinnerEventExecuted = false;
                    }
                    handleTableCloseEvent();
                    setTableButtonsUI();
                } else if (eventName.equalsIgnoreCase("PLAYER_ELIMINATE")) {

                    // Only this user's own elimination on a tourney table clears the hand, matched
                    // by nickname ignoring case.
                    if (eventName.equalsIgnoreCase("PLAYER_ELIMINATE") && strIsTourneyTable.equalsIgnoreCase("yes") && event.getNickName().equalsIgnoreCase(userData.getNickName())) {
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                        PrefManagerTracker.saveString(getContext(), "eliminated", "" + timestamp);
                        alTrackList.add("eliminated");
                        Log.e("eliminated", "" + timestamp);

                        Log.d(TAG, "Eliminating player ---------------------------------------------------------");
                        clearSelectedCards();
                        clearStacks();
                        clearAnimationData();
                        removeMeldCardsFragment();
                        playerCards.clear();
                        mRummyView.removeViews();
                        mRummyView.invalidate();
                        mRummyView.setVisibility(View.INVISIBLE);
                        isCardsDistributing = false;
                        clearData();

                    }
                } else if (eventName.equalsIgnoreCase("rejoin")) {
                    String rejoinScore = event.getRejoinScore();
                    int userId = event.getUserId();
                    GamePlayer rejoinPlayer = null;
                    for (GamePlayer gamePlayer : mJoinedPlayersList) {
                        // Player ids are strings here, so the int user id from the event is
                        // converted before comparison. Only the first match is updated.
                        if (gamePlayer.getUser_id().equalsIgnoreCase(String.valueOf(userId))) {
                            gamePlayer.setTotalScore(rejoinScore);
                            rejoinPlayer = gamePlayer;
                            break;
                        }
                    }
                    if (rejoinPlayer != null)
                        setPointsUI(userId, rejoinPlayer);
                } else if (eventName.equalsIgnoreCase("PLAYER_DROP")) {
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "drop", "" + timestamp);
                    alTrackList.add("drop");
                    Log.e("drop", "" + timestamp);

                    ((TableActivity) mContext).closeSettingsMenu();
                    removeGameResultFragment();

                    if (event.getUserId() != Integer.parseInt(userData.getUserId())) {
                        mGameShecduleTv.setText(String.format("%s %s", event.getNickName(),
                                "dropped"));
                        showView(mGameShecduleTv);
                    } else {
                        dismissQuickMenu();
                        SoundPoolManager.getInstance().playSound(R.raw.drop);
                    }
                    handlePlayerDrop(event.getUserId());
                    if (strIsTourneyTable.equalsIgnoreCase("yes"))
                        removePlayerLevelFromBox(event.getNickName());
                } else if (eventName.equalsIgnoreCase("TURN_TIMEOUT")) {
                    ((TableActivity) mContext).closeSettingsMenu();
                    removeGameResultFragment();
                    handlePlayerDrop(event.getUserId());
                } else if (eventName.contains("_WINNER")) {
                    hideView(mReshuffleView);
                    ((TableActivity) mContext).closeSettingsMenu();
                    resetTimerInfo(mGameResultsView);
                    isGameResultsShowing = true;
                    isWinnerEventExecuted = true;
                    setTableButtonsUI();
                    SoundPoolManager.getInstance().playSound(R.raw.winners);
                    VibrationManager.getInstance().vibrate(1);
                    // The event's player list is replaced with a single entry carrying the prize
                    // and the winner's nickname before it is passed to the winner view.
                    List<GamePlayer> mWinnerPlayerList = new ArrayList<>();
                    GamePlayer mNewUser = new GamePlayer();
                    mNewUser.setAmount(event.getPrizeMoney());
                    mNewUser.setNick_name(event.getWinnerNickName());
                    mWinnerPlayerList.add(mNewUser);
                    event.setPlayer(mWinnerPlayerList);
                    showWinnerFragment(mDialogLayout, winnerView, searchGameView, splitRejectedView, event, mTableDetails);
                    winnerId = event.getWinnerId();

                    // A null winner id, or any other id, gets the max-points message instead of
                    // the congratulations.
                    if (winnerId != null && winnerId.equalsIgnoreCase(userData.getUserId())) {
                        joinAnotherGame(event, "Congratulations , you won the game\nDo you want to join 1 more game?");
                    } else
                        joinAnotherGame(event, "You have reached maximum number of points, would you like to play another game?");
                } else if (eventName.equalsIgnoreCase("VALID_SHOW")) {
                    hideView(mReshuffleView);
                    ((TableActivity) mContext).closeSettingsMenu();
                    removeGameResultFragment();
                    canLeaveTable = false;
                    isTossEventRunning = false;
                    isCardsDistributing = false;
                    String nickNameStr = event.getNickName();
                    if (event.getUserId() == Integer.parseInt(userData.getUserId())) {
                        showView(mClosedCard);
                        setUserOptionsOnValidShow();
                        showView(mGameShecduleTv);
                        // Your own valid show runs the schedule timer with the table's meld
                        // timeout. For others, the meldTimeOut field is used when non-empty, and
                        // the table value otherwise.
                        startGameScheduleTimer(Integer.parseInt(Utils.formatString(mTableDetails.getMeldTimeout())), true);
                    } else {
                        showView(mClosedCard);
                        isPlacedShow = true;
                        String meldSuccesMsg = String.format("%s placed valid show , %s",
                                nickNameStr, mContext.getString(R.string.meld_success_msg));
                        String meldTimerValue = mTableDetails.getMeldTimeout();
                        startMeldTimer(Integer.parseInt(Utils.formatString(meldTimeOut != null && meldTimeOut.length() > 0 ? meldTimeOut : meldTimerValue)), meldSuccesMsg,
                                mGameShecduleTv);
                    }
                    // With cards in hand, Show gives way to Declare. With none, every action
                    // button is hidden.
                    int count = getTotalCards();
                    if (count > 0) {
                        invisibleView(mShowBtn);
                        disableView(mShowBtn);
                        showView(mDeclareBtn);
                        enableView(mDeclareBtn);
                        if (!((TableActivity) mContext).isIamBackShowing())
                            showDeclareHelpView();
                    } else {
                        invisibleView(mDeclareBtn);
                        invisibleView(mShowBtn);
                        invisibleView(mShowBtn);
                        invisibleView(mDropPlayer);
                        invisibleView(sortCards);
                    }
                } else if (eventName.equalsIgnoreCase("SEND_SLOTS")) {
                    // A fresh list replaces slotCards on every SEND_SLOTS.
                    slotCards = new ArrayList<>();
                    slotCards.addAll(event.getTableCards().getCards());
                    setCardsOnIamBack(slotCards);
                } else if (eventName.equalsIgnoreCase("SPLIT_STATUS")) {
                    // "True" is matched ignoring case. Any other value leaves the winner view as
                    // it is.
                    if (event.getSplit().equalsIgnoreCase("True")) {
                        hideWinnerView(mDialogLayout, winnerView, searchGameView,
                                splitRejectedView);
                        showSplitRequestPopUp(getString(R.string.split_request_pop_up_msg));
                    }
                } else if (eventName.equalsIgnoreCase("SPLIT_RESULT")) {
                    hideView(mReshuffleView);
                    ((TableActivity) mContext).closeSettingsMenu();
                    resetTimerInfo(mGameResultsView);
                    isGameResultsShowing = true;
                    isWinnerEventExecuted = true;
                    setTableButtonsUI();
                    SoundPoolManager.getInstance().playSound(R.raw.winners);
                    VibrationManager.getInstance().vibrate(1);
                    final ArrayList<GamePlayer> player = new ArrayList<>();
                    event.setPlayer(event.getSplitter().getPlayer());
                    showWinnerFragment(mDialogLayout, winnerView, searchGameView, splitRejectedView, event, mTableDetails);
                    joinAnotherGame(event, getString(R.string.winner_congrats_pop_up_msg));
                } else if (eventName.equalsIgnoreCase("SPLIT_FALSE")) {
                    // The split value is a comma-separated list of nicknames who rejected. If this
                    // user's nickname is in it, no pop-up appears. An empty value splits to one
                    // empty entry, and the length check keeps the pop-up hidden.
                    String split = event.getSplit();
                    String[] split1 = split.split(",");
                    boolean flag = false;
                    for (String student : split1) {
                        if (student.equalsIgnoreCase(userData.getNickName())) {
                            flag = true;
                            break;
                        }
                    }
                    if (event.getSplit() != null && split.length() > 0 && !flag) {
                        removeGameResultFragment();
                        showView(mDialogLayout);
                        invisibleView(winnerView);
                        invisibleView(searchGameView);
                        final View finalView = mDialogLayout.findViewById(R.id.split_rjected_view);
                        showView(finalView);
                        TextView messageTv = finalView.findViewById(R.id.dialog_msg_tv);
                        String str = "Player " + event.getSplit() + " has " +
                                "rejected your split request . You cannot split the prize money in this game.";
                        messageTv.setText(str);
                        Button okBtn = finalView.findViewById(R.id.ok_btn);
                        // The OK and close buttons both hide the rejection view and its container.
                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideView(finalView);
                                hideView(mDialogLayout);
                            }
                        });
                        ImageView popUpCloseBtn = finalView.findViewById(R.id.popUpCloseBtn);
                        popUpCloseBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideView(finalView);
                                hideView(mDialogLayout);
                            }
                        });
                    }
                }

            } else {
                // Tournament events are keyed by name. players_rank stores the tourney id that the
                // end, disqualify and rebuy checks compare against.
                if (event.getEventName().equalsIgnoreCase("players_rank")) {
                    mTourneyId = event.getTournamentId();
                    mPlayersRank = event;
                    mPlayersList = event.getPlayers();
                    updatePlayersRank();
                } else if (event.getEventName().equalsIgnoreCase("end_tournament")) {
                    // Before any players_rank arrives, mTourneyId is null, and
                    // equalsIgnoreCase(null) returns false, so this event is ignored.
                    if (event.getTournamentId().equalsIgnoreCase(mTourneyId)) {
                        clearStacks();
                        clearData();
                        clearSelectedCards();
                        // The level timer is stopped and leaving is allowed so the end dialog can
                        // close the table.
                        levelTimerLayout.setVisibility(View.GONE);
                        if (levelTimer != null) {
                            levelTimer.cancel();
                        }

                        canLeaveTable = true;
                        isTourneyEnd = true;
                        showGenericDialogWithMessage("This tournament has ended !", "end_tournament");
                    }
                } else if (event.getEventName().equalsIgnoreCase("level_start")) {
                    // Both level start and level end reload the level timer.
                    getLevelTimer();
                } else if (event.getEventName().equalsIgnoreCase("level_end")) {
                    getLevelTimer();
                } else if (event.getEventName().equalsIgnoreCase("tournament_result")) {
                    displayTourneyResults(event.getPlayers());
                } else if (event.getEventName().equalsIgnoreCase("disqualified")) {
                    if (event.getTournamentId().equalsIgnoreCase(mTourneyId)) {
                        // Only this user's own disqualification clears the hand, matched by
                        // nickname ignoring case.
                        if (event.getNickName().equalsIgnoreCase(userData.getNickName())) {
                            showGenericDialogWithMessage("Sorry! You have been disqualified from this " +
                                    "tournament.", "disqualified");
                            clearSelectedCards();
                            clearData();
                            clearStacks();
                            clearAnimationData();
                            playerCards.clear();
                            removeMeldCardsFragment();
                        }
                    }
                } else if (event.getEventName().equalsIgnoreCase("tournament_rebuyin")) {
                    // A rebuy-in is offered only on tourney tables for the current tournament.
                    if (event.getTournamentId().equalsIgnoreCase(mTourneyId) && strIsTourneyTable.equalsIgnoreCase("yes")) {
                        showRebuyinDialog(event);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception in a handler, such as a null name, a bad parseInt or a failed cast,
            // ends that event's handling here. Fields already changed earlier in the same branch
            // keep their new values.
            e.printStackTrace();
            Log.e("OME", "" + e);
        }

    }

}
