package in.glg.rummy.fragments;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.crashlytics.android.Crashlytics;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.RejoinRequest;
import in.glg.rummy.models.SmartCorrectionRequest;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares the activity assigned last.
     */
    public static FragmentActivity mContext;
    /**
     * Logs from this fragment appear under GameEngine's class name.
     */
    private static final String TAG = GameEngine.class.getName();
    private TableDetails mTableDetails;
    private String tableId;
    private boolean canLeaveTable = true, isCardsDistributing = false, isPlacedShow = false,
            isSmartCorrectionShowing = false, isTossEventRunning = false, isUserPlacedValidShow = false;
    private RummyView mRummyView;
    private View mUserPlayerLayout, mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout, mFifthPlayerLayout, mSixthPlayerLayout,
            searchGameView, mSmartCorrectionView, mGameResultsView, mMeldCardsView, splitRejectedView, winnerView;
    private RelativeLayout mDialogLayout;
    private FrameLayout mSubFragment;
    private Button mDeclareBtn;
    private ImageView mClosedCard;
    private ImageView mPlayer2Cards, mPlayer3Cards, mPlayer4Cards, mPlayer5Cards, mPlayer6Cards;
    private HashMap<String, GamePlayer> mGamePlayerMap;
    private String mDealerId = "";
    private RummyApplication mApplication;
    private TextView mGameShecduleTv, mWrongMeldTv;
    private CountDownTimer mGameScheduleTimer, mWrongMeldTimer, mRejoinTimer;
    private boolean mIsMelding = false;
    private String meldTimeOut = null, meldMsgUdid;
    private PlayingCard mJockerCard;
    private ArrayList<GamePlayer> mJoinedPlayersList;
    private ArrayList<ArrayList<PlayingCard>> mMeldGroupList;
    private ArrayList<PlayingCard> mSelectedCards;
    private List<LinearLayout> playerCards;

    private LoginResponse userData;
    private Button mShowBtn, mDropPlayer, sortCards;
    private boolean opponentValidShow = false;

    private OnResponseListener rejoinListner = new OnResponseListener(ShowEventResponse.class) {
        @Override
        public void onResponse(Object response) {
            if (response != null) {
                TLog.e(TAG, "rejoinListner :: " + response);
            }
        }
    };
    private HashMap<String, View> mPlayerBoxesForRanks = new HashMap<>();

    private void setDealerId(String dealerId) {
        // Null or empty ids keep the previous dealer, so mDealerId never goes back to empty once
        // it is set.
        if (dealerId != null && dealerId.length() > 0) {
            mDealerId = dealerId;
        }
    }

    private void broadCastEvents() {
        mApplication = (RummyApplication) mContext.getApplication();
        List<Event> events = mApplication.getEventList();
        List<Event> eventList = new ArrayList<>();
        eventList.addAll(events);
        // Replays a copy of the application's event list, so changes made to that list while the
        // events are handled cannot break the loop.
        for (Event event : eventList) {
            onMessageEvent(event);
        }
    }

    //Sets the players on the view
    private void setSeating(List<GamePlayer> players) {
        int position = 0;
        //Loop through the player list; with two players the second one sits on seat 4
        for (GamePlayer player : players) {
            position++;
            // For players [A, B], A gets seat 1 and B gets seat 4; with three players the seats
            // are 1, 2, 3. A list longer than six yields seats above 6, which match no case in
            // setUpPlayerUI, so those players are added to mJoinedPlayersList but never drawn.
            int seat = players.size() == 2 && position == 2 ? position + 2 : position;
            player.setBuyinammount(player.getMinimumBuyin());
            player.setSeat(String.valueOf(seat));
            mJoinedPlayersList.add(player);
            Log.d(TAG, "SEATING VIA: setSeating");
            setUpPlayerUI(player, false);
            if (mTableDetails != null)
                setPlayerPositionsOnTableBtn(mTableDetails, player, false);
        }
    }

    public List<GamePlayer> getJoinedPlayerList() {
        return mJoinedPlayersList;
    }

    private void resetDealer() {
        hideView(mUserPlayerLayout.findViewById(R.id.player_dealer_iv));
        hideView(mSecondPlayerLayout.findViewById(R.id.player_dealer_iv));
        hideView(mThirdPlayerLayout.findViewById(R.id.player_dealer_iv));
        hideView(mFourthPlayerLayout.findViewById(R.id.player_dealer_iv));
        hideView(mFifthPlayerLayout.findViewById(R.id.player_dealer_iv));
        hideView(mSixthPlayerLayout.findViewById(R.id.player_dealer_iv));
    }

    //setting the joined player details on the view
    private void setUpPlayerUI(GamePlayer player, boolean isRefresh) {
        Log.d(TAG, "Setting player position-->> " + player.getNick_name() + " (" + player.getPlace() + ")");

        // Keeps the level already known for this user, because the incoming player object replaces
        // the map entry's data.
        if (mGamePlayerMap.get(player.getUser_id()) != null)
            player.setPlayerlevel(mGamePlayerMap.get(player.getUser_id()).getPlayerlevel());
        // A missing seat falls back to seat 1, the user's own box. A non-numeric seat makes
        // parseInt throw.
        String seat = player.getSeat() != null ? player.getSeat() : "1";
        //For Crashlytics Only
        Crashlytics.setString("player_" + seat, player.getUser_id() + " - " + player.getNick_name());
        //Set user details on user box view
        switch (Integer.parseInt(seat)) {
            case 1:
                setUserDetails(mUserPlayerLayout, player, mDealerId, isRefresh);
                // Boxes are keyed by nick name, so two players with the same nick share one entry
                // and the later one wins.
                mPlayerBoxesForRanks.put(player.getNick_name(), mUserPlayerLayout);
                break;
            case 2:
                showView(mSecondPlayerLayout);
                setUpPlayerDetails(mSecondPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mSecondPlayerLayout);
                break;
            case 3:
                showView(mThirdPlayerLayout);
                setUpPlayerDetails(mThirdPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mThirdPlayerLayout);
                break;
            case 4:
                showView(mFourthPlayerLayout);
                setUpPlayerDetails(mFourthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mFourthPlayerLayout);
                break;
            case 5:
                showView(mFifthPlayerLayout);
                setUpPlayerDetails(mFifthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mFifthPlayerLayout);
                break;
            case 6:
                showView(mSixthPlayerLayout);
                setUpPlayerDetails(mSixthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mSixthPlayerLayout);
                break;
        }
    }

    /**
     * Same as setUpPlayerUI, but also shows the face-down hand image for opponents in seats 2 to 6
     * while a game is running.
     */
    private void setUpPlayerUIForRunningGame(GamePlayer player, boolean isRefresh) {
        Log.d(TAG, "Setting player position-->> " + player.getNick_name() + " (" + player.getPlace() + ")");
        if (mGamePlayerMap.get(player.getUser_id()) != null)
            player.setPlayerlevel(mGamePlayerMap.get(player.getUser_id()).getPlayerlevel());
        switch (Integer.parseInt(player.getSeat() != null ? player.getSeat() : "1")) {
            case 1:
                setUserDetails(mUserPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mUserPlayerLayout);
                break;
            case 2:
                showView(mSecondPlayerLayout);
                showView(mPlayer2Cards);
                setUpPlayerDetails(mSecondPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mSecondPlayerLayout);
                break;
            case 3:
                showView(mThirdPlayerLayout);
                showView(mPlayer3Cards);
                setUpPlayerDetails(mThirdPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mThirdPlayerLayout);
                break;
            case 4:
                showView(mFourthPlayerLayout);
                showView(mPlayer4Cards);
                setUpPlayerDetails(mFourthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mFourthPlayerLayout);
                break;
            case 5:
                showView(mFifthPlayerLayout);
                showView(mPlayer5Cards);
                setUpPlayerDetails(mFifthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mFifthPlayerLayout);
                break;
            case 6:
                showView(mSixthPlayerLayout);
                showView(mPlayer6Cards);
                setUpPlayerDetails(mSixthPlayerLayout, player, mDealerId, isRefresh);
                mPlayerBoxesForRanks.put(player.getNick_name(), mSixthPlayerLayout);
                break;
        }
    }

    public boolean isOpponentValidShow() {
        return opponentValidShow;
    }

    @Subscribe
    public void onMessageEvent(EngineRequest request) {
        try {
            // Commands are handled only when the request is for this table; request_join_table is
            // acted on only when it names a different table.
            if (request.getTableId().equalsIgnoreCase(tableId)) {
                if (request.command.equalsIgnoreCase("meld")) {
                    ((TableActivity) mContext).closeSettingsMenu();
                    String succUserId = request.getSucessUserId();
                    String nickName = request.getSucessUserName();
                    if (succUserId != null && nickName != null) {
                        // The user's own successful show only locks their controls; an opponent's
                        // show starts the meld countdown and opens declaring.
                        if (succUserId.equalsIgnoreCase(userData.getUserId())) {
                            showView(mClosedCard);
                            setUserOptionsOnValidShow();
                        } else {
                            showView(mClosedCard);
                            meldTimeOut = request.getTimeout();
                            opponentValidShow = true;
                            SoundPoolManager.getInstance().playSound(R.raw.meld);
                            ((TableActivity) mContext).dismissScoreBoard();
                            removeGameResultFragment();
                            // These flags lock leaving and end any toss or deal state once a valid
                            // show is placed.
                            canLeaveTable = false;
                            isPlacedShow = true;
                            isTossEventRunning = false;
                            isCardsDistributing = false;
                            meldMsgUdid = request.getMsg_uuid();
                            startMeldTimer(Integer.parseInt(Utils.formatString(request.getTimeout())),
                                    String.format("%s placed valid show , %s", nickName,
                                            mContext.getString(R.string.meld_success_msg)), mGameShecduleTv);
                            // With cards still in hand the user can declare, so Show is hidden and
                            // Declare is enabled. With no cards, Declare is shown but Show, Drop
                            // and Sort stay disabled.
                            if (getTotalCards() > 0) {
                                invisibleView(mShowBtn);
                                disableView(mShowBtn);
                                showView(mDeclareBtn);
                                enableView(mDeclareBtn);
                                if (!((TableActivity) mContext).isIamBackShowing())
                                    showDeclareHelpView();
                            } else {
                                showView(mDeclareBtn);
                                showView(mShowBtn);
                                disableView(mShowBtn);
                                disableView(mDropPlayer);
                                disableView(sortCards);
                            }
                        }

                    }
                } else if (request.command.equalsIgnoreCase("wrong_meld_correction")) {
                    // A wrong-meld correction means the user's show is in progress, so leaving is
                    // locked and the toss and deal states are cleared.
                    isCardsDistributing = false;
                    isTossEventRunning = false;
                    canLeaveTable = false;
                    isUserPlacedValidShow = true;
                    showView(mSubFragment);
                    hideView(mGameResultsView);
                    hideView(mMeldCardsView);
                    showView(mSmartCorrectionView);
                    isSmartCorrectionShowing = true;
                    setSmartCorrectionView(request);
                    startWrongMeldTimer(
                            Integer.parseInt(Utils.formatString(request.getTimeout())),
                            "Please send your cards: ");

                } else if (request.command.equalsIgnoreCase("rejoin")) {
                    showView(getGameResultsMessageView());
                    hideWinnerView(mDialogLayout, winnerView, searchGameView, splitRejectedView);
                    showRejoinTablePopUp("Sorry, you are eliminated from this table. Do you want to rejoin?", request.getMsg_uuid());
                    startRejoinTimer(Integer.parseInt(Utils.formatString(request.getTimeout())));
                } else if (request.command.equalsIgnoreCase("split")) {
                    cancelTimer(mGameScheduleTimer);
                    hideView(getGameResultsMessageView());
                    hideWinnerView(mDialogLayout, winnerView, searchGameView, splitRejectedView);
                    String msg = "Player " + request.getRequester() + " placed a request to Split the prize money. Do you agree to split?";
                    showSplitPopUp(msg, request.getMsg_uuid());
                    startSplitTimer(Integer.parseInt(Utils.formatString(request.getTimeout())), msg, request.getMsg_uuid());
                }
            } else if (request.getCommand().equalsIgnoreCase("request_join_table")) {
                //Request for another table: reset this one and switch to the requested table
                resetAllPlayers();
                resetDealer();
                mRummyView.removeViews();
                mRummyView.invalidate();
                removeGameResultFragment();
                removeMeldCardsFragment();
                mSelectedCards.clear();
                playerCards.clear();
                mMeldGroupList.clear();
                clearData();
                ((RummyApplication) mContext.getApplication()).setJoinedTableIds(request.getTableId());
                ((TableActivity) mContext).updateFragment(tableId, request.getTableId(), "tournament");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(TAG, "" + e);
        }

    }

    private void setSmartCorrectionView(final EngineRequest request) {
        setSmartCorrectionMeldView(mSmartCorrectionView, mJockerCard, request);
        ImageView mCloseImageView = mSmartCorrectionView.findViewById(R.id.pop_up_close_btn);
        // Closing the popup and "no thanks" both send a decline; only sc_btn sends an accept. Each
        // handler stops the wrong-meld countdown so it cannot fire after the user has answered.
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(mWrongMeldTv);
                cancelTimer(mWrongMeldTimer);
                sendSmartCorrectionAcceptRequest(request.getMsg_uuid(), false, request.getGameId());
                isSmartCorrectionShowing = false;
                hideView(mSmartCorrectionView);
            }
        });
        ((Button) mSmartCorrectionView.findViewById(R.id.no_thanks_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(mWrongMeldTv);
                cancelTimer(mWrongMeldTimer);
                isSmartCorrectionShowing = false;
                hideView(mSmartCorrectionView);
                sendSmartCorrectionAcceptRequest(request.getMsg_uuid(), false, request.getGameId());
            }
        });

        ((Button) mSmartCorrectionView.findViewById(R.id.sc_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(mWrongMeldTv);
                cancelTimer(mWrongMeldTimer);
                isSmartCorrectionShowing = false;
                hideView(mSmartCorrectionView);
                sendSmartCorrectionAcceptRequest(request.getMsg_uuid(), true, request.getGameId());
            }
        });
    }

    private void startRejoinTimer(int seconds) {
        try {
            cancelTimer(mRejoinTimer);
            // Seconds become int milliseconds, e.g. 30 gives 30000 ms with a tick each second
            // showing 29, 28, and so on. Values above about 2,147,483 seconds overflow the int
            // product.
            mRejoinTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TextView dialogMsg = searchGameView.findViewById(R.id.dialog_msg_tv);
                    dialogMsg.setText("Sorry, you are eliminated from this table." +
                            "Do you want to rejoin ? time left [ " + millisUntilFinished / 1000 + " ] seconds");
                    dialogMsg.setTextSize(14);
                }

                @Override
                public void onFinish() {
                    // No answer before the countdown ends takes the user off the table.
                    leaveTable();
                }
            };
            mRejoinTimer.start();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in startRejoinTimer :: " + e.getMessage());
        }
    }

    private void startSplitTimer(int seconds, final String msg, final String msg_uuid) {
        try {
            cancelTimer(mRejoinTimer);
            // The split countdown reuses mRejoinTimer, so starting a split cancels a running
            // rejoin countdown and a later rejoin cancels the split one; only one of the two can
            // run at a time.
            mRejoinTimer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TextView dialogMsg = searchGameView.findViewById(R.id.dialog_msg_tv);
                    dialogMsg.setText(msg + " Please respond in " + millisUntilFinished / 1000 + " seconds");
                    dialogMsg.setTextSize(14);
                }

                @Override
                public void onFinish() {
                    // No answer before the countdown ends counts as declining the split.
                    sendSplitAcceptRequest(msg_uuid, false);
                    cancelTimer(mRejoinTimer);
                    hideView(searchGameView);
                }
            };
            mRejoinTimer.start();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in startRejoinTimer :: " + e.getMessage());
        }
    }

    private void sendSmartCorrectionAcceptRequest(String msg_uuid, boolean accept, String gameId) {
        SmartCorrectionRequest correctionRequest = new SmartCorrectionRequest();
        correctionRequest.setType("+OK");
        correctionRequest.setText("200");
        correctionRequest.setGameId(gameId);
        // Only the agree flag differs between accept and decline; type "+OK" and text "200" are
        // sent either way.
        correctionRequest.setAgree(accept ? "1" : "0");
        correctionRequest.setUuid(msg_uuid);
        correctionRequest.setTableId(tableId);
        correctionRequest.setUserId(userData.getUserId());
        correctionRequest.setNickName(userData.getNickName());
        correctionRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(correctionRequest), null);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }

    private void sendSplitAcceptRequest(String msg_uuid, boolean accept) {
        RejoinRequest correctionRequest = new RejoinRequest();
        // Accept sends "+OK" and decline sends "-ERR"; the same RejoinRequest type carries both
        // answers.
        correctionRequest.setType(accept ? "+OK" : "-ERR");
        correctionRequest.setUuid(msg_uuid);
        correctionRequest.setTableId(tableId);
        correctionRequest.setUserId(userData.getUserId());
        correctionRequest.setNickName(userData.getNickName());
        correctionRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(correctionRequest), null);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }

    private void sendRejoinRequest(String msg_uuid) {
        RejoinRequest correctionRequest = new RejoinRequest();
        // A rejoin is always sent as an accept, and its listener only logs the reply.
        correctionRequest.setType("+OK");
        correctionRequest.setUuid(msg_uuid);
        correctionRequest.setTableId(tableId);
        correctionRequest.setUserId(userData.getUserId());
        correctionRequest.setNickName(userData.getNickName());
        correctionRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(correctionRequest), rejoinListner);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }

    private void setUserOptionsOnValidShow() {
        // Show ends up invisible and disabled; Declare is hidden as well, because the user has
        // already shown.
        showView(mShowBtn);
        invisibleView(mShowBtn);
        invisibleView(mDeclareBtn);
        disableView(mShowBtn);
        dismissToolTipView();
        disableView(mDropPlayer);
        disableView(sortCards);
        canLeaveTable = false;
        isCardsDistributing = false;
        isTossEventRunning = false;
        isUserPlacedValidShow = true;
    }

    private void startMelding() {
        Log.d(TAG, "Inside startMelding************************************");
        // The flag is set before the meld fragment launches so it is already true when that
        // fragment starts.
        mIsMelding = true;
        launchMeldFragment();
    }
}
