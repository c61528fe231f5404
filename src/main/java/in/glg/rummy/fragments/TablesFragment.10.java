package in.glg.rummy.fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log output from this fragment is tagged with GameEngine's class name.
     */
    private static final String TAG = GameEngine.class.getName();

    public static FragmentActivity mContext;

    private TableDetails mTableDetails;
    private LoginResponse userData;

    private RummyApplication mApplication;

    private ArrayList<GamePlayer> mJoinedPlayersList;
    private ArrayList<PlayingCard> cardStack;
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();

    private HashMap<String, GamePlayer> mGamePlayerMap;

    private ArrayList<PlayingCard> faceDownCardList;
    private ArrayList<PlayingCard> faceUpCardList;

    private boolean canLeaveTable = true;

    private View searchGameView;
    private View winnerView;
    private RelativeLayout mDialogLayout;
    private View mGameResultsView;

    private ImageView mClosedCard;
    private ImageView mOpenCard;
    private ImageView mFaceDownCards;
    private RummyView mRummyView;
    private String autoPlayCount = "0";
    private String tableId;

    private Button sortCards;
    private Button mDropPlayer;
    private Button mShowBtn;
    private Button mDeclareBtn;

    private Dialog showDialog;
    private Dialog dropDialog;
    private Dialog mLeaveDialog;

    private TextView mGameShecduleTv;

    private FrameLayout mSubFragment;

    private View mUserPlayerLayout;
    private View mSixthPlayerLayout;
    private View mFifthPlayerLayout;
    private View mFourthPlayerLayout;
    private View mThirdPlayerLayout;
    private View mSecondPlayerLayout;

    private LinearLayout player_2_autoplay_box;
    private LinearLayout player_3_autoplay_box;
    private LinearLayout player_4_autoplay_box;
    private LinearLayout player_5_autoplay_box;
    private LinearLayout player_6_autoplay_box;

    private View mUserTimerRootLayout;
    private View mUserAutoTimerRootLayout;
    private View mUserAutoChunksLayout;

    private TextView autoplay_count_player_2;
    private TextView autoplay_count_player_3;
    private TextView autoplay_count_player_4;
    private TextView autoplay_count_player_5;
    private TextView autoplay_count_player_6;

    private ImageView mExtraTimeBtn;
    private boolean autoExtraTime = false;
    private Event mAutoExtraTimeEvent = null;

    private View splitRejectedView;

    private int mNoOfGamesPlayed = 0;

    /**
     * Listeners are set again on every call, so each button acts on the event from the latest
     * call.
     */
    private void joinAnotherGame(final Event event, String message) {

        showView(searchGameView);

        TextView dialogMessageTv = searchGameView.findViewById(R.id.dialog_msg_tv);
        dialogMessageTv.setText(message);
        dialogMessageTv.setTextSize(15);
        ImageView backImg = searchGameView.findViewById(R.id.popUpCloseBtn);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the winner view is showing, closing only makes the prompt invisible.
                // mDialogLayout stays up so the winner view remains on screen.
                if (winnerView.getVisibility() == View.VISIBLE) {
                    invisibleView(searchGameView);
                    return;
                }
                hideView(searchGameView);
                hideView(mDialogLayout);
            }
        });

        Button yesButton = searchGameView.findViewById(R.id.yes_btn);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The results fragment is removed and table ids refreshed before searchTable(), so
                // the search starts from the table that was left.
                removeGameResultFragment();
                hideView(searchGameView);
                hideView(mDialogLayout);
                invisibleView(mGameShecduleTv);
                mApplication.refreshTableIds(tableId);
                showView(mUserPlayerLayout);
                searchTable(event);
            }
        });

        Button noButton = searchGameView.findViewById(R.id.no_btn);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (winnerView.getVisibility() == View.VISIBLE) {
                    invisibleView(searchGameView);
                    return;
                }
                hideView(searchGameView);
                hideView(mDialogLayout);
            }
        });
    }

    /**
     * All user actions are disabled before clearData(), so nothing can act on a table that is
     * closing.
     */
    private void handleTableCloseEvent() {
        resetTimerInfo(mGameResultsView);
        hidePlayerView();
        disableView(mDropPlayer);
        disableView(mShowBtn);
        disableView(mDeclareBtn);
        disableView(sortCards);
        disableView(mExtraTimeBtn);

        clearData();
        // A closed table starts its game count from zero again.
        mNoOfGamesPlayed = 0;
        showView(mGameShecduleTv);
        mGameShecduleTv.setText(mContext.getString(R.string.table_close_msg));
    }

    private void dropUser() {
        canLeaveTable = true;
        dismissQuickMenu();
        invisibleView(mUserAutoTimerRootLayout);
        invisibleView(mUserAutoChunksLayout);
        hideView(mDeclareBtn);
        // The sort button stays visible but disabled after a drop. The rest of the user controls
        // and both decks are locked.
        showView(sortCards);
        disableView(sortCards);
        disableUserOptions();
        disbaleDeckCards();
        showHideView(false, mUserTimerRootLayout, false);
        disbaleDeckCards();
        showDropViewForUser();
        setPlayerUiOnDrop(mUserPlayerLayout);
    }


    private void disbaleDeckCards() {
        disableClick(mOpenCard);
        disableClick(mFaceDownCards);
    }


    private void showDropViewForUser() {
        mRummyView.removeViews();
    }

    private void enableDeckCards() {
        enableView(mOpenCard);
        enableView(mFaceDownCards);
    }

    /**
     * Only the first player whose numeric user id matches is updated. A null autoplay flag means
     * the player is not on autoplay, so the flag is reset to "false" and the count to null. Any
     * non-null flag is stored as it stands.
     */
    private void setAutoPlayCountOnTurn(Event mEvent) {
        int user_id = mEvent.getUserId();
        String mAutoPlay = mEvent.getAutoPlay();
        if (mAutoPlay != null) {
            String count = mEvent.getAutoPlayCount();
            for (GamePlayer mPlayer : mJoinedPlayersList) {
                int id = Integer.parseInt(mPlayer.getUser_id());
                if (id == user_id) {
                    mPlayer.setAutoplay(mAutoPlay);
                    if (count != null) {
                        int countI = Integer.parseInt(count);
                        // The stored autoplay count is one less than the event's count, so "3" is
                        // stored as "2". A non-numeric count throws NumberFormatException.
                        int totalCount = countI - 1;
                        mPlayer.setAutoplay_count(String.valueOf(totalCount));
                    }
                    break;
                }
            }
        } else {
            for (GamePlayer mPlayer : mJoinedPlayersList) {
                int id = Integer.parseInt(mPlayer.getUser_id());
                if (id == user_id) {
                    mPlayer.setAutoplay("false");
                    mPlayer.setAutoplay_count(null);
                    break;
                }
            }
        }
    }

    private void handleTurnUpdateEvent(Event mEvent) {
        int userId = mEvent.getUserId();
        String timeOut = mEvent.getTimeOut();

        updateUserOnTurn(mEvent);
        // A non-null auto extra time value keeps the event for later use and locks the extra time
        // button for this turn.
        if (mEvent.getAutoExtraTime() != null) {
            autoExtraTime = true;
            mAutoExtraTimeEvent = mEvent;
            disableView(mExtraTimeBtn);
        }
        // A timeout of "0" updates the turn without starting the turn timer.
        if (!timeOut.equalsIgnoreCase("0")) {
            handleTurnUpdateEvent(userId, timeOut);
        }
    }

    /**
     * Only the first DialogFragment found is handled. Its dialog is dismissed before the fragment
     * is removed.
     */
    private void removeWinnerDialog() {
        List<Fragment> fragments = mContext.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    WinnerDialogFragment winnerDialog = ((WinnerDialogFragment) fragment);
                    winnerDialog.getDialog().dismiss();
                    getActivity().getSupportFragmentManager().beginTransaction().remove(winnerDialog);
                    break;
                }
            }
        }
    }

    /**
     * Join events for the local user are ignored. An existing entry is updated in place, and only
     * a new player is added to both mJoinedPlayersList and mGamePlayerMap, so both stay free of
     * duplicates. Any exception is logged and swallowed, leaving the seat UI untouched.
     */
    private void handlePlayerJoinEvent(Event event) {
        try {
            int mUserId = Integer.parseInt(userData.getUserId());
            if (event.getUserId() != mUserId) {
                mGameShecduleTv.setText(R.string.game_start_msg);
                SoundPoolManager.getInstance().playSound(R.raw.sit);
                VibrationManager.getInstance().vibrate(1);
                GamePlayer mPlayer = null;
                boolean playerExists = false;
                for (GamePlayer mGamePlayer : mJoinedPlayersList) {
                    String userID = mGamePlayer.getUser_id();
                    if (userID.equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                        mPlayer = mGamePlayer;
                        playerExists = true;
                        break;
                    }
                }
                if (mPlayer == null) {
                    mPlayer = new GamePlayer();
                }
                mPlayer.setNick_name(event.getNickName());
                String seat = event.getSeat();
                // On six-seat tables whose type contains "PR", the server's seat is replaced by
                // the lowest seat not yet taken. The scan relies on getJoinedSeats() being sorted:
                // with joined seats [1, 2, 4] the gap gives 3; with [1, 2, 3] there is no gap, so
                // seat 4 (size + 1) is used.
                if (Integer.parseInt(mTableDetails.getMaxPlayer()) == 6 && mTableDetails.getTableType().contains("PR")) {
                    // take the lowest free seat number
                    List<Integer> mSeats = getJoinedSeats();
                    boolean notasigned = false;
                    int seatno = 1;
                    for (int i = 0; i < mSeats.size(); i++) {
                        if (seatno == mSeats.get(i)) {
                            seatno = seatno + 1;
                        } else {
                            seat = String.valueOf(seatno);
                            notasigned = true;
                            break;
                        }
                    }
                    if (notasigned == false) {
                        int seat_no = mSeats.size() + 1;
                        seat = String.valueOf(seat_no);
                    }
                } else if (Integer.parseInt(mTableDetails.getMaxPlayer()) == 2 && mTableDetails.getTableType().contains("PR")) {
                    int ownseat = 0;
                    for (GamePlayer mGamePlayer : mJoinedPlayersList) {
                        String userID = mGamePlayer.getUser_id();
                        if (userID.equalsIgnoreCase(userData.getUserId())) {
                            ownseat = Integer.parseInt(mGamePlayer.getSeat());
                            break;
                        }
                    }
                    if (ownseat == 1) {
                        seat = String.valueOf(4);
                    } else if (ownseat == 4) {
                        seat = String.valueOf(1);
                    }
                }
                mPlayer.setSeat(seat);
                String tableJoin = event.getTableJoinAs();
                // Only a "middle" value sets middle join. The flag is never cleared here, so an
                // existing player keeps a true value from an earlier join.
                if (tableJoin != null && tableJoin.equalsIgnoreCase("middle")) {
                    mPlayer.setMiddleJoin(true);
                }
                mPlayer.setPoints(event.getBuyinamount());
                mPlayer.setDEVICE_ID(event.getDeviceId());
                mPlayer.setUser_id(String.valueOf(event.getUserId()));
                mPlayer.setPlayerlevel(event.getPlayerLevel());
                if (!playerExists) {
                    mJoinedPlayersList.add(mPlayer);
                    mGamePlayerMap.put(mPlayer.getUser_id(), mPlayer);
                }
                Log.d(TAG, "SEATING VIA: handlePlayerJoinEvent");
                setUpPlayerUI(mPlayer, true);
                if (mTableDetails != null) {
                    setPlayerPositionsOnTableBtn(mTableDetails, mPlayer, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e);
        }
    }

    public TableDetails getTableInfo() {
        return mTableDetails;
    }

    /**
     * Seats come back sorted ascending, which the free-seat scan in handlePlayerJoinEvent needs. A
     * null or non-numeric seat makes this throw.
     */
    private List<Integer> getJoinedSeats() {
        List<Integer> mSeats = new ArrayList<>();
        for (GamePlayer mPayer : mJoinedPlayersList) {
            mSeats.add(Integer.parseInt(mPayer.getSeat()));
        }
        Collections.sort(mSeats);
        return mSeats;
    }

    /**
     * When the quit event is for the local user, the local view is cleared and an elimination
     * message is shown. Otherwise only that player's seat is removed.
     */
    private void handlePlayerQuitEvent(Event event) {
        if (event.getUserId() != Integer.parseInt(userData.getUserId())) {
            int quitPlayer = event.getUserId();
            handlePlayerQuit(quitPlayer);
        } else {
            canLeaveTable = true;
            mGroupList.clear();
            clearOtherPlayersData();
            clearData();
            mGameShecduleTv.setText("You have been eliminated from the game");
            mGameShecduleTv.setVisibility(View.VISIBLE);
        }
    }

    private void handleGameScheduleEvent(Event event) {
        disableView(mShowBtn);
        disableView(mDropPlayer);
        disableView(sortCards);
        clearData();
        // Any show placed in the previous game is forgotten before the new one starts.
        userPlacedShow = false;
        mClosedCard.setVisibility(View.INVISIBLE);
        enableDeckCards();
        // The countdown is the server start time minus the event timestamp, truncated toward zero.
        // For example, 1000.9 - 990.2 = 10.7 shows as 10 seconds.
        double startTime = Double.valueOf(event.getStartTime()) - Double.valueOf(event.getTimestamp());
        int secs = (int) startTime;
        mGameShecduleTv.setVisibility(View.VISIBLE);
        mGameShecduleTv.setText("Your game starts in " + secs + " seconds.");
        startGameScheduleTimer(secs, false);
    }

    private void handleTurnExtraTimeEvent(Event event) {
        mGameShecduleTv.setVisibility(View.INVISIBLE);
        String nickName = event.getNickName();
        mGameShecduleTv.setText(String.format("%s%s%s", "Player ", nickName, " chosen extra time"));
        mGameShecduleTv.setVisibility(View.VISIBLE);
        // The timeout is passed through Utils.formatString before parsing into whole seconds.
        String formatInVlaue = Utils.formatString(event.getTimeOut());
        int timeRemaining = Integer.parseInt(formatInVlaue);
        // The running timer UI is hidden before the turn timer restarts with the extended time.
        hideTimerUI();
        handleTurnUpdateTimer(event.getUserId(), timeRemaining);
    }

    private void handleSendDealEvent(Event event) {
        setUserOptions(true);
        enableView(sortCards);
        // The whole deal becomes a single group. Cards are copied into a new list, so later
        // regrouping does not change the event's own list.
        mGroupList.clear();
        cardStack = new ArrayList<PlayingCard>();
        cardStack.addAll(event.getPlayingCards());
        mGroupList.add(cardStack);

        setGroupView(false);
    }

    private void handleStackEvent(Event event) {
        setJokerCard(event);
        faceDownCardList.clear();
        faceUpCardList.clear();
        faceDownCardList.addAll(event.getFaceDownStack());
        mFaceDownCards.setVisibility(View.VISIBLE);
        faceUpCardList.addAll(event.getFaceUpStack());
        // The last element of the face-up list is the visible open card. With an empty face-up
        // stack the open card is left as it was.
        if (faceUpCardList.size() > 0) {
            setOpenCard(faceUpCardList.get(faceUpCardList.size() - 1));
        }
    }

    private void handleCardPickEvent(Event event) {
        try {
            boolean isFacedown = false;
            boolean tableDeck = false;
            if (event.getGameStack().equalsIgnoreCase("face_down")) {
                isFacedown = true;
            }
            GamePlayer mPlayer = null;
            for (GamePlayer mGamePlayer : mJoinedPlayersList) {
                String userID = mGamePlayer.getUser_id();
                if (userID.equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                    mPlayer = mGamePlayer;
                    break;
                }
            }
            if (mPlayer != null && mPlayer.getSeat() != null) {
                int seat = Integer.parseInt(mPlayer.getSeat());
                // animate the pick towards the player's seat
                switch (seat) {
                    // Seat 1 is the local user's position. tableDeck is set for it on every pick,
                    // so updatedDeckCards() is skipped for the user. Only an autoplay pick moves a
                    // card here: the face-up top when the stack is "face_up", otherwise the
                    // face-down top.
                    case 1:
                        tableDeck = true;
                        animatePickCaCard(0, mUserPlayerLayout, isFacedown, true);
                        if (event.getAutoPlay().equalsIgnoreCase("true")) {
                            if (!event.getGameStack().equalsIgnoreCase("face_down")
                                    && event.getGameStack().equalsIgnoreCase("face_up")
                                    && faceUpCardList != null && faceUpCardList.size() > 0) {
                                addCardToStack(faceUpCardList.get(faceUpCardList.size() - 1));
                                faceUpCardList.remove(faceUpCardList.size() - 1);
                                if (faceUpCardList.size() <= 0) {
                                    mOpenCard.setVisibility(View.INVISIBLE);
                                } else {
                                    setOpenCard(faceUpCardList.get(faceUpCardList.size() - 1));
                                }
                            } else {
                                clearSelectedCards();
                                if (faceDownCardList != null && faceDownCardList.size() > 0) {
                                    addCardToStack(faceDownCardList.get(faceDownCardList.size() - 1));
                                    faceDownCardList.remove(faceDownCardList.size() - 1);
                                }
                            }
                        }
                        break;
                    case 2:
                        animatePickCaCard(0, mSecondPlayerLayout, isFacedown, false);
                        break;
                    case 3:
                        animatePickCaCard(0, mThirdPlayerLayout, isFacedown, false);
                        break;
                    case 4:
                        animatePickCaCard(0, mFourthPlayerLayout, isFacedown, false);
                        break;
                    case 5:
                        animatePickCaCard(0, mFifthPlayerLayout, isFacedown, false);
                        break;
                    case 6:
                        animatePickCaCard(0, mSixthPlayerLayout, isFacedown, false);
                        break;
                }
            }
            // Picks by other seats, or by a player not found in the joined list, only pop the
            // matching deck list here.
            if (!tableDeck) {
                updatedDeckCards(isFacedown);
            }
        } catch (Exception e) {
            TLog.e(TAG, "Exception in handleCardPickEvent() : " + e.getMessage());
        }
    }

    /**
     * Each pick removes the last element, the top of the stack. When the face-up stack empties,
     * the open card is hidden instead of showing a stale card.
     */
    private void updatedDeckCards(boolean isFaceDown) {
        if (isFaceDown) {
            if (faceDownCardList != null && faceDownCardList.size() > 0) {
                faceDownCardList.remove(faceDownCardList.size() - 1);
            }
        } else {
            if (faceUpCardList != null && faceUpCardList.size() > 0) {
                faceUpCardList.remove(faceUpCardList.size() - 1);
                if (faceUpCardList.size() > 0) {
                    setOpenCard(faceUpCardList.get(faceUpCardList.size() - 1));
                } else {
                    mOpenCard.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Seat 1 has no autoplay box, and seats outside 2 to 6 are ignored.
     */
    private void hideAutoPlayUI(int seat) {
        switch (seat) {
            case 2:
                hideView(player_2_autoplay_box);
                break;
            case 3:
                hideView(player_3_autoplay_box);
                break;
            case 4:
                hideView(player_4_autoplay_box);
                break;
            case 5:
                hideView(player_5_autoplay_box);
                break;
            case 6:
                hideView(player_6_autoplay_box);
                break;
        }
    }

    private void setAutoPlayUI(GamePlayer mPlayer) {
        int seat = Integer.parseInt(mPlayer.getSeat());
        switch (seat) {
            case 2:
                setAutoPlayUser(player_2_autoplay_box, autoplay_count_player_2, mPlayer);
                break;
            case 3:
                setAutoPlayUser(player_3_autoplay_box, autoplay_count_player_3, mPlayer);
                break;
            case 4:
                setAutoPlayUser(player_4_autoplay_box, autoplay_count_player_4, mPlayer);
                break;
            case 5:
                setAutoPlayUser(player_5_autoplay_box, autoplay_count_player_5, mPlayer);
                break;
            case 6:
                setAutoPlayUser(player_6_autoplay_box, autoplay_count_player_6, mPlayer);
                break;
        }
    }

    /**
     * The box shows only when autoplay equals "True", ignoring case, and reads as count over
     * total, for example "2/5". A null count leaves the previous text in place.
     */
    private void setAutoPlayUser(LinearLayout autoPlayBox, TextView autoPlayText, GamePlayer mPlayer) {
        String autoPlay = mPlayer.getAutoplay();
        String autoplay_count = mPlayer.getAutoplay_count();
        String totalCount = mPlayer.getTotalCount();
        if (autoPlay == null) {
            hideView(autoPlayBox);
        } else if (autoPlay.equalsIgnoreCase("True")) {
            showView(autoPlayBox);
            if (autoplay_count != null) {
                autoPlayText.setText(autoplay_count + "/" + totalCount);
            }
        } else {
            hideView(autoPlayBox);
        }
    }

    private void handleGameResultsEvent(Event event) {
        hideView(mSubFragment);
        dismissDialog(showDialog);
        dismissDialog(dropDialog);
        dismissDialog(mLeaveDialog);
        // The count goes up before the results fragment is launched. Only handleTableCloseEvent
        // resets it.
        mNoOfGamesPlayed++;
        String myPoints = "0";
        for (GamePlayer mPlayer : event.getPlayer()) {
            // setPointsUI receives the player's user id here, not a seat number.
            int seat = Integer.parseInt(mPlayer.getUser_id());
            setPointsUI(seat, mPlayer);
            if (userData.getUserId().equalsIgnoreCase(mPlayer.getUser_id())) {
                myPoints = mPlayer.getTotalScore();
            }
        }
        launchGameResultsFragment(event);
        String tableType = event.getTableType();
        // The pool limits are 101 and 201 points, matched with contains() on the table type.
        // myPoints stays "0" when the local user is missing from the results, so the popup is not
        // shown.
        if (tableType.contains("101_POOL")) {
            int maxpoints = Integer.parseInt(Utils.formatString(myPoints));
            if (maxpoints >= 101) {
                hideGameResultsTimer();
                showMaxPointsPopUp(event);
            }
        } else if (tableType.contains("201_POOL")) {
            int maxpoints = Integer.parseInt(Utils.formatString(myPoints));
            if (maxpoints >= 201) {
                hideGameResultsTimer();
                showMaxPointsPopUp(event);
            }
        }
        clearData();
    }

    private void hideGameResultsTimer() {
        hideView(getGameResultsMessageView());
    }

    /**
     * The winner and other popups are hidden first, so the play-again prompt is the only one
     * showing.
     */
    private void showMaxPointsPopUp(Event event) {
        hideWinnerView(mDialogLayout, winnerView, searchGameView, splitRejectedView);
        joinAnotherGame(event, "You have reached maximum number of points,Would you like to play another game?");
    }

}
