package in.glg.rummy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.crashlytics.android.Crashlytics;
import in.glg.rummy.CommonMethods.CommonMethods;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.actionmenu.ActionItem;
import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.activities.BaseActivity;
import in.glg.rummy.adapter.TourneyResultsAdapter;
import in.glg.rummy.anim.Animation;
import in.glg.rummy.anim.AnimationListener;
import in.glg.rummy.anim.TransferAnimation;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.CardDiscard;
import in.glg.rummy.api.requests.LeaveTableRequest;
import in.glg.rummy.api.requests.RebuyRequest;
import in.glg.rummy.api.requests.TableDetailsRequest;
import in.glg.rummy.api.requests.TournamentsDetailsRequest;
import in.glg.rummy.api.response.CheckMeldResponse;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.RebuyResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.api.response.TableDeatailResponse;
import in.glg.rummy.api.response.TableExtraResponce;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.enums.GameEvent;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.Game;
import in.glg.rummy.models.GameDetails;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Levels;
import in.glg.rummy.models.MeldBox;
import in.glg.rummy.models.MeldCard;
import in.glg.rummy.models.MeldReply;
import in.glg.rummy.models.MeldRequest;
import in.glg.rummy.models.Middle;
import in.glg.rummy.models.PickDiscard;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.RejoinRequest;
import in.glg.rummy.models.ScoreBoard;
import in.glg.rummy.models.SearchTableRequest;
import in.glg.rummy.models.SmartCorrectionRequest;
import in.glg.rummy.models.SplitRequest;
import in.glg.rummy.models.Stack;
import in.glg.rummy.models.TableCards;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.models.Tourney;
import in.glg.rummy.models.User;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.ErrorCodes;
import in.glg.rummy.utils.MyWebEngage;
import in.glg.rummy.utils.PlayerComparator;
import in.glg.rummy.utils.PrefManagerTracker;
import in.glg.rummy.utils.SlideAnimation;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import in.glg.rummy.view.RummyView;
import in.kpr.indigorummy.NetworkProvider.VolleySingleton;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Game screen for one table. Server replies arrive through the OnResponseListener fields below,
 * each typed to its response class.
 * Table screen fragment. It binds the table's views and the settings list from its host activity.
 * It handles clicks on the table controls and on settings items itself.
 * Game table screen that handles rebuy, discards, autoplay, rejoin and split prompts for a single
 * table.
 * Screen for one table, identified by tableId. It reacts to game events such as toss, seating,
 * turns, show, drop and quit across seats 1 to 6, where seat 1 is the local user.
 */
public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static fields are shared by every instance of this fragment, so the last assignment from any
     * table wins.
     * Static list of event names waiting to be posted. Each name also keys its timestamp in
     * PrefManagerTracker, as read in getTrackSharedPrefs.
     */
    public static ArrayList<String> alTrackList = new ArrayList<>();
    /**
     * This is shared by all instances, and every use casts it to TableActivity, so it must hold a
     * TableActivity.
     * This is static, so it is shared by every instance. setIdsToViews reads it for the settings
     * list and the drawer, so it must be set before that method runs.
     * Static and cast to TableActivity in every branch, so a different host throws
     * ClassCastException, which the handler catches.
     * Because this field is static, every TablesFragment shares the activity assigned last. The
     * timers cast it to TableActivity.
     */
    public static FragmentActivity mContext;
    /**
     * This is static, so the last value written is seen by every instance. It starts as "".
     */
    public static String myTableId = "";
    /**
     * Log lines from this fragment appear under the GameEngine class name.
     */
    private static final String TAG = GameEngine.class.getName();
    /**
     * Quick-action item ids; they must stay distinct so a tap can be told apart.
     */
    private static final int ID_DISCARD = 1;
    private static final int ID_GROUP = 2;

    private RummyApplication mApplication;
    private String tableId;

    private DrawerLayout mDrawerLayout;
    private QuickAction mQuickAction;

    // variables for game screen
    private RummyView mRummyView;
    private ImageView mSettingsBtn;
    private SimpleTooltip simpleTooltip;
    private FrameLayout mSubFragment;
    private Dialog mLeaveDialog;
    private ActionItem mGroupView, mDiscardView;

    // table screen
    private TextView mTableId;
    private TextView game_id_tb;

    private Dialog disqualifyDialog;
    private CountDownTimer mGameScheduleTimer;
    private RelativeLayout mDialogLayout;
    private ImageView mLeaveTableBtn;
    private ImageView mLobbyBtn;
    private TextView mGameType;
    private TextView mPrizeMoney;

    private TableDetails mTableDetails;
    private List<GamePlayer> mPlayersList;
    private List<Levels> mLevels;

    private LoginResponse userData;
    private Button mDropPlayer;
    private CheckBox mAutoDropPlayer;
    private Dialog dropDialog;

    // timer
    private RummyCountDownTimer meldTimer;
    private TextView mGameShecduleTv;

    private ImageView mPlayer2Cards, mPlayer3Cards, mPlayer4Cards, mPlayer5Cards, mPlayer6Cards;
    private ImageView mPlayer2TossCard, mPlayer3TossCard, mPlayer4TossCard, mPlayer5TossCard, mPlayer6TossCard;

    // card distribution
    private ImageView mFaceDownCards;
    private ImageView mOpenCard;
    private String meldMsgUdid;
    private ImageView mClosedCard;
    private ArrayList<PlayingCard> cardStack;
    private ImageView mJokerCard;
    private ImageView mOpenJokerCard;

    private RelativeLayout mDummyOpenDeckLayout;

    private ArrayList<LinearLayout> mSelectedLayoutList;
    private ArrayList<ImageView> mSelectedImgList;
    private PlayingCard mDiscardedCard;
    private RelativeLayout mUserDiscardLaout;
    private ArrayList<PlayingCard> slotCards;
    private View mMeldCardsView;
    private boolean userNotDeclaredCards;
    private ArrayList<PlayingCard> mSelectedCards;

    private ArrayList<View> mPlayerBoxesAll = new ArrayList<>();
    private TextView entry_tourney_tv, rebuy_tourney_tv, tid_tourney_tv, balance_tourney_tv;
    private TextView gameid_tourney_tv, bet_tourney_tv, game_level_tv, level_number_tv;
    private TextView levelTimerValue;
    private ImageView collapseTourneyInfo, expandTourneyInfo;

    private LinearLayout tourney_expanded_layout;

    private boolean actionPerformed = false;

    private ImageView mExtraTimeBtn;
    private boolean autoExtraTime = false;
    /**
     * autoPlayCount holds a numeric string, starting at "0". "-1" means no count is tracked.
     */
    private String autoPlayCount = "0";

    private TextView autoplay_count_player_2, autoplay_count_player_3, autoplay_count_player_4, autoplay_count_player_5,
            autoplay_count_player_6;

    /**
     * This is cleared in the last 10 seconds before a game starts and while a show is being
     * checked.
     */
    private boolean canLeaveTable = true;

    private View searchGameView;

    private ArrayList<PlayingCard> faceDownCardList;
    private ArrayList<PlayingCard> faceUpCardList;
    private Drawable mDiscardImage;
    private PlayingCard mJockerCard;
    private PlayingCard tempDiscardedCard;
    private boolean canShowCardDistributeAnimation = true;

    int cardsSize = 12;
    int timeLeft;
    int count = 0;
    JSONObject jsonObject;
    private OnResponseListener checkMeldListner = new OnResponseListener(CheckMeldResponse.class) {
        @Override
        public void onResponse(Object o) {
            if (o != null) {
                // A null response leaves the pre-meld score as it is.
                updateScoreOnPreMeld((CheckMeldResponse) o, mMeldCardsView);
            }

        }
    };
    private String strIsTourneyTable = "";
    private OnResponseListener autoPLayListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {
            // The response body is not read; every reply triggers a fresh fetch of the table
            // details.
            getTableDetailsFromAutoPlayResult();
        }
    };

    private OnResponseListener cardPickListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {

        }
    };

    private OnResponseListener declareListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {
            // The meld cards fragment is removed only on a non-null response.
            if (o != null) {
                removeMeldCardsFragment();
            }
        }
    };

    private OnResponseListener disCardListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {
        }
    };

    private OnResponseListener dropPlayerListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {

            // Only a null response clears the card views; a non-null reply leaves them unchanged.
            if (o == null) {

                mRummyView.removeAllViews();
            }
        }
    };

    private OnResponseListener extraTimeListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {

            JoinTableResponse response = (JoinTableResponse) o;
            if (response == null) {
                return;
            }
            // getCode() must hold a decimal integer; anything else throws NumberFormatException
            // out of this callback.
            int code = Integer.parseInt(response.getCode());

            if (response != null && code == ErrorCodes.SUCCESS) {

                // A successful request consumes any pending auto extra-time event and resets the
                // auto timer display to zero.
                mAutoExtraTimeEvent = null;
                mUserAutoTimerTv.setText("0");
                mGameShecduleTv.setText(mContext.getString(R.string.user_chosen_extra_time_msg));
                showView(mGameShecduleTv);
                // Restarts the user's turn countdown with the timeout the server granted.
                handleTurnUpdateEvent(Integer.parseInt(userData.getUserId()), response.getTimeOut());
                showView(mUserAutoChunksLayout);
            } else if (code == ErrorCodes.ALREADY_REQUESTED_EXTRATIME) {

                showGenericDialog(mContext, mContext.getString(R.string.extra_time_err_msg));
            }

        }
    };
    private OnResponseListener rebuyResponseListener = new OnResponseListener(RebuyResponse.class) {

        @Override
        public void onResponse(Object response) {

            try {

                RebuyResponse rebuyResponse = (RebuyResponse) response;

                if (rebuyResponse != null) {

                    // The user's seat is found by matching the shown player name to the login
                    // nickname, ignoring case. The first match wins, and if none matches no chip
                    // count changes.
                    for (int i = 0; i < mPlayerBoxesAll.size(); i++) {

                        TextView playerNameTv = mPlayerBoxesAll.get(i).findViewById(R.id.player_name_tv);
                        String name = playerNameTv.getText().toString();

                        if (name.equalsIgnoreCase(userData.getNickName())) {
                            // The "0.#" pattern keeps at most one decimal and drops a trailing
                            // zero, so 150.0 shows as "150" and 99.56 as "99.6".
                            DecimalFormat decimalFormat = new DecimalFormat("0.#");
                            Log.e("TwoTables", decimalFormat.format(Float.valueOf(rebuyResponse.getTable_ammount())) + "@211");
                            TextView chips = mPlayerBoxesAll.get(i).findViewById(R.id.player_points_tv);

                            chips.setText("" + decimalFormat.format(Float.valueOf(rebuyResponse.getTable_ammount())));
                            mPlayerBoxesAll.get(i).findViewById(R.id.player_points_tv).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    private Dialog showDialog;

    private LinearLayout mGameDeckLayout;
    // The table buttons are shown only while none of these screens is showing
    private boolean isMeldFragmentShowing = false;
    private boolean isSmartCorrectionShowing = false;
    private View mSmartCorrectionView;

    private View mReshuffleView;
    private boolean isGameResultsShowing = false;
    private boolean isGameStarted = false;

    private ArrayList<ArrayList<PlayingCard>> mMeldGroupList;

    private View splitRejectedView;
    private View winnerView;
    private boolean isSplitRequested = false;
    private boolean isWinnerEventExecuted = false;

    // animation
    private boolean isCardsDistributing = false;
    private boolean isTossEventRunning = false;

    private TextView mWrongMeldTv;

    private CountDownTimer mWrongMeldTimer, mRejoinTimer;
    private Button mDeclareBtn;
    private Button mShowBtn;
    private Button sortCards;
    private View mGameResultsView;
    private boolean isYourTurn = false;
    private boolean isPlacedShow = false;
    private boolean isUserPlacedValidShow = false;
    private boolean opponentValidShow = false;

    /**
     * Static, so one picked-card flag is shared by all table fragments.
     * Static, so every instance of this fragment shares one value. While it is false, the next
     * open-deck pick skips all joker checks.
     */
    private static boolean isCardPicked = false;
    private boolean isUserDropped = false;

    private OnResponseListener leaveTableListner = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {

            JoinTableResponse response = (JoinTableResponse) o;

            if (response != null) {

                int code = Integer.parseInt(response.getCode());

                // NOT_ACCEPTABLE is handled like SUCCESS, so in both cases the table is treated as
                // left.
                if (code == ErrorCodes.SUCCESS || code == ErrorCodes.NOT_ACCEPTABLE) {

                    ((TableActivity) mContext).resetPlayerIconsOnTableBtn(tableId);

                    // Leaving the last joined table closes the activity. Otherwise the activity
                    // switches to another joined table.
                    if (((RummyApplication) mContext.getApplication()).getJoinedTableIds().size() == 0) {
                        mContext.finish();
                    } else {
                        ((TableActivity) mContext).updateTableFragment(tableId);
                    }
                }
            }
            // Runs for every response, including null, so the loading dialog never stays up after
            // this call.
            dismissLoadingDialog();
        }
    };

    private TournamentDetailsResponse mTourneyDetailsResponse;
    private List<LinearLayout> playerCards;
    private View mUserTimerRootLayout, mUserAutoTimerRootLayout;
    private TextView mUserTimerTv, mUserAutoTimerTv;
    private TextView mFifthPlayerTimerTv, mSixthPlayerTimerTv, mThirdPlayerTimerTv, mFourthPlayerTimerTv, mSecondPlayerTimerTv;
    private TextView mFifthPlayerAutoTimerTv, mSixthPlayerAutoTimerTv, mThirdPlayerAutoTimerTv, mFourthPlayerAutoTimerTv, mSecondPlayerAutoTimerTv;
    private CountDownTimer playerTurnOutTimer;
    private View mUserPlayerLayout, mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout, mFifthPlayerLayout, mSixthPlayerLayout;
    private View mSecondPlayerTimerLayout, mThirdPlayerTimerLayout, mFourthPlayerTimerLayout,
            mFifthPlayerTimerLayout, mSixthPlayerTimerLayout;
    private View mSecondPlayerAutoTimerLayout, mThirdPlayerAutoTimerLayout, mFourthPlayerAutoTimerLayout,
            mFifthPlayerAutoTimerLayout, mSixthPlayerAutoTimerLayout;

    private View mUserAutoChunksLayout, mSecondPlayerAutoChunksLayout, mThirdPlayerAutoChunksLayout, mFourthPlayerAutoChunksLayout,
            mFifthPlayerAutoChunksLayout, mSixthPlayerAutoChunksLayout;

    private RelativeLayout normal_game_bar, tourneyBar;
    private int tourneyInfoMaxHeight;
    private RelativeLayout mDummyLayout;
    // Dummy views holding the closed card images
    private ArrayList<ImageView> mDummyViews = new ArrayList<>();
    private String mTourneyId;
    private ImageView mGameLogoIv;
    private LinearLayout player_2_autoplay_box;
    private LinearLayout player_3_autoplay_box;
    private LinearLayout player_4_autoplay_box;
    private LinearLayout player_5_autoplay_box;
    private LinearLayout player_6_autoplay_box;

    private TournamentDetailsResponse mLevelsResponse;
    private boolean isTourneyEnd;
    private TextView mBet;
    private TextView rank_tourney_tv;
    private TextView tourney_type_tv;
    private TextView tourney_prize_tv;
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();
    private boolean mIamBack = false;
    private ArrayList<PlayingCard> mCards;
    private ArrayList<GamePlayer> mJoinedPlayersList;
    private boolean mIsMelding = false;
    private int mNoOfGamesPlayed = 0;
    private HashMap<String, GamePlayer> mGamePlayerMap;
    /**
     * A negative value means no auto-play replay is done. A count of 0 ends response handling
     * early.
     */
    private int mUserAutoPlayCount = -1;
    private OnResponseListener meldListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {

            if (o != null) {

                removeMeldCardsFragment();

                ShowEventResponse response = (ShowEventResponse) o;

                int responseCode = Integer.parseInt(response.getCode());

                if (responseCode == ErrorCodes.SUCCESS) {

                    // Animation data and selection are cleared before the card views are removed,
                    // then the view is redrawn empty.
                    clearAnimationData();
                    clearSelectedCards();
                    mRummyView.removeViews();
                    mRummyView.invalidate();
                    showView(mGameShecduleTv);

                    // The meld timer value from the response must be a decimal integer; the
                    // schedule timer counts down from it.
                    startGameScheduleTimer(Integer.parseInt(response.getMeldtimer()), true);

                    hideView(mDeclareBtn);
                    disableView(sortCards);

                    // After a successful meld the user can no longer declare, sort or act on cards
                    // for this deal.
                    disableUserOptions();
                }
            }

        }
    };
    private LinearLayout levelTimerLayout;
    private String meldTimeOut = null;
    private Event mPlayersRank;
    private boolean isGameDescheduled = false;
    private String mDealerId = "";
    /**
     * Counts the player-timer ticks during which the schedule message has been visible.
     */
    private int messageVisibleCount = 1;
    /**
     * playerUserId is -1 while no player's auto play count is tracked.
     */
    private int playerUserId = -1;
    private OnResponseListener rejoinListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {

            if (o != null) {

                TLog.e(TAG, "rejoinListner :: " + o);
            }
        }
    };

    private OnResponseListener searchTableResponse = new OnResponseListener(JoinTableResponse.class) {

        @Override
        public void onResponse(Object o) {

            // Dismissed before the null check so the dialog closes even when no response arrives.
            dismissDialog();

            if (o != null) {

                JoinTableResponse response = (JoinTableResponse) o;
                int code = Integer.parseInt(response.getCode());

                // PLAYER_ALREADY_INPLAY counts as a successful join, so the user is moved to the
                // returned table either way.
                if (code == ErrorCodes.PLAYER_ALREADY_INPLAY || code == ErrorCodes.SUCCESS) {

                    // Players, dealer, winner dialog and results are cleared before switching so
                    // nothing from the previous game shows on the new table.
                    resetAllPlayers();
                    resetDealer();
                    ((RummyApplication) mContext.getApplication()).setJoinedTableIds(response.getTableId());
                    removeWinnerDialog();
                    removeGameResultFragment();
                    ((TableActivity) mContext).updateFragment(tableId, response.getTableId(), null);
                } else if (code == ErrorCodes.LOW_BALANCE) {

                    showGenericDialog(mContext, "You don't have enough balance to join this table");
                } else if (code == ErrorCodes.TABLE_FULL) {

                    showGenericDialog(mContext, "This table is full");
                }
            }
        }
    };

    /**
     * SHOW responses reach this listener and are ignored.
     */
    private OnResponseListener showEventListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {

        }
    };

    private OnResponseListener slotEventListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {

            // As with declare, only a non-null response removes the meld cards fragment.
            if (o != null) {
                removeMeldCardsFragment();
            }
        }
    };

    private OnResponseListener splitListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object o) {

        }
    };

    private OnResponseListener tableDetailsListner = new OnResponseListener(TableDeatailResponse.class) {

        @Override
        public void onResponse(Object o) {

            TableDeatailResponse response = (TableDeatailResponse) o;

            // Details may arrive for any joined table, so only a response whose table id matches
            // this fragment's, ignoring case, is applied. A null response or table id is dropped.
            if (response != null && response.getTableId() != null && response.getTableId().equalsIgnoreCase(tableId)) {

                strIsTourneyTable = response.getTournamentTable();
                handleGetTableDetailsEvent(response.getTableDeatils(), response.getTimestamp());
            }
        }
    };
    private Event mAutoExtraTimeEvent = null;
    private CountDownTimer levelTimer;
    // The rebuy answer countdown; not levelTimer, which a new level timer cancels.
    private CountDownTimer rebuyTimer;
    private ImageView mUserTossCard;
    /**
     * Mirrors the auto-drop checkbox and is updated only through setAutoDropSetting.
     */
    private boolean autoDropPlayerFlag = false;

    private OnResponseListener tableExtraLisner = new OnResponseListener(TableExtraResponce.class) {
        @Override
        public void onResponse(Object obj) {
            TableExtraResponce response = (TableExtraResponce) obj;
            if (response != null) {
                List<PickDiscard> discardsList = null;
                // Any pick or discard entry marks the card as picked. The flag is static, so every
                // instance of this fragment shares it, and this branch never sets it back to
                // false.
                if (response.getPickDiscardsList().size() > 0) {
                    isCardPicked = true;
                    Log.e(TAG, "CARD PICKED");
                } else {
                    Log.e(TAG, "CARD NOT PICKED");
                }

                // A show or meld event held in Utils is replayed through doShowTemp or doMeldTemp
                // when one is present. Otherwise the null is only logged.
                if (Utils.SHOW_EVENT != null) {
                    Log.w(TAG, "SHOW REQUEST: " + Utils.SHOW_EVENT.getEventName());
                    doShowTemp(Utils.SHOW_EVENT);
                } else {
                    Log.w(TAG, "SHOW REQUEST IS NULL");
                }

                if (Utils.MELD_REQUEST != null) {
                    Log.w(TAG, "MELD REQUEST: " + Utils.MELD_REQUEST.getEventName());
                    doMeldTemp(Utils.MELD_REQUEST);
                } else {
                    Log.w(TAG, "MELD REQUEST IS NULL");
                }

                getTournamentDetails();

                ScoreBoard scoreBoard = response.getScoreBoard();
                Event gameResultEvent = response.getEvent();
                if (scoreBoard != null) {
                    List<Game> game = scoreBoard.getGame();
                    if (game != null && game.size() > 0) {
                        ((TableActivity) mContext).clearScoreBoard();
                        for (Game aGame : game) {
                            List<User> gamePlayer = aGame.getGamePlayer();
                            Event event = new Event();
                            event.setGameId(aGame.getGameId());
                            event.setTableId(response.getTableId());
                            List<GamePlayer> gamePlayers = new ArrayList<>();
                            if (gamePlayer != null && gamePlayer.size() > 0) {
                                for (User user : gamePlayer) {
                                    GamePlayer convertUser = new GamePlayer();
                                    convertUser.setUser_id(user.getUser_id());
                                    convertUser.setNick_name(user.getNick_name());
                                    convertUser.setScore(user.getScore());
                                    convertUser.setTotalScore(user.getTableScore());
                                    gamePlayers.add(convertUser);
                                }
                            } else {
                                // When a game has no player list, one entry is built for the
                                // logged-in user from the game's own fields. The game score is
                                // used as both score and total score.
                                GamePlayer convertUser = new GamePlayer();
                                convertUser.setUser_id(userData.getUserId());
                                convertUser.setNick_name(aGame.getNickName());
                                convertUser.setPoints(aGame.getPoints());
                                convertUser.setScore(aGame.getScore());
                                convertUser.setTotalScore(aGame.getScore());
                                convertUser.setResult(aGame.getResult());
                                gamePlayers.add(convertUser);
                            }
                            if (gamePlayers.size() > 0) {
                                event.setPlayer(gamePlayers);
                                ((TableActivity) mContext).setGameResultEvents(event);
                            }
                        }
                    }
                }
                discardsList = response.getPickDiscardsList();
                if (discardsList != null && discardsList.size() > 0) {
                    /**
                     * check for discard cards and update in UI.
                     */
                    for (PickDiscard pickDiscard : discardsList) {
                        if (pickDiscard.getType().equalsIgnoreCase("discard")) {
                            // turnCount goes up by one for every discard entry in the response.
                            // Pick entries are not counted.
                            turnCount++;
                            Event event = new Event();
                            event.setTableId(response.getTableId());
                            event.setFace(pickDiscard.getFace());
                            event.setSuit(pickDiscard.getSuit());
                            event.setNickName(pickDiscard.getNickName());
                            ((TableActivity) mContext).addDiscardToPlayer(event);
                        }
                    }
                }
                ArrayList<PickDiscard> discardsAutoPlayList = new ArrayList<>();
                if (discardsList != null && discardsList.size() > 0) {
                    for (PickDiscard discard : discardsList) {
                        // The auto-play flag and the user id come back as strings. They are
                        // compared as text, ignoring case, against "true" and the logged-in user's
                        // id.
                        if (discard.getType().equalsIgnoreCase("discard") && discard.getAutoPlay().equalsIgnoreCase(
                                "true") && discard.getUserId().equalsIgnoreCase(userData.getUserId())) {
                            discardsAutoPlayList.add(discard);
                        }
                    }
                    if (discardsAutoPlayList.size() > 0) {
                        // Only this user's latest auto-played discard is removed from the hand. It
                        // is removed only while slotCards holds more cards than cardStack.
                        PickDiscard pickDiscard = discardsAutoPlayList.get(discardsAutoPlayList.size() - 1);
                        PlayingCard pc = new PlayingCard();
                        pc.setFace(pickDiscard.getFace());
                        pc.setSuit(pickDiscard.getSuit());
                        if (slotCards != null && cardStack != null) {
                            if (slotCards.size() > cardStack.size()) {
                                String face = pc.getFace();
                                String suit = pc.getSuit();
                                for (PlayingCard card : slotCards) {
                                    String cardFace = card.getFace();
                                    String cardSuit = card.getSuit();
                                    // Face and suit are matched ignoring case, and only the first
                                    // matching card is removed. The break is required: removing
                                    // inside a for-each and then going on would throw
                                    // ConcurrentModificationException.
                                    if (face.equalsIgnoreCase(cardFace) && suit.equalsIgnoreCase(cardSuit)) {
                                        slotCards.remove(card);
                                        break;
                                    }
                                }
                                setCardsOnIamBack(slotCards);
                            }
                        }
                    }
                    // Returning here when the count is already 0 also skips the GAME_RESULT
                    // forwarding further down, not only the replay of auto-played discards.
                    if (mUserAutoPlayCount == 0) return;
                    // The count goes down once per response. If it started at -1 it becomes -2,
                    // and the replay below is skipped.
                    mUserAutoPlayCount--;
                    if (discardsAutoPlayList.size() > 0) {
                        if (mUserAutoPlayCount > -1) {
                            int length = 0;
                            // This picks where the replay starts. With 5 auto discards and a count
                            // of 2, length is 5 - 2 = 3, and the loop shows only index 3. A count
                            // of 5 or more keeps length at 0 and replays indexes 0 to 3. A count
                            // of 0 gives length 5, which is reduced to 4, and the loop shows
                            // nothing.
                            if (!(mUserAutoPlayCount >= discardsAutoPlayList.size())) {
                                length = discardsAutoPlayList.size() - mUserAutoPlayCount;
                                if (length == discardsAutoPlayList.size()) {
                                    length = discardsAutoPlayList.size() - 1;
                                }
                            }
                            // The loop stops before the last auto discard. That card was already
                            // taken out of slotCards above.
                            for (int i = length; i < discardsAutoPlayList.size() - 1; i++) {
                                PickDiscard pickDiscard = discardsAutoPlayList.get(i);
                                Event event = new Event();
                                event.setFace(pickDiscard.getFace());
                                event.setSuit(pickDiscard.getSuit());
                                event.setAutoPlay(pickDiscard.getAutoPlay());
                                event.setUserId(Integer.parseInt(pickDiscard.getUserId()));
                                event.setNickName(pickDiscard.getNickName());
                                event.setTableId(response.getTableId());
                                PlayingCard pc = new PlayingCard();
                                pc.setFace(event.getFace());
                                pc.setSuit(event.getSuit());
                                showAutoDiscardedCards(event, pc);
                            }
                        }
                    }

                }
                // Only an event named GAME_RESULT is passed on as the last hand. Other event names
                // are ignored.
                if (gameResultEvent != null && gameResultEvent.getEventName().equalsIgnoreCase("GAME_RESULT")) {
                    ((TableActivity) mContext).updateLastHandEvent(gameResultEvent.getTableId(), gameResultEvent);
                }
            }
        }
    };
    private int turnCount = 0;
    private String winnerId = "";
    private String discardedCardChildTag = "";
    private String mGameId = "";
    private HashMap<String, View> mPlayerBoxesForRanks = new HashMap<>();
    private boolean isTourneyBarVisible = false;
    private OnResponseListener tournamentsDetailsListener = new OnResponseListener(TournamentDetailsResponse.class) {
        @Override
        public void onResponse(Object obj) {
            if (obj != null) {
                mTourneyDetailsResponse = (TournamentDetailsResponse) obj;
                if (mTourneyDetailsResponse.getCode().equalsIgnoreCase("200")) {
                    if (mTourneyDetailsResponse.getData().equalsIgnoreCase("get_tournament_details")) {
                        // Levels are stored only for code "200" with data
                        // "get_tournament_details", and this happens before getLevelTimer is
                        // called.
                        mLevels = mTourneyDetailsResponse.getLevels();
                        getLevelTimer();
                    }
                } else {
                    Log.d(TAG, mTourneyDetailsResponse.getCode() + " : tournamentsDetailsListener");
                }
            }
        }
    };
    private OnResponseListener levelsTimerListener = new OnResponseListener(TournamentDetailsResponse.class) {
        @Override
        public void onResponse(Object obj) {
            if (obj != null) {
                mLevelsResponse = (TournamentDetailsResponse) obj;
                if (mLevelsResponse.getCode().equalsIgnoreCase("200")) {
                    // The level timer is set only for code "200" with data "get_level_timer".
                    if (mLevelsResponse.getData().equalsIgnoreCase("get_level_timer")) {
                        setLevelTimer();
                    }
                } else {
                    Log.d(TAG, mLevelsResponse.getCode() + " : tournamentsDetailsListener");
                }
            }
        }
    };
    private OnResponseListener rebuyinListener = new OnResponseListener(TournamentDetailsResponse.class) {
        @Override
        public void onResponse(Object obj) {
            if (obj != null) {
                TournamentDetailsResponse tourneyDetailsResponse = (TournamentDetailsResponse) obj;
                if (tourneyDetailsResponse.getCode().equalsIgnoreCase("200")) {
                    tourneyDetailsResponse.getData().equalsIgnoreCase("tournament_rebuyin");
                } else {
                    Log.d(TAG, tourneyDetailsResponse.getCode() + " : tournamentsDetailsListener");
                }
            }
        }
    };
    String strJson="",comma=",";
    int flagRejoin=0;

    public boolean isUserNotDeclaredCards() {
        return userNotDeclaredCards;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        // Every step below is inside one try block. After an exception the remaining steps are
        // skipped, and the view is returned only partly set up.
        try {
            init();
            getUserData();
            setIdsToViews(view);
            // setBuildVersion and initializePlayerBoxesInList read view fields. They have to run
            // after the views are looked up.
            setBuildVersion();
            initializePlayerBoxesInList();
            handleBackButton(view);
            setListnersToViews();
            initGameRoom();
            checkGameType();
            if (((TableActivity) mContext).isIamBackShowing()) {
                Iterator<Event> iterator = Utils.tableDetailsList.iterator();
                Event tableEvent = null;
                int tableFound = 0;
                while (iterator.hasNext()) {
                    Event event = iterator.next();
                    if (event.getEventName().equalsIgnoreCase("get_table_details")) {
                        TableDetails tableDetails = event.getTableDetails();
                        // A get_table_details event of this table flagged as a tournament marks it
                        // as a tourney table.
                        boolean thisTable = tableDetails != null && tableDetails.getTableId() != null
                                && tableDetails.getTableId().equalsIgnoreCase(tableId);
                        if (thisTable && tableDetails.getTournament_table() != null
                                && tableDetails.getTournament_table().equalsIgnoreCase("yes")) {
                            strIsTourneyTable = "yes";
                        }
                        if (tableDetails != null && tableDetails.getTableId() != null
                                && tableDetails.getTableId().equalsIgnoreCase(tableId)) {
                            tableFound = 1;
                            tableEvent = event;
                        }
                        // mGameId is taken from this table's event with game details.
                        if (thisTable && tableDetails.getGameDetails() != null) {
                            mGameId = tableDetails.getGameDetails().getGameId();
                            gameid_tourney_tv.setText(mGameId);
                        }
                        continue;
                    }
                    // Each players_rank event replaces the rank data and redraws it, so the last
                    // one in the list is what shows.
                    if (event.getEventName().equalsIgnoreCase("players_rank")) {
                        mTourneyId = event.getTournamentId();
                        mPlayersRank = event;
                        mPlayersList = event.getPlayers();
                        updatePlayersRank();
                    }
                }
                // If no cached event matches this table id, the details are requested instead. A
                // match is handled with its own timestamp.
                if (tableFound == 0) {
                    getTableDetails();
                } else if (tableEvent != null && tableEvent.getTableDetails() != null) {
                    handleGetTableDetailsEvent(tableEvent.getTableDetails(), tableEvent.getTimestamp());
                }
                checkTournament();
            } else {
                sendAutoPlayStatus();
            }
            setUserOptions(false);
            loadDummyCardsView();
            setTableButtonsUI();
            checkTourneyBalance();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "" + ex);
        }
        return view;
    }

    private void setBuildVersion() {
        TextView txtBuildVersion = mMeldCardsView.findViewById(R.id.versionNumber_ms);
        TextView txtBuildVersion2 = mGameResultsView.findViewById(R.id.versionNumber_gs);
        // The empty-string prefix turns the version number into text before it is set.
        txtBuildVersion.setText("" + Utils.getVersionNumber(getContext()));
        txtBuildVersion2.setText("" + Utils.getVersionNumber(getContext()));
    }

    /**
     * To Initialize the Players Boxes in List for Later use
     */
    private void initializePlayerBoxesInList() {
        mPlayerBoxesAll.clear();
        mPlayerBoxesAll.add(mUserPlayerLayout);
        mPlayerBoxesAll.add(mSecondPlayerLayout);
        mPlayerBoxesAll.add(mThirdPlayerLayout);
        mPlayerBoxesAll.add(mFourthPlayerLayout);
        mPlayerBoxesAll.add(mFifthPlayerLayout);
        mPlayerBoxesAll.add(mSixthPlayerLayout);
    }

    /**
     * To set the screen layout for the buttons
     */
    private void setTableButtonsUI() {
        TableActivity activity = (TableActivity) mContext;
        boolean isShowing = activity.isIamBackShowing();
        if (!isGameResultsShowing && !isShowing && !isMeldFragmentShowing && !isSmartCorrectionShowing) {
            activity.showGameTablesLayout(tableId);
        } else {
            activity.hideGameTablesLayout(tableId);
        }

    }

    public void hideQuickAction() {
        dismissQuickMenu();
        dismissToolTipView();

    }

    public void arrangeSelectedCards(String eventTableId) {
        if (eventTableId.equalsIgnoreCase(tableId)) {
            // The selection is copied before it is cleared, because the clicks below go through
            // the card click handling one card at a time.
            ArrayList<PlayingCard> selection = new ArrayList<>();
            selection.addAll(mSelectedCards);
            mSelectedCards.clear();
            for (PlayingCard card : selection) {
                // Card views are tagged as suit + face + "-" + index. getLastSelectedCardView
                // returns null when no card has that tag.
                LinearLayout layout = getLastSelectedCardView(card.getSuit() + card.getFace() + "-" + card.getIndex());
                layout.performClick();
            }
        }
    }

    public void showQuickAction(String eventTableId) {
        try {
            dismissQuickMenu();
            // No menu is shown while the results view is visible, for another table, or when
            // nothing is selected.
            if (mGameResultsView.getVisibility() == View.VISIBLE) return;

            if (!eventTableId.equalsIgnoreCase(tableId)) return;

            if (mSelectedCards.size() == 0) {
                dismissQuickMenu();
                return;
            }

            int totalCards = getTotalCards();
            if (mSelectedCards.size() > 0) {
                // The menu is anchored to the most recently selected card.
                PlayingCard card = mSelectedCards.get(mSelectedCards.size() - 1);
                for (ImageView selectedListImage : mSelectedImgList) {
                    String imageViewTag = selectedListImage.getTag().toString();
                    String cardGroup = String.format("%s%s-%s", card.getSuit(), card.getFace(), card.getIndex());
                    if (imageViewTag.equalsIgnoreCase(cardGroup)) {
                        mQuickAction = new QuickAction(getContext(), QuickAction.VERTICAL);

                        // Two or more selected cards offer GROUP. The show button is enabled only
                        // while melding.
                        if (mSelectedCards.size() > 1) {
                            mGroupView = new ActionItem(ID_GROUP, "GROUP");
                            mQuickAction.addActionItem(mGroupView);
                            mQuickAction.show(getLastSelectedView(selectedListImage));
                            if (mIsMelding) {
                                enableView(mShowBtn);
                            } else {
                                disableView(mShowBtn);
                            }

                        } else {
                            // A single card offers DISCARD only when more than 13 cards are held.
                            // With 14 cards, after a pick, discard is offered. With 13 it is not.
                            if (totalCards > 13) {
                                mDiscardView = new ActionItem(ID_DISCARD, "DISCARD");
                                mDiscardView.setTag(cardGroup);
                                mQuickAction.addActionItem(mDiscardView);
                                LinearLayout selectedView = getLastSelectedView(selectedListImage);
                                animateCard(selectedView);
                                mQuickAction.show(selectedView);
                                enableView(mShowBtn);
                            }
                        }
                        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                            @Override
                            public void onItemClick(QuickAction source, int pos, int actionId) {
                                // ID_DISCARD discards and ID_GROUP groups. Any other id melds.
                                if (actionId == ID_DISCARD) {
                                    // With one card selected, the first entry is the card being
                                    // discarded.
                                    mSelectedCards.remove(mSelectedCards.get(0));
                                    removeCardAndArrangeCards(mDiscardView);
                                    mQuickAction.dismiss();
                                } else if (actionId == ID_GROUP) {
                                    groupCards();
                                } else {
                                    meldCards();
                                }
                            }
                        });

                        // Only the first image matching the last selected card builds the menu.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("TablesFragment@926", "" + ex);
        }
    }

    private LinearLayout getLastSelectedCardView(String tag) {
        RelativeLayout rootView = mRummyView.getRootView();
        if (rootView == null) return null;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            // Every child of the root view is cast to LinearLayout. A child of any other type
            // would throw ClassCastException.
            LinearLayout childLayout = (LinearLayout) rootView.getChildAt(i);
            if (childLayout != null && childLayout.getTag() != null && tag.equalsIgnoreCase(childLayout.getTag().toString())) {
                return childLayout;
            }
        }
        return null;
    }

    private LinearLayout getLastSelectedView(ImageView selectedListImage) {
        for (LinearLayout layout : mSelectedLayoutList) {
            // An image and a layout are matched by comparing their tag strings, ignoring case.
            if (selectedListImage.getTag().toString().equalsIgnoreCase(layout.getTag().toString())) {
                return layout;
            }
        }
        return null;
    }

    /**
     * FOR DUMMY CARDS..
     */
    private void loadDummyCardsView() {
        try {
            Log.e(TAG, "loadDummyCardsView@954");
            clearAnimationData();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // This makes 13 closed-card images, for i from 12 down to 0. They start invisible and
            // are added both to the dummy layout and to mDummyViews.
            for (int i = 12; i >= 0; i--) {
                ImageView view = new ImageView(getActivity());
                view.setLayoutParams(layoutParams);
                view.setImageResource(R.drawable.closedcard);
                view.setVisibility(View.INVISIBLE);
                mDummyLayout.addView(view);
                mDummyViews.add(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "" + ex);
        }
    }

    /**
     * Returns the static activity set by the most recent init, not this fragment.
     */
    public static Context getTableFragment() {
        return mContext;
    }




    private void init() {
        // The table id comes from the fragment's tag, so the fragment must be added with the table
        // id as its tag.
        tableId = getTag();
        // getArguments() must be non-null. Both flags are false when their keys are absent.
        mIamBack = getArguments().getBoolean("iamBack");
        canShowCardDistributeAnimation = getArguments().getBoolean("canShowAnimation");
        mGamePlayerMap = new HashMap<>();
        // mContext is static and must be set before setUpFullScreen, which reads it. It holds the
        // last attached activity for every instance.
        mContext = getActivity();
        mJoinedPlayersList = new ArrayList<>();
        faceDownCardList = new ArrayList<>();
        faceUpCardList = new ArrayList<>();
        setUpFullScreen();
        mSelectedCards = new ArrayList<>();
        playerCards = new ArrayList<LinearLayout>();
        mCards = new ArrayList<PlayingCard>();
        mSelectedImgList = new ArrayList<ImageView>();
        mSelectedLayoutList = new ArrayList<LinearLayout>();
        mGroupList = new ArrayList<>();
        mMeldGroupList = new ArrayList<>();
        mApplication = (RummyApplication) mContext.getApplication();
        if (mApplication != null) {
            userData = mApplication.getUserData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are cancelled first so no tick touches views while clearData resets them.
        cancelTimer(meldTimer);
        cancelTimer(playerTurnOutTimer);
        cancelTimer(mGameScheduleTimer);
        // Unregister before clearData so no event is handled mid-reset.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        clearData();
    }

    private void getTrackSharedPrefs(){

        String[] values = new String[alTrackList.size()];
        values = alTrackList.toArray(values);
        // comma is a field, so it must be reset here or an earlier call's empty value would drop
        // every separator.
        comma = ",";
        // Stored values go into the payload unescaped, so a quote or backslash in any of them
        // makes the text unparsable and the catch below drops the whole batch. With an empty
        // alTrackList the result is {"events_list": []}, which is still posted.
        strJson = "{\"events_list\": [";

        for (int i = 0; i < values.length; i++) {

            // The comma follows every entry but the last; e.g. three events give {..},{..},{..}.
            if(i == values.length-1){
                comma = "";
            }
            strJson+="{";
            strJson+= "\"playerid\":"+"\""+ PrefManagerTracker.getString(mContext,"userid","NA")+"\",";
            strJson+= "\"tableid\":"+"\""+ PrefManagerTracker.getString(mContext,"tableid","NA")+"\",";
            strJson+= "\"gameid\":"+"\""+ PrefManagerTracker.getString(mContext,"gameid","NA")+"\",";
            strJson+= "\"subgameid\":"+"\""+ PrefManagerTracker.getString(mContext,"subgameid","NA")+"\",";
            strJson+= "\"event\":"+"\""+ values[i]+"\",";
            strJson+= "\"timestamp\":"+"\""+ PrefManagerTracker.getString(mContext,values[i],"NA")+"\",";
            strJson+= "\"log_level\":"+"\""+ "inf"+"\",";
            strJson+= "\"chipstype\":"+"\""+ PrefManagerTracker.getString(mContext,"chipstype","NA")+"\",";
            strJson+= "\"bet\":"+"\""+ PrefManagerTracker.getString(mContext,"bet","NA")+"\",";
            strJson+= "\"gametype\":"+"\""+ PrefManagerTracker.getString(mContext,"gametype","NA")+"\"";
            strJson+= "}"+comma;
        }
        strJson+= "]}";
        try {
            jsonObject = new JSONObject(strJson);
            Log.e("Json",jsonObject.toString());
            // jsonObject is a field read by the background thread, so it must be assigned before
            // the thread starts.
            threadRequest();

        } catch (Throwable t) {
            Log.e("Throwable", "Could not parse malformed JSON: \"" + strJson + "\"");
        }
        // This runs whether or not parsing succeeded or the request is sent, so the stored ids and
        // timestamps are gone once this returns. alTrackList itself is cleared only by a
        // successful response.
        PrefManagerTracker.clearPreferences(mContext);
    }


    private void threadRequest() {


        // The request is queued from a plain thread. Volley still delivers the listeners on the
        // main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try{
                    jsonObjectRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }}
        }).start();

    }

    private void jsonObjectRequest()

    {
        // Every send goes through the application's one RequestQueue.
        RequestQueue requestQueue = VolleySingleton.getInstance(mContext).getRequestQueue();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Utils.events_url, jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e(TAG,response.toString());

                        // alTrackList is static and shared by every instance. It is emptied only
                        // here, so names added while the request was in flight are cleared too. On
                        // an error response the list is kept for the next send.
                        alTrackList.clear();


                    }
                },
                new Response.ErrorListener()   {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();

                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);

    }

    private void clearData() {
        loadDummyCardsView();
        Utils.MELD_REQUEST = null;
        Utils.SHOW_EVENT = null;
        game_id_tb.setText("");
        // isCardPicked is static, so this also resets it for any other instance.
        isCardPicked = false;
        turnCount = 0;
        isYourTurn = false;
        userNotDeclaredCards = false;
        isUserDropped = false;
        isGameStarted = false;
        isTossEventRunning = false;
        isCardsDistributing = false;
        isMeldFragmentShowing = false;
        canLeaveTable = true;
        isPlacedShow = false;
        opponentValidShow = false;
        dismissQuickMenu();
        mSelectedCards.clear();
        mIsMelding = false;
        isUserPlacedValidShow = false;
        faceUpCardList.clear();
        faceDownCardList.clear();
        cancelTimer(meldTimer);
        cancelTimer(mGameScheduleTimer);
        cancelTimer(playerTurnOutTimer);
        mRummyView.removeViews();
        mOpenCard.setVisibility(View.INVISIBLE);
        mUserTossCard.setVisibility(View.GONE);
        mJokerCard.setVisibility(View.GONE);
        mFaceDownCards.setVisibility(View.INVISIBLE);
        mGameShecduleTv.setVisibility(View.INVISIBLE);
        mOpenCard.setVisibility(View.INVISIBLE);
        mOpenJokerCard.setVisibility(View.GONE);
        mClosedCard.setVisibility(View.INVISIBLE);
        cancelTimer(meldTimer);
        cancelTimer(playerTurnOutTimer);
        mSecondPlayerLayout.setAlpha(1);
        mThirdPlayerLayout.setAlpha(1);
        mFourthPlayerLayout.setAlpha(1);
        mFifthPlayerLayout.setAlpha(1);
        mSixthPlayerLayout.setAlpha(1);
        resetPlayerUi(mSecondPlayerLayout);
        resetPlayerUi(mThirdPlayerLayout);
        resetPlayerUi(mFourthPlayerLayout);
        resetPlayerUi(mFifthPlayerLayout);
        resetPlayerUi(mSixthPlayerLayout);
        resetPlayerUi(mUserPlayerLayout);
        disableView(mExtraTimeBtn);
        hideView(mDeclareBtn);
        hideView(mWrongMeldTv);
        setUserOptions(false);
        hideTimerUI();
        mGroupList.clear();
        invisibleView(mPlayer2Cards);
        invisibleView(mPlayer3Cards);
        invisibleView(mPlayer4Cards);
        invisibleView(mPlayer5Cards);
        invisibleView(mPlayer6Cards);
        hideView(mReshuffleView);
        sendTurnUpdateMessage(false);
        userData.setMiddleJoin(false);
    }

    private void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        MyWebEngage.trackScreenNameWE("Game Table Screen",getContext());
    }

    private void setTableData(TableDetails tableDetails) {
        // myTableId is static and holds the id of the last table whose details were set.
        myTableId = "" + tableDetails.getTableId();
        mTableId.setText(String.format("%s%s", mContext.getString(R.string.hash), tableDetails.getTableId()));
        mGameType.setText(Utils.formatTableName(tableDetails.getTableType()));
        mBet.setText(String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())));
        Crashlytics.setString("table_id", String.format("%s%s", mContext.getString(R.string.hash), tableDetails.getTableId()));

        PrefManagerTracker.saveString(getContext(), "gametype", "" + String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())));
        Log.e("gametype",""+ String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())) );
        // Splits "bet type" on spaces; e.g. "100 X" gives bet "100" and chipstype "X". If the type
        // is empty the trailing empty piece is dropped and betAndType[1] throws. A bet containing a
        // space shifts both fields.
        String[] betAndType = String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())).split(" ");
        PrefManagerTracker.saveString(getContext(),"bet",""+betAndType[0]);
        Log.e("bet",""+ betAndType[0]);
        PrefManagerTracker.saveString(getContext(),"chipstype",""+betAndType[1]);
        Log.e("chipstype",""+betAndType[1] );

    }

    private void dispatchCards() {
        new DispatchCardsTask().execute();
    }

    // Waits one second off the UI thread, then runs the card dispatch animation.
    class DispatchCardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            animateDispatchCards();
        }
    }

    private void animateDispatchCards() {
        // Wraps count back to 0. With an empty playerCards the bound is -1, so count is always
        // reset.
        if (count >= (playerCards.size() - 1))
            count = 0;

    }

    private void setUpFullScreen() {
        // Passing the flag as both value and mask changes only that bit.
        mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void animatePickCard(final int number, final View destinationView, final boolean shouldPickFromClosedDeck, final boolean shouldAddTossedCardToHand) {

        // When isFromIamBack() is true no pick animation runs.
        if (((TableActivity) mContext).isFromIamBack()) return;

        if (faceUpCardList != null && faceUpCardList.size() == 1 && !shouldPickFromClosedDeck) {
            hideView(mOpenJokerCard);
        }
        clearAnimationData();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 0;
        ImageView dummyImageView;
        if (shouldPickFromClosedDeck) {
            dummyImageView = new ImageView(getContext());
            dummyImageView.setLayoutParams(layoutParams);
            dummyImageView.setImageResource(R.drawable.closedcard);
            dummyImageView.setVisibility(View.INVISIBLE);
            mDummyLayout.addView(dummyImageView);
            mDummyViews.add(dummyImageView);
            // clearAnimationData just emptied mDummyViews and only one view was added, so number
            // must be 0; any other value throws IndexOutOfBoundsException.
            ImageView draggingView = mDummyViews.get(number);
            draggingView.setVisibility(View.VISIBLE);
            TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
            containerTransferAnimation.setDuration(80);
            containerTransferAnimation.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimationData();

                }
            });
            if (!shouldAddTossedCardToHand) {
                containerTransferAnimation.setDestinationView(destinationView).animate();
            } else {
                // With shouldAddTossedCardToHand the animation runs only if mRummyView has at
                // least one child; on an empty view getChildAt(-1) returns null.
                if (mRummyView.getChildAt(mRummyView.getChildCount() - 1) != null) {
                    containerTransferAnimation.setDestinationView(destinationView).animate();
                }
            }
        } else {
            dummyImageView = new ImageView(getContext());
            dummyImageView.setLayoutParams(layoutParams);
            dummyImageView.setVisibility(View.INVISIBLE);
            // The moving copy takes mOpenCard's current image so it looks like the card being
            // picked.
            dummyImageView.setImageDrawable(mOpenCard.getDrawable());
            mDummyOpenDeckLayout.removeAllViews();
            mDummyOpenDeckLayout.addView(dummyImageView);
            mDummyViews.add(dummyImageView);
            // As in the closed-deck branch, mDummyViews holds only the view just added, so number
            // must be 0.
            ImageView draggingView = mDummyViews.get(number);
            draggingView.setVisibility(View.VISIBLE);
            TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
            containerTransferAnimation.setDuration(80);
            containerTransferAnimation.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimationData();

                }
            });
            containerTransferAnimation.setDestinationView(destinationView).animate();
        }
    }

    private void animateDiscardCard(final int number, final View playerLayout) {

        if (((TableActivity) mContext).isFromIamBack()) return;
        final RelativeLayout playerDummyLayout = playerLayout.findViewById(R.id.player_discard_dummy_layout);
        playerDummyLayout.removeAllViews();
        playerDummyLayout.invalidate();
        clearAnimationData();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 0;

        ImageView dummyImageView = new ImageView(getContext());
        dummyImageView.setLayoutParams(layoutParams);

        dummyImageView.setImageResource(R.drawable.closedcard);
        dummyImageView.setVisibility(View.INVISIBLE);
        playerDummyLayout.addView(dummyImageView);
        mDummyViews.add(dummyImageView);
        // mDummyViews was cleared above and holds only this view, so number must be 0 or get throws
        // IndexOutOfBoundsException.
        ImageView draggingView = mDummyViews.get(number);
        draggingView.setVisibility(View.VISIBLE);
        TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
        containerTransferAnimation.setDuration(80);
        containerTransferAnimation.setListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dummy card is removed from the player's layout once it reaches mOpenCard.
                playerDummyLayout.removeAllViews();
                playerDummyLayout.invalidate();
                clearAnimationData();
            }
        });
        containerTransferAnimation.setDestinationView(mOpenCard).animate();
    }

    private void clearAnimationData() {
        mDummyOpenDeckLayout.removeAllViews();
        mDummyOpenDeckLayout.invalidate();
        mDummyLayout.removeAllViews();
        mDummyLayout.invalidate();
        mDummyViews.clear();
    }

    public void showDeclareHelpView() {

        // Only the active table shows the declare controls and tooltip. Other tables just drop any
        // tooltip.
        if (((TableActivity) mContext).getActiveTableId().equalsIgnoreCase(tableId)) {
            showView(mDeclareBtn);
            enableView(mDeclareBtn);
            showView(sortCards);
            enableView(sortCards);
            showView(mShowBtn);
            // The previous tooltip is dismissed first so at most one stays on screen.
            dismissToolTipView();
            simpleTooltip = new SimpleTooltip.Builder(mDeclareBtn.getContext())
                    .anchorView(mDeclareBtn)
                    .text("Please group your cards and click on 'Declare' button.")
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .arrowColor(Color.WHITE)
                    .backgroundColor(Color.WHITE)
                    .transparentOverlay(false)
                    .build();
            simpleTooltip.show();

        } else {
            dismissToolTipView();
        }
    }

    private void dismissToolTipView() {
        // Any exception from dismiss is logged and ignored.
        try {
            if (simpleTooltip != null)
                simpleTooltip.dismiss();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in dismissToolTipView");
        }
    }

    private void setUserOptions(boolean isVisible) {
        if (isVisible) {
            showView(mExtraTimeBtn);
            showView(sortCards);
            showView(mDropPlayer);
            // The auto-drop checkbox is shown unless the table is BEST_OF_2 or BEST_OF_3. With no
            // mTableDetails it is shown.
            if (mTableDetails == null || (!mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2")
                    && !mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3"))) {
                showView(mAutoDropPlayer);
            }
            showView(mShowBtn);
        } else {
            // On an isFromIamBack() table the controls are left as they are instead of hidden.
            if (((TableActivity) mContext).isFromIamBack()) return;
            invisibleView(mExtraTimeBtn);
            invisibleView(sortCards);
            invisibleView(mDropPlayer);
            invisibleView(mAutoDropPlayer);
            invisibleView(mShowBtn);
        }
    }

    private void initGameRoom() {
        hidePlayerView();
        hideView(mDeclareBtn);
        disableView(mShowBtn);
        disableView(mDropPlayer);
        disableView(sortCards);
        disableView(mExtraTimeBtn);
        invisibleView(mUserTimerRootLayout);
    }

    private void hidePlayerView() {
        invisibleView(mSecondPlayerLayout);
        invisibleView(mThirdPlayerLayout);
        invisibleView(mFourthPlayerLayout);
        invisibleView(mFifthPlayerLayout);
        invisibleView(mSixthPlayerLayout);
    }
    private void showPlayerView(){

        showView(mSecondPlayerLayout);
        showView(mThirdPlayerLayout);
        showView(mFourthPlayerLayout);
        showView(mFifthPlayerLayout);
        showView(mSixthPlayerLayout);
    }

    private void hideTossCardsView() {
        invisibleView(mUserTossCard);
        invisibleView(mPlayer2TossCard);
        invisibleView(mPlayer3TossCard);
        invisibleView(mPlayer4TossCard);
        invisibleView(mPlayer5TossCard);
        invisibleView(mPlayer6TossCard);
    }

    public boolean isActionPerformed() {
        return actionPerformed;
    }

    /**
     * Expects a layout that contains every id used below, and an mContext whose layout contains
     * settingsListView and drawer_layout. A missing id returns null, and the later calls on it
     * throw.
     */
    private void setIdsToViews(View view) {
        mPlayer2Cards = view.findViewById(R.id.player_2_cards);
        mPlayer3Cards = view.findViewById(R.id.player_3_cards);
        mPlayer4Cards = view.findViewById(R.id.player_4_cards);
        mPlayer5Cards = view.findViewById(R.id.player_5_cards);
        mPlayer6Cards = view.findViewById(R.id.player_6_cards);
        mDummyLayout = view.findViewById(R.id.dummy_layout);
        mDummyOpenDeckLayout = view.findViewById(R.id.dummy_open_deck_layout);
        mUserDiscardLaout = view.findViewById(R.id.user_discard_dummy_layout);
        // The settings list and the drawer belong to the activity's layout, not to this fragment's
        // view, so they are looked up through mContext.
        ListView listView = mContext.findViewById(R.id.settingsListView);
        listView.setOnItemClickListener(this);
        mSubFragment = view.findViewById(R.id.inner_content_frame);
        mDialogLayout = view.findViewById(R.id.dialog_layout);
        mReshuffleView = view.findViewById(R.id.reshuffle_view);
        hideView(mReshuffleView);
        winnerView = view.findViewById(R.id.winner_view);
        searchGameView = view.findViewById(R.id.search_table_view);
        splitRejectedView = view.findViewById(R.id.split_rjected_view);
        mDummyLayout = view.findViewById(R.id.dummy_layout);
        mRummyView = view.findViewById(R.id.rummy_view);
        mGameShecduleTv = view.findViewById(R.id.game_start_time_tv);
        mWrongMeldTv = view.findViewById(R.id.wrong_meld_tv);
        mExtraTimeBtn = view.findViewById(R.id.extra_time_btn);
        sortCards = view.findViewById(R.id.sort_cards);
        mDropPlayer = view.findViewById(R.id.drop_player_iv);
        mAutoDropPlayer = view.findViewById(R.id.auto_drop_player_iv);
        mShowBtn = view.findViewById(R.id.show_iv);
        mDeclareBtn = view.findViewById(R.id.declare_iv);
        mSettingsBtn = view.findViewById(R.id.settings_btn);
        mLeaveTableBtn = view.findViewById(R.id.exit_btn);
        mLobbyBtn = view.findViewById(R.id.lobby_back_btn);

        mDrawerLayout = mContext.findViewById(R.id.drawer_layout);
        // Each call adds one more listener to the drawer, so setIdsToViews is meant to run once
        // for each view.
        mDrawerLayout.addDrawerListener(new QuickMenuDrawerListener());

        mClosedCard = view.findViewById(R.id.closed_card_iv);
        mUserTimerRootLayout = view.findViewById(R.id.timer_root_ayout);
        // Each timer layout holds a child with the same id player_timer_tv, so the text view is
        // looked up inside its own root layout; a lookup on the whole view would return the first
        // match for every player.
        mUserTimerTv = mUserTimerRootLayout.findViewById(R.id.player_timer_tv);
        mUserAutoTimerRootLayout = view.findViewById(R.id.auto_timer_root_ayout);
        mUserAutoTimerTv = mUserAutoTimerRootLayout.findViewById(R.id.player_auto_timer_tv);

        // As with the turn timers, every auto timer layout reuses the id player_auto_timer_tv, so
        // each text view is found inside its own layout.
        mSecondPlayerAutoTimerLayout = view.findViewById(R.id.player_2_auto_timer_root_ayout);
        mSecondPlayerAutoTimerTv = mSecondPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mThirdPlayerAutoTimerLayout = view.findViewById(R.id.player_3_auto_timer_root_ayout);
        mThirdPlayerAutoTimerTv = mThirdPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mFourthPlayerAutoTimerLayout = view.findViewById(R.id.player_4_auto_timer_root_ayout);
        mFourthPlayerAutoTimerTv = mFourthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mFifthPlayerAutoTimerLayout = view.findViewById(R.id.player_5_auto_timer_root_ayout);
        mFifthPlayerAutoTimerTv = mFifthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mSixthPlayerAutoTimerLayout = view.findViewById(R.id.player_6_auto_timer_root_ayout);
        mSixthPlayerAutoTimerTv = mSixthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);

        mUserAutoChunksLayout = view.findViewById(R.id.player_1_auto_chunks_root_ayout);

        mSecondPlayerAutoChunksLayout = view.findViewById(R.id.player_2_auto_chunks_root_ayout);
        mThirdPlayerAutoChunksLayout = view.findViewById(R.id.player_3_auto_chunks_root_ayout);
        mFourthPlayerAutoChunksLayout = view.findViewById(R.id.player_4_auto_chunks_root_ayout);
        mFifthPlayerAutoChunksLayout = view.findViewById(R.id.player_5_auto_chunks_root_ayout);
        mSixthPlayerAutoChunksLayout = view.findViewById(R.id.player_6_auto_chunks_root_ayout);

        mGameType = view.findViewById(R.id.table_type_tv);
        mTableId = view.findViewById(R.id.table_id_tv);
        mGameType = view.findViewById(R.id.table_type_tv);

        mPrizeMoney = view.findViewById(R.id.prize_tv);
        mBet = view.findViewById(R.id.bet_tv);
        mSecondPlayerLayout = view.findViewById(R.id.player_2_box);
        mThirdPlayerLayout = view.findViewById(R.id.player_3_box);
        mFourthPlayerLayout = view.findViewById(R.id.player_4_box);
        mFifthPlayerLayout = view.findViewById(R.id.player_5_box);
        mSixthPlayerLayout = view.findViewById(R.id.player_6_box);
        mUserPlayerLayout = view.findViewById(R.id.user_details_layout);

        mUserTossCard = view.findViewById(R.id.user_toss_card);
        mPlayer2TossCard = view.findViewById(R.id.player_2_toss_card);
        mPlayer3TossCard = view.findViewById(R.id.player_3_toss_card);
        mPlayer4TossCard = view.findViewById(R.id.player_4_toss_card);
        mPlayer5TossCard = view.findViewById(R.id.player_5_toss_card);
        mPlayer6TossCard = view.findViewById(R.id.player_6_toss_card);

        mOpenCard = view.findViewById(R.id.open_deck_card_iv);
        mOpenJokerCard = view.findViewById(R.id.open_jocker_iv);
        mJokerCard = view.findViewById(R.id.jokerImageView);
        mFaceDownCards = view.findViewById(R.id.faceDownCards);

        // Each opponent's timer text is found inside that player's timer layout, because all of
        // them share the id player_timer_tv.
        mSecondPlayerTimerLayout = view.findViewById(R.id.player_2_timer_layout);
        mSecondPlayerTimerTv = mSecondPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mThirdPlayerTimerLayout = view.findViewById(R.id.player_3_timer_layout);
        mThirdPlayerTimerTv = mThirdPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mFourthPlayerTimerLayout = view.findViewById(R.id.player_4_timer_layout);
        mFourthPlayerTimerTv = mFourthPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mFifthPlayerTimerLayout = view.findViewById(R.id.player_5_timer_layout);
        mFifthPlayerTimerTv = mFifthPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mSixthPlayerTimerLayout = view.findViewById(R.id.player_6_timer_layout);
        mSixthPlayerTimerTv = mSixthPlayerTimerLayout.findViewById(R.id.player_timer_tv);

        mGameResultsView = view.findViewById(R.id.game_results_view);
        mMeldCardsView = view.findViewById(R.id.meld_cards_view);
        mSmartCorrectionView = view.findViewById(R.id.sc_view);

        // The back-reference can only be set after mRummyView has been assigned above.
        mRummyView.setTableFragment(this);

        mGameDeckLayout = view.findViewById(R.id.game_deck_layout);
        mGameLogoIv = view.findViewById(R.id.game_taj_logo_iv);

        levelTimerLayout = view.findViewById(R.id.levelTimerLayout);
        tourneyBar = view.findViewById(R.id.tourneyBar);
        tourney_expanded_layout = view.findViewById(R.id.tourney_expanded_layout);
        normal_game_bar = view.findViewById(R.id.normal_game_bar);
        levelTimerValue = view.findViewById(R.id.levelTimerValue);
        level_number_tv = view.findViewById(R.id.level_number_tv);

        expandTourneyInfo = view.findViewById(R.id.expandTourneyInfo);
        collapseTourneyInfo = view.findViewById(R.id.collapseTourneyInfo);

        tourney_type_tv = view.findViewById(R.id.tourney_type_tv);
        entry_tourney_tv = view.findViewById(R.id.entry_tourney_tv);
        bet_tourney_tv = view.findViewById(R.id.bet_tourney_tv);
        rebuy_tourney_tv = view.findViewById(R.id.rebuy_tourney_tv);
        rank_tourney_tv = view.findViewById(R.id.rank_tourney_tv);
        balance_tourney_tv = view.findViewById(R.id.balance_tourney_tv);
        tourney_prize_tv = view.findViewById(R.id.tourney_prize_tv);
        game_level_tv = view.findViewById(R.id.game_level_tv);
        tid_tourney_tv = view.findViewById(R.id.tid_tourney_tv);
        gameid_tourney_tv = view.findViewById(R.id.gameid_tourney_tv);
        game_id_tb = view.findViewById(R.id.game_id_tb);

        player_2_autoplay_box = view.findViewById(R.id.player_2_autoplay_box);
        player_3_autoplay_box = view.findViewById(R.id.player_3_autoplay_box);
        player_4_autoplay_box = view.findViewById(R.id.player_4_autoplay_box);
        player_5_autoplay_box = view.findViewById(R.id.player_5_autoplay_box);
        player_6_autoplay_box = view.findViewById(R.id.player_6_autoplay_box);
        autoplay_count_player_2 = view.findViewById(R.id.autoplay_count_player_2);
        autoplay_count_player_3 = view.findViewById(R.id.autoplay_count_player_3);
        autoplay_count_player_4 = view.findViewById(R.id.autoplay_count_player_4);
        autoplay_count_player_5 = view.findViewById(R.id.autoplay_count_player_5);
        autoplay_count_player_6 = view.findViewById(R.id.autoplay_count_player_6);
    }

    private void setListnersToViews() {
        // Every one of these views shares this fragment's single onClick handler, which therefore
        // has to tell them apart by view.
        sortCards.setOnClickListener(this);
        mSettingsBtn.setOnClickListener(this);
        mFaceDownCards.setOnClickListener(this);
        mOpenCard.setOnClickListener(this);
        mDropPlayer.setOnClickListener(this);
        mLeaveTableBtn.setOnClickListener(this);
        mShowBtn.setOnClickListener(this);
        mDeclareBtn.setOnClickListener(this);
        mLobbyBtn.setOnClickListener(this);
        mExtraTimeBtn.setOnClickListener(this);
        expandTourneyInfo.setOnClickListener(this);
        collapseTourneyInfo.setOnClickListener(this);
        tourney_expanded_layout.setOnClickListener(this);
        // On either state, checked or unchecked, invisibleView is applied to the manual drop
        // button before the new setting is stored.
        mAutoDropPlayer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invisibleView(mDropPlayer);
                // setAutoDropSetting calls setChecked with the value the box already has, and
                // CompoundButton only notifies listeners when the state actually changes, so this
                // does not call back into this listener.
                setAutoDropSetting(isChecked);
            }
        });

    }

    /**
     * A change made here fires the checkbox listener when the state differs, so a programmatic
     * change also updates autoDropPlayerFlag and applies invisibleView to the drop button, exactly
     * as a tap would.
     */
    private void setAutoDropCheck(boolean isChecked) {
        Log.e("myTableId", "" + myTableId);
        mAutoDropPlayer.setChecked(isChecked);
    }

    /**
     * Keeps autoDropPlayerFlag and the checkbox holding the same value.
     */
    private void setAutoDropSetting(boolean isChecked) {
        Log.e("myTableId", "" + myTableId);
        autoDropPlayerFlag = isChecked;
        mAutoDropPlayer.setChecked(isChecked);
    }


    // The game id is the part of the shown text before the first "-"
    private String getGameId() {
        Log.e("game_id_tb", "" + game_id_tb.getText());
        // The text is made into a String before it is split. For example, "1234-5" gives "1234".
        // Text with no "-" is returned whole. Empty text gives "", because splitting "" yields one
        // empty element. Text starting with "-" also gives "".
        return ("" + game_id_tb.getText()).split("-")[0];
    }

    @Override
    public void onClick(View view) {
        // This flag is set for every click, including views that no case handles.
        actionPerformed = true;

        switch (view.getId()) {
            case R.id.lobby_back_btn:
                dismissQuickMenu();
                ((TableActivity) mContext).setIsBackPressed(true);
                Utils.SHOW_LOBBY = true;
                ((BaseActivity) mContext).showLobbyScreen();
                break;

            case R.id.exit_btn:
                dismissQuickMenu();
                // Fourteen cards means a card was picked and not yet discarded. Leaving is offered
                // for a middle join, or when leaving is allowed and the hand holds at most 13
                // cards.
                int totalCards = getTotalCards();
                if (strIsTourneyTable.equalsIgnoreCase("yes")) {
                    if (tableId != null) {
                        // When the tournament is over, the activity closes with no confirmation.
                        if (isTourneyEnd) {
                            mContext.finish();
                        } else {
                            if (userData.isMiddleJoin() || (canLeaveTable && totalCards <= 13)) {
                                showLeaveTourneyDialog();
                            } else {
                                // Only the first matching reason is shown. The checks run in this
                                // order: pending discard, toss, card distribution, valid show,
                                // then the general message.
                                String msg = totalCards == 14 ? getString(R.string.leave_table_pick_card)
                                        : (isTossEventRunning) ? getString(R.string.leave_table_toss)
                                        : (isCardsDistributing) ? getString(R.string.leave_table_card_distribution)
                                        : (isUserPlacedValidShow) ? getString(R.string.leave_table_show)
                                        : getString(R.string.leave_table_info);

                                showGenericDialog(mContext, msg);
                            }
                        }
                    } else {
                        mContext.finish();
                    }
                } else {
                    // A player who has dropped is always offered the leave dialog, whatever the
                    // card count.
                    if (!isUserDropped) {
                        if (userData.isMiddleJoin() || (canLeaveTable && totalCards <= 13)) {
                            showLeaveTableDialog();
                        } else {
                            String msg = totalCards == 14 ? getString(R.string.leave_table_pick_card)
                                    : (isTossEventRunning) ? getString(R.string.leave_table_toss)
                                    : (isCardsDistributing) ? getString(R.string.leave_table_card_distribution)
                                    : (isUserPlacedValidShow) ? getString(R.string.leave_table_show)
                                    : getString(R.string.leave_table_info);

                            showGenericDialog(mContext, msg);
                        }
                    } else {
                        showLeaveTableDialog();
                    }
                }
                break;

            case R.id.tourney_expanded_layout:
                if(isTourneyBarVisible){
                    animateTourneyInfo(false);
                } else {
                    animateTourneyInfo(true);
                }

                break;

            case R.id.expandTourneyInfo:
                animateTourneyInfo(true);
                break;

            case R.id.collapseTourneyInfo:
                animateTourneyInfo(false);
                break;

            case R.id.settings_btn:
                toggleNavigationMenu();
                break;

            case R.id.open_deck_card_iv:
                dismissQuickMenu();
                // The groups are refreshed from the view before picking, so the new card lands in
                // the grouping shown on screen.
                mGroupList = mRummyView.getUpdatedCardsGroup();
                if (mGroupList != null && mGroupList.size() > 0) {
                    pickCardFromOpenDeck();
                }
                break;

            case R.id.faceDownCards:
                dismissQuickMenu();
                mGroupList = mRummyView.getUpdatedCardsGroup();
                if (mGroupList != null && mGroupList.size() > 0) {
                    pickCardFromClosedDeck();
                }
                break;


            case R.id.show_iv:
                // The Show button is disabled at once, so a repeated tap cannot open a second show
                // dialog.
                disableView(mShowBtn);
                userPlacedShow = true;
                SoundPoolManager.getInstance().playSound(R.raw.toss);
                VibrationManager.getInstance().vibrate(1);
                // Hide the discard card when user sent to place show
                mRummyView.getPlayerDiscardCard().setVisibility(View.INVISIBLE);
                showPlaceShowDialog(view);
                break;

            case R.id.drop_player_iv:
                // The Drop button is disabled while the drop dialog is pending.
                disableView(mDropPlayer);
                dismissQuickMenu();
                showDropDialog();
                break;

            case R.id.declare_iv:
                SoundPoolManager.getInstance().playSound(R.raw.toss);
                VibrationManager.getInstance().vibrate(1);
                // Hide the discard card when user declares
                mRummyView.getPlayerDiscardCard().setVisibility(View.INVISIBLE);
                launchMeldFragment();
                break;

            case R.id.sort_cards:
                dismissQuickMenu();
                sortPlayerCards();
                break;

            case R.id.extra_time_btn:
                turnExtraTime();
                break;
        }
    }

    /**
     * This slides the tourney bar between height 0 and tourneyInfoMaxHeight over 400 ms.
     * isTourneyBarVisible is updated here so the toggle on tourney_expanded_layout picks the
     * opposite direction next time.
     */
    private void animateTourneyInfo(boolean expand){
        SlideAnimation anim;
        if( expand )   {
            anim = new SlideAnimation(tourney_expanded_layout, 0, tourneyInfoMaxHeight);
            showView(collapseTourneyInfo);
            hideView(expandTourneyInfo);
            isTourneyBarVisible = true;

        } else {

            anim = new SlideAnimation(tourney_expanded_layout, tourneyInfoMaxHeight, 0);
            hideView(collapseTourneyInfo);
            showView(expandTourneyInfo);
            isTourneyBarVisible = false;
        }

        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(400);
        tourney_expanded_layout.setAnimation(anim);
        tourney_expanded_layout.startAnimation(anim);
    }

    /**
     * The schedule timer is cancelled and the result screen removed before the split is sent.
     * isSplitRequested is set before the send, so it stays true even if the engine is not running.
     */
    private void requestSplit() {
        cancelTimer(mGameScheduleTimer);
        removeGameResultFragment();
        this.isSplitRequested = true;
        SplitRequest splitReq = new SplitRequest();
        splitReq.setUuid(Utils.generateUuid());
        splitReq.setTableId(tableId);
        splitReq.setCommand("split");
        splitReq.setUserId(userData.getUserId());
        splitReq.setNick_name(userData.getNickName());

        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(splitReq), splitListner);
        } catch (GameEngineNotRunning e) {
            // A stopped engine is only logged, and no error is shown.
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }

    public void showLeaveTableDialog() {
        mLeaveDialog = getLeaveTableDialog(mContext, mContext.getString(R.string.leave_table_msg));
        mLeaveDialog.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeaveDialog.dismiss();

                // Without a table id there is nothing to leave on the server, so the activity just
                // closes.
                if (tableId != null) {
                    if (strIsTourneyTable.equalsIgnoreCase("yes")) {
                        leaveTournament();
                    } else {
                        leaveTable();
                    }
                } else {
                    mContext.finish();
                }
            }
        });

        mLeaveDialog.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeaveDialog.dismiss();
            }
        });

        mLeaveDialog.show();
    }

    public void showLeaveTourneyDialog() {
        mLeaveDialog = getLeaveTableDialog(mContext, mContext.getString(R.string.leave_table_msg));
        mLeaveDialog.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeaveDialog.dismiss();

                if (tableId != null) {
                    leaveTournament();
                } else {
                    mContext.finish();
                }
            }
        });

        mLeaveDialog.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeaveDialog.dismiss();
            }
        });

        mLeaveDialog.show();
    }


    private void toggleNavigationMenu() {
        // The settings drawer sits on the right edge. The quick menu is dismissed only when the
        // drawer opens.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            dismissQuickMenu();
        }
    }

    /**
     * The closed deck's top card is the last element of faceDownCardList. The server is told of
     * the pick before the card joins the hand. Only then is it removed from the local list.
     */
    private void pickCardFromClosedDeck() {

        int pickCount = getTotalCards();

        if (canPickCard(pickCount) && pickCount < 14) {
            SoundPoolManager.getInstance().playSound(R.raw.pick_discard);
            VibrationManager.getInstance().vibrate(1);
            clearSelectedCards();
            if (faceDownCardList != null && faceDownCardList.size() > 0) {
                PlayingCard pickedCard = faceDownCardList.get(faceDownCardList.size() - 1);
                cardPick(pickedCard.getSuit(), pickedCard.getFace(), "face_down");
                addCardToStack(pickedCard);
                faceDownCardList.remove(faceDownCardList.size() - 1);
            }
        }
    }

    /**
     * Holding more than 13 cards on your turn means you must discard before picking. Holding
     * exactly 13 while it is not your turn means you must wait. Every other count passes, so
     * callers also check for fewer than 14.
     */
    private boolean canPickCard(int pickCount) {
        if (pickCount > 13 && isYourTurn) {
            mGameShecduleTv.setText(R.string.card_pick_msg);
            mGameShecduleTv.setVisibility(View.VISIBLE);
            return false;
        } else if (pickCount == 13 && !isYourTurn) {
            mGameShecduleTv.setText(R.string.info_wait_for_turn);
            mGameShecduleTv.setVisibility(View.VISIBLE);
            return false;
        } else
            return true;
    }

    /**
     * The top of the open pile is the last element of faceUpCardList, so the list must be
     * non-empty when this runs. The pick needs canPickCard to pass and fewer than 14 cards in
     * hand.
     */
    private void pickCardFromOpenDeck() {
        PlayingCard pickedCard;
        int pickCount;
        pickCount = getTotalCards();
        if (canPickCard(pickCount) && pickCount < 14) {
            pickedCard = faceUpCardList.get(faceUpCardList.size() - 1);

            // The open-deck joker rule follows. Taking a card with the joker's face is blocked
            // after the first turn. On the first turn (turnCount <= 1) it is blocked only when
            // more than one card lies in the open pile. A face of "0" is blocked the same way.
            // When the joker itself has face "0", a face of "1" is blocked too.
            if (isCardPicked) {
                Log.w(TAG, "Not the first card");
                // Jokers may not be picked from the open deck
                if (mJockerCard != null && ((mJockerCard.getFace().equalsIgnoreCase(pickedCard.getFace()) && turnCount > 1) || (mJockerCard.getFace().equalsIgnoreCase(pickedCard.getFace()) && turnCount <= 1 && faceUpCardList.size() > 1))) {
                    showJokerInfo();
                } else if (turnCount > 1 && pickedCard.getFace().equalsIgnoreCase("0")) {
                    showJokerInfo();
                } else if (turnCount <= 1 && pickedCard.getFace().equalsIgnoreCase("0") && faceUpCardList.size() > 1) {
                    showJokerInfo();
                } else if (turnCount > 1 && mJockerCard != null && mJockerCard.getFace().equalsIgnoreCase("0") && pickedCard.getFace().equalsIgnoreCase("1")) {
                    showJokerInfo();
                } else if (turnCount <= 1 && mJockerCard != null && mJockerCard.getFace().equalsIgnoreCase("0") && pickedCard.getFace().equalsIgnoreCase("1") && faceUpCardList.size() > 1) {
                    showJokerInfo();
                } else {

                    clearSelectedCards();
                    SoundPoolManager.getInstance().playSound(R.raw.pick_discard);
                    VibrationManager.getInstance().vibrate(1);
                    mGameShecduleTv.setVisibility(View.INVISIBLE);
                    cardPick(pickedCard.getSuit(), pickedCard.getFace(), "face_up");
                    addCardToStack(pickedCard);
                    faceUpCardList.remove(faceUpCardList.size() - 1);

                    // Once the top card is taken, the next card becomes the open card. If the pile
                    // is now empty, both open-card views are hidden.
                    if (faceUpCardList.size() > 0) {
                        PlayingCard openCard = faceUpCardList.get(faceUpCardList.size() - 1);
                        setOpenCard(openCard);
                    } else {
                        mOpenJokerCard.setVisibility(View.INVISIBLE);
                        mOpenCard.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // The first pick takes the top open card without any joker check.
                Log.w(TAG, "Picking first card");
                clearSelectedCards();
                SoundPoolManager.getInstance().playSound(R.raw.pick_discard);
                VibrationManager.getInstance().vibrate(1);
                mGameShecduleTv.setVisibility(View.INVISIBLE);
                cardPick(pickedCard.getSuit(), pickedCard.getFace(), "face_up");
                addCardToStack(pickedCard);
                faceUpCardList.remove(faceUpCardList.size() - 1);

                if (faceUpCardList.size() > 0) {
                    PlayingCard openCard = faceUpCardList.get(faceUpCardList.size() - 1);
                    setOpenCard(openCard);
                } else {
                    mOpenJokerCard.setVisibility(View.INVISIBLE);
                    mOpenCard.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showJokerInfo() {
        mGameShecduleTv.setVisibility(View.VISIBLE);
        mGameShecduleTv.setText(mContext.getString(R.string.joker_card_pick_info_msg));
    }

    /**
     * The picked card always joins the last group. Callers only reach this after checking that
     * mGroupList holds at least one group.
     */
    public void addCardToStack(PlayingCard pickedCard) {
        ArrayList<PlayingCard> cardsList = mGroupList.get(mGroupList.size() - 1);
        cardsList.add(pickedCard);
        setGroupView(false);
    }

    private void addCardToRummyView(PlayingCard card, int id) {

        try {

            LinearLayout cardLayout = mRummyView.getCard();

            ImageView cardImg = cardLayout.findViewById(R.id.cardImageView);

            ImageView jokerImg = cardLayout.findViewById(R.id.jokerCardImg);

            String key = String.format("%s%s", card.getSuit(), card.getFace());

            if (mJockerCard != null) {
                if (card != null && card.getFace().equalsIgnoreCase(mJockerCard.getFace())) {
                    jokerImg.setVisibility(View.VISIBLE);
                } else if (card != null && card.getFace().equalsIgnoreCase("1")) {
                    if (mJockerCard.getFace().equalsIgnoreCase("0")) {
                        jokerImg.setVisibility(View.VISIBLE);
                    } else {
                        jokerImg.setVisibility(View.GONE);
                    }

                } else {
                    jokerImg.setVisibility(View.GONE);
                }
            }

            int drawableId = mContext.getResources().getIdentifier(key, "drawable", mContext.getPackageName());

            cardImg.setVisibility(View.VISIBLE);
            cardImg.setImageResource(drawableId);

            // The tag has the form suit+face+"-"+id, e.g. suit "S", face "5", id 3 gives "S5-3".
            // The selection checks, groupCards and removeCardAndArrangeCards build the same format
            // to find cards again, so all of them must change together. The same id also becomes
            // the card index and the view ids.
            String tag = String.format("%s-%s", key, String.valueOf(id));
            cardImg.setTag(tag);
            cardLayout.setTag(tag);
            card.setIndex(String.valueOf(id));
            cardImg.setId(id);
            cardLayout.setId(id);

            cardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final ImageView deSelectImg = view.findViewById(R.id.cardImageViewSelected);

                    showView(deSelectImg);

                    // Discard is offered only when the groups hold more than 13 cards in total,
                    // e.g. 14 after a draw. With 13 or fewer, a single selection gets an empty
                    // menu and the Show button is left unchanged.
                    int totalCount = getTotalCards();

                    // The return below must stay right after mSelectedCards.remove; going
                    // on with this for-each loop after removing from the same list would throw
                    // ConcurrentModificationException.
                    for (PlayingCard selectedCard : mSelectedCards) {

                        String clickedTag = view.getTag().toString();
                        String selectedTag = String.format("%s%s-%s", selectedCard.getSuit(), selectedCard.getFace(), selectedCard.getIndex());
                        if (clickedTag.equalsIgnoreCase(selectedTag)) {

                            hideView(deSelectImg);

                            view.clearAnimation();

                            dismissQuickMenu();

                            mSelectedCards.remove(selectedCard);

                            disableView(mShowBtn);

                            // After a deselect, the menu is rebuilt for the most recently selected
                            // card that remains, found by matching its tag among the selected
                            // images.
                            if (mSelectedCards.size() > 0) {

                                PlayingCard lastSelectCard = mSelectedCards.get(mSelectedCards.size() - 1);
                                for (ImageView selectedImg : mSelectedImgList) {

                                    String imageTag = selectedImg.getTag().toString();
                                    String cardTag = String.format("%s%s-%s", lastSelectCard.getSuit(), lastSelectCard.getFace(), lastSelectCard.getIndex());
                                    if (imageTag.equalsIgnoreCase(cardTag)) {


                                        mQuickAction = new QuickAction(view.getContext(), QuickAction.VERTICAL);
                                        if (mSelectedCards.size() > 1) {

                                            mGroupView = new ActionItem(ID_GROUP, "GROUP");
                                            mQuickAction.addActionItem(mGroupView);

                                            mQuickAction.show(getLastSelectedView(selectedImg));
                                            if (mIsMelding) {
                                                enableView(mShowBtn);
                                            } else {
                                                disableView(mShowBtn);
                                            }
                                        } else {
                                            if (totalCount > 13) {
                                                mDiscardView = new ActionItem(ID_DISCARD, "DISCARD");
                                                mDiscardView.setTag(cardTag);
                                                mQuickAction.addActionItem(mDiscardView);

                                                LinearLayout selectView = getLastSelectedView(selectedImg);
                                                animateCard(selectView);

                                                mQuickAction.show(selectView);


                                                enableView(mShowBtn);
                                            }

                                        }

                                        mQuickAction.setOnActionItemClickListener(new DeselectActionListener());
                                        return;
                                    }

                                }
                            }

                            return;
                        }
                    }

                    // These three lists are kept parallel: card, image and layout are appended in
                    // the same order.
                    mSelectedCards.add(card);
                    mSelectedImgList.add(cardImg);
                    mSelectedLayoutList.add(cardLayout);

                    animateCard(view);

                    dismissQuickMenu();

                    mQuickAction = new QuickAction(view.getContext(), QuickAction.VERTICAL);
                    if (mSelectedCards.size() > 1) {

                        mGroupView = new ActionItem(ID_GROUP, "GROUP");
                        mQuickAction.addActionItem(mGroupView);

                        mQuickAction.show(view);
                        if (mIsMelding) {
                            enableView(mShowBtn);
                        } else {
                            disableView(mShowBtn);
                        }

                    } else {

                        if (totalCount > 13) {

                            String tag = view.getTag().toString();
                            mDiscardView = new ActionItem(ID_DISCARD, "DISCARD");
                            mDiscardView.setTag(tag);

                            mQuickAction.addActionItem(mDiscardView);

                            mQuickAction.show(view);

                            // The discard candidate is recorded only when exactly one card is
                            // selected; meldCards later leaves this card out.
                            setDiscardCard(card);

                            enableView(mShowBtn);
                        }
                    }


                    mQuickAction.setOnActionItemClickListener(new SelectActionListener());


                }

                class SelectActionListener implements QuickAction.OnActionItemClickListener {

                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        // ID_DISCARD discards and ID_GROUP groups; any other id melds.
                        if (actionId == ID_DISCARD) {
                            mSelectedCards.remove(card);
                            removeCardAndArrangeCards(mDiscardView);
                            mQuickAction.dismiss();
                        } else if (actionId == ID_GROUP) {

                            groupCards();

                        } else {
                            meldCards();
                        }
                    }
                }


                class DeselectActionListener implements QuickAction.OnActionItemClickListener {

                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        if (actionId == ID_DISCARD) {
                            mSelectedCards.remove(card);
                            removeCardAndArrangeCards(mDiscardView);
                            mQuickAction.dismiss();
                        } else if (actionId == ID_GROUP) {

                            groupCards();

                        } else {
                            meldCards();
                        }
                    }
                }
            });

            playerCards.add(cardLayout);

            mRummyView.addCard(cardLayout);

        } catch (Exception e) {

            TLog.e(TAG, "Exception :: addCardToRummyView " + e.getMessage());
        }
    }

    /**
     * Builds a meld group from the selected cards, leaving out the card returned by
     * getDiscardedCard. That card is compared by suit, face and index joined with no separator,
     * the same format on both sides.
     */
    private void meldCards() {

        ArrayList<PlayingCard> list = new ArrayList<PlayingCard>();

        final PlayingCard discardedCard = getDiscardedCard();

        String removedCardKey = String.format("%s%s%s", discardedCard.getSuit(), discardedCard.getFace(), discardedCard.getIndex());

        for (PlayingCard card : mSelectedCards) {

            String discardTag = String.format("%s%s%s", card.getSuit(), card.getFace(), card.getIndex());

            if (!discardTag.equalsIgnoreCase(removedCardKey)) {
                list.add(card);
            }
        }

        mMeldGroupList.add(list);

        mSelectedCards.clear();

        removeCardsOnMeld(list);
    }


    private void setDiscardCard(PlayingCard card) {
        this.mDiscardedCard = card;
    }

    /**
     * Counts cards across all groups; returns 0 when there are no groups.
     */
    private int getTotalCards() {
        int count = 0;
        for (ArrayList<PlayingCard> group : mGroupList) {
            for (PlayingCard card : group) {
                count++;
            }

        }
        return count;
    }

    private void groupCards() {


        // Remove the selected cards from their current groups
        for (int i = mGroupList.size() - 1; i >= 0; i--) {

            ArrayList<PlayingCard> list = mGroupList.get(i);

            for (int j = list.size() - 1; j >= 0; j--) {

                PlayingCard card = list.get(j);
                String key = String.format("%s%s-%s", card.getSuit(), card.getFace(), card.getIndex());

                for (int k = mSelectedCards.size() - 1; k >= 0; k--) {

                    PlayingCard selectedCard = mSelectedCards.get(k);

                    String selectedKey = String.format("%s%s-%s", selectedCard.getSuit(), selectedCard.getFace(), selectedCard.getIndex());
                    if (selectedKey.equalsIgnoreCase(key)) {
                        list.remove(j);
                    }
                }
            }
        }

        // Add all selected cards as a new group
        ArrayList<PlayingCard> list = new ArrayList<PlayingCard>();
        // The new group goes at the end of mGroupList, with cards in selection order.
        list.addAll(mSelectedCards);

        mGroupList.add(list);


        setGroupView(true);

        clearSelectedCards();
    }

    private void clearSelectedCards() {
        dismissQuickMenu();

        mSelectedCards.clear();
        mSelectedImgList.clear();
        mSelectedLayoutList.clear();
    }

    /**
     * Ends the user's turn on this side before the card leaves the hand. discardCard is called
     * only when a card with the action's tag was found; the selection is cleared either way.
     */
    private void removeCardAndArrangeCards(ActionItem action) {

        isYourTurn = false;
        mGameShecduleTv.setVisibility(View.INVISIBLE);

        String tag = action.getTag();

        String suit = null;
        String face = null;

        for (ArrayList<PlayingCard> list : mGroupList) {

            for (PlayingCard card : list) {

                String cardTag = String.format("%s%s-%s", card.getSuit(), card.getFace(), card.getIndex());

                if (tag.equalsIgnoreCase(cardTag)) {

                    suit = card.getSuit();

                    face = card.getFace();

                    // Removing inside the for-each is followed at once by break, so the inner
                    // iterator is never used again. Only the inner loop ends; the remaining groups
                    // are still scanned.
                    list.remove(card);

                    break;
                }
            }
        }

        if (suit != null && face != null) {
            discardCard(suit, face);
        }
        clearSelectedCards();

        setGroupView(false);
    }

    /**
     * Sends nothing when tableId is null. If the engine is not running, a restart message is shown
     * instead.
     */
    private void getTableDetails() {

        if (tableId != null) {

            final TableDetailsRequest request = new TableDetailsRequest();
            request.setCommand("get_table_details");
            request.setTableId(tableId);
            request.setUuid(Utils.generateUuid());

            try {
                GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(),
                        Utils.getObjXMl(request), tableDetailsListner);
            } catch (GameEngineNotRunning e) {
                Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void getTableDetailsFromAutoPlayResult() {

        if (tableId != null) {

            final TableDetailsRequest request = new TableDetailsRequest();
            request.setCommand("get_table_details");
            request.setTableId(tableId);
            request.setUuid(Utils.generateUuid());

            try {
                GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(),
                        Utils.getObjXMl(request), tableDetailsListner);
            } catch (GameEngineNotRunning e) {
                Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void handleGetTableDetailsEvent(final TableDetails details, final String serverTime) {

        if (details != null) {
            mTableDetails = details;
            ((TableActivity) mContext).clearDiscards(tableId);
            // getMaxPlayer must be a numeric string or parseInt throws NumberFormatException.
            int maxPlayer = Integer.parseInt(mTableDetails.getMaxPlayer());

            ((TableActivity) mContext).setTableDetailsList(details);

            setTableData(details);

            setDealerId(details.getDealer_id());

            int interval = 0;

            String startTime = details.getStarttime();
            // Only a start time containing a digit is used. The interval is start minus server
            // time, truncated to an int, e.g. 125.8 - 100.0 = 25.8 gives 25. No timer starts once
            // an opponent has made a valid show.
            if (startTime != null && startTime.matches(".*\\d.*")) {
                interval = (int) (Double.valueOf(startTime) - Double.valueOf(serverTime));

                if (!opponentValidShow)
                    startGameScheduleTimer(interval, false);
            }

            List<GamePlayer> detailPlayers = details.getPlayers();
            int playerCount = detailPlayers.size();

            if (playerCount == 1) {
                showView(mGameShecduleTv);
                mGameShecduleTv.setText(mContext.getString(R.string.wait_for_next_player_msg));

                ((TableActivity) mContext).resetPlayerIconsOnTableBtn(tableId);
            }


            if (Integer.parseInt(details.getMaxPlayer()) == 2) {
                hidePlayerView();
                showView(mUserPlayerLayout);
                showView(mFourthPlayerLayout);
            } else {
                showPlayerView();
            }

            // Middle joiners are appended to detailPlayers before sorting and seating, so they are
            // seated with everyone else.
            String middleJoin = details.getMiddlejoin();
            if (middleJoin != null && middleJoin.equalsIgnoreCase("True")) {
                setMiddleJoinPlayers(details, detailPlayers);
            }
            // Stops at the first entry for the current user that has a count. Otherwise
            // mUserAutoPlayCount keeps its previous value, which is -1 at first.
            for (GamePlayer player : detailPlayers) {
                if (player.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                    // current user
                    String count = player.getAutoplay_count();
                    if (count != null) {
                        mUserAutoPlayCount = Integer.parseInt(count);
                        break;
                    }

                }
            }

            Collections.sort(detailPlayers, new PlayerComparator());

            boolean gameStart = Boolean.valueOf(details.getGameStart());
            if (gameStart) {
                // game already running
                GameDetails gameDetails = details.getGameDetails();
                if (gameDetails != null) {

                    ((TableActivity) mContext).updateGameId(details.getTableId(), gameDetails.getGameId());

                    game_id_tb.setText("#" + gameDetails.getGameId());
                    mPrizeMoney.setText(gameDetails.getPrizeMoney());
                }

                List<GamePlayer> list = new ArrayList<GamePlayer>();
                int userIndex = 0;
                // With two seats or exactly two players, the current user always sits in seat "1"
                // and the other player in seat "4", matching the two layouts shown above.
                if (maxPlayer == 2 || detailPlayers.size() == 2) {
                    for (int i = 0; i < detailPlayers.size(); i++) {
                        GamePlayer player = detailPlayers.get(i);
                        if (player.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                            player.setSeat("1");
                        } else {
                            player.setSeat("4");
                        }

                        mJoinedPlayersList.add(player);
                        mGamePlayerMap.put(player.getUser_id(), player);
                        Log.d(TAG, "SEATING VIA: player Size 2");
                        setUpPlayerUI(player, false);

                        if (mTableDetails != null) {
                            setPlayerPositionsOnTableBtn(mTableDetails, player, false);
                        }
                    }
                } else {
                    for (int i = 0; i < detailPlayers.size(); i++) {
                        GamePlayer player = detailPlayers.get(i);
                        if (player.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                            userIndex = i;
                            break;
                        }
                    }

                    // rotate the list so that the current user takes the first seat
                    for (int i = 0; i < detailPlayers.size(); i++) {
                        list.add(i, detailPlayers.get(userIndex));
                        userIndex = (userIndex + 1) % detailPlayers.size();
                    }

                    detailPlayers.clear();
                    detailPlayers.addAll(list);

                    for (int i = 0; i < detailPlayers.size(); i++) {
                        GamePlayer player = detailPlayers.get(i);
                        player.setSeat(String.valueOf(i + 1));
                        mJoinedPlayersList.add(player);
                        mGamePlayerMap.put(player.getUser_id(), player);
                        Log.d(TAG, "SEATING VIA: player size not 2");
                        setUpPlayerUIForRunningGame(player, false);
                        setPlayerPositionsOnTableBtn(mTableDetails, player, false);
                    }
                }
            } else {

                // Every entry of the sorted list is seated, middle joiners included.
                for (int i = 0; i < detailPlayers.size(); i++) {
                    GamePlayer player = detailPlayers.get(i);
                    // Before the game starts, seats come from each player's place as sent by the
                    // server.
                    player.setSeat(String.valueOf(player.getPlace()));
                    mJoinedPlayersList.add(player);
                    mGamePlayerMap.put(player.getUser_id(), player);
                    Log.d(TAG, "SEATING VIA: getGameStart is false");

                    setUpPlayerUI(player, false);

                    setPlayerPositionsOnTableBtn(mTableDetails, player, false);


                }
            }

            List<GamePlayer> droplist = details.getDropList();
            if (droplist != null && droplist.size() > 0) {
                setDroppedPlayers(detailPlayers, droplist);

                for (GamePlayer player : droplist) {

                    if (player.isDropped()) {
                        // Drop-list user ids must be numeric because they are parsed to int here.
                        handlePlayerDrop(Integer.parseInt(player.getUser_id()));
                    }
                }
            }

            for (int i = 0; i < mJoinedPlayersList.size(); i++) {
                GamePlayer player = mJoinedPlayersList.get(i);
                setAutoPlayUIonReconnect(player);
            }


            if (this.strIsTourneyTable.equalsIgnoreCase("yes")) {
                this.bet_tourney_tv.setText(mTableDetails.getBet());
            }
        }

        // These three calls run even when details is null.
        broadCastEvents();

        getTableExtra();

        updatePlayersRank();
    }

    /**
     * Marks a drop-list entry as dropped when its user id matches a player who did not join in the
     * middle. It never clears a flag already set.
     */
    private void setDroppedPlayers(List<GamePlayer> joinedPlayers, List<GamePlayer> droplist) {
        if (droplist != null && droplist.size() > 0) {
            for (GamePlayer player : joinedPlayers) {
                for (GamePlayer droppedPlayer : droplist) {
                    if (player.getUser_id().equalsIgnoreCase(
                            droppedPlayer.getUser_id())) {
                        if (!player.isMiddleJoin()) {
                            droppedPlayer.setDropped(true);
                        }

                    }
                }
            }
        }
    }



    /**
     * Acts only when autoplay is "true", ignoring case. The total count is always set to "5"
     * before the autoplay UI is shown.
     */
    private void setAutoPlayUIonReconnect(GamePlayer player) {

        String autoplay = player.getAutoplay();
        if (autoplay != null) {
            if (autoplay.equalsIgnoreCase("true")) {

                player.setAutoplay(player.getAutoplay());

                player.setTotalCount("5");

                String count = player.getAutoplay_count();
                if (count != null) {
                    player.setAutoplay_count(count);
                }

                setAutoPlayUI(player);
            }
        }
    }


    /**
     * Asks for the logged-in user's autoplay status. The reply arrives through autoPLayListner,
     * which refreshes the table details.
     */
    private void sendAutoPlayStatus() {
        RummyApplication app;
        try {
            app = (RummyApplication) getActivity().getApplication();
            TableDetailsRequest request = new TableDetailsRequest();
            request.setCommand("autoplaystatus");
            request.setUuid(Utils.generateUuid());
            request.setUserId(String.valueOf(app.getUserData().getUserId()));

            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(),
                    Utils.getObjXMl(request), autoPLayListner);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "sendIamBack" + e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing when tableDetails is null.
     */
    private void setPlayerPositionsOnTableBtn(TableDetails tableDetails, GamePlayer player, boolean isInMiddleCard) {
        if (tableDetails != null) {
            String key = tableDetails.getTableId();
            int maxPlayer = Integer.parseInt(tableDetails.getMaxPlayer());
            ((TableActivity) mContext).setGameTableBtnUI(key, player, maxPlayer, isInMiddleCard);
        }
    }

    /**
     * Each middle player is flagged and appended to list. If the current user is among them,
     * userData is flagged as a middle joiner too.
     */
    private void setMiddleJoinPlayers(TableDetails details, List<GamePlayer> list) {
        Middle middle = details.getMiddle();
        if (middle != null) {
            List<GamePlayer> middlePlayerList = middle.getPlayer();
            if (middlePlayerList != null) {
                for (int i = 0; i < middlePlayerList.size(); i++) {
                    GamePlayer player = middlePlayerList.get(i);
                    player.setMiddleJoin(true);
                    list.add(player);
                    if (player.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                        userData.setMiddleJoin(true);
                    }
                }
            }
        }
    }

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
        ImageView closeImageView = mSmartCorrectionView.findViewById(R.id.pop_up_close_btn);
        // Closing the popup and "no thanks" both send a decline; only sc_btn sends an accept. Each
        // handler stops the wrong-meld countdown so it cannot fire after the user has answered.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(mWrongMeldTv);
                cancelTimer(mWrongMeldTimer);
                sendSmartCorrectionAcceptRequest(request.getMsg_uuid(), false, request.getGameId());
                isSmartCorrectionShowing = false;
                hideView(mSmartCorrectionView);
            }
        });
        mSmartCorrectionView.findViewById(R.id.no_thanks_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView(mWrongMeldTv);
                cancelTimer(mWrongMeldTimer);
                isSmartCorrectionShowing = false;
                hideView(mSmartCorrectionView);
                sendSmartCorrectionAcceptRequest(request.getMsg_uuid(), false, request.getGameId());
            }
        });

        mSmartCorrectionView.findViewById(R.id.sc_btn).setOnClickListener(new View.OnClickListener() {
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
            mRejoinTimer = new CountDownTimer(seconds * 1000, Utils.TIMER_INTERVAL) {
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

    private void startSplitTimer(int seconds, final String msg, final String msgUuid) {
        try {
            cancelTimer(mRejoinTimer);
            // The split countdown reuses mRejoinTimer, so starting a split cancels a running
            // rejoin countdown and a later rejoin cancels the split one; only one of the two can
            // run at a time.
            mRejoinTimer = new CountDownTimer(seconds * 1000, Utils.TIMER_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    TextView dialogMsg = searchGameView.findViewById(R.id.dialog_msg_tv);
                    dialogMsg.setText(msg + " Please respond in " + millisUntilFinished / 1000 + " seconds");
                    dialogMsg.setTextSize(14);
                }

                @Override
                public void onFinish() {
                    // No answer before the countdown ends counts as declining the split.
                    sendSplitAcceptRequest(msgUuid, false);
                    cancelTimer(mRejoinTimer);
                    hideView(searchGameView);
                }
            };
            mRejoinTimer.start();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in startRejoinTimer :: " + e.getMessage());
        }
    }

    private void sendSmartCorrectionAcceptRequest(String msgUuid, boolean accept, String gameId) {
        SmartCorrectionRequest correctionRequest = new SmartCorrectionRequest();
        correctionRequest.setType("+OK");
        correctionRequest.setText("200");
        correctionRequest.setGameId(gameId);
        // Only the agree flag differs between accept and decline; type "+OK" and text "200" are
        // sent either way.
        correctionRequest.setAgree(accept ? "1" : "0");
        correctionRequest.setUuid(msgUuid);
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

    private void sendSplitAcceptRequest(String msgUuid, boolean accept) {
        RejoinRequest splitAnswer = new RejoinRequest();
        // Accept sends "+OK" and decline sends "-ERR"; the same RejoinRequest type carries both
        // answers.
        splitAnswer.setType(accept ? "+OK" : "-ERR");
        splitAnswer.setUuid(msgUuid);
        splitAnswer.setTableId(tableId);
        splitAnswer.setUserId(userData.getUserId());
        splitAnswer.setNickName(userData.getNickName());
        splitAnswer.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(splitAnswer), null);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }

    private void sendRejoinRequest(String msgUuid) {
        RejoinRequest rejoinRequest = new RejoinRequest();
        // A rejoin is always sent as an accept, and its listener only logs the reply.
        rejoinRequest.setType("+OK");
        rejoinRequest.setUuid(msgUuid);
        rejoinRequest.setTableId(tableId);
        rejoinRequest.setUserId(userData.getUserId());
        rejoinRequest.setNickName(userData.getNickName());
        rejoinRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(), Utils.getObjXMl(rejoinRequest), rejoinListner);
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

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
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

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    PrefManagerTracker.saveString(getContext(), "startgame", "" + timestamp);
                    alTrackList.add("startgame");
                    Log.e("startgame", "" + timestamp);

                    PrefManagerTracker.saveString(getContext(), "userid", "" + userData.getUserId());
                    Log.e("userid", "" + userData.getUserId());

                    // The table id label's text is stored without its '#', so "#57" is saved as
                    // "57".
                    String plainTableId = (mTableId.getText() + "").replace("#", "");
                    PrefManagerTracker.saveString(getContext(), "tableid", "" + plainTableId);
                    Log.e("tableId", "" + plainTableId);
                    // Each later setString on "chips_type" replaces this value. After START_GAME
                    // the key holds the sub-game part or "0".
                    Crashlytics.setString("chips_type", plainTableId);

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
                            int incomingCount = Integer.parseInt(autoPlayCount);
                            // A turn update for the tracked player with a lower count returns
                            // before any state changes. For example, with "3" stored, an incoming
                            // "2" is dropped and "3" or "4" goes through. After a reset to "-1",
                            // any count of -1 or more passes.
                            if (incomingCount < Integer.parseInt(this.autoPlayCount))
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

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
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
                        disableDeckCards();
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

                    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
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
                    // for this game.
                    if (!isWinnerEventExecuted) {
                        showMaxPointsPopUp(event);
                    }
                    isWinnerEventExecuted = false;
                    handleTableCloseEvent();
                    setTableButtonsUI();
                } else if (eventName.equalsIgnoreCase("PLAYER_ELIMINATE")) {

                    // Only this user's own elimination on a tourney table clears the hand, matched
                    // by nickname ignoring case.
                    if (eventName.equalsIgnoreCase("PLAYER_ELIMINATE") && strIsTourneyTable.equalsIgnoreCase("yes") && event.getNickName().equalsIgnoreCase(userData.getNickName())) {
                        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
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
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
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
                    List<GamePlayer> winnerPlayerList = new ArrayList<>();
                    GamePlayer winner = new GamePlayer();
                    winner.setAmount(event.getPrizeMoney());
                    winner.setNick_name(event.getWinnerNickName());
                    winnerPlayerList.add(winner);
                    event.setPlayer(winnerPlayerList);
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
                    event.setPlayer(event.getSplitter().getPlayer());
                    showWinnerFragment(mDialogLayout, winnerView, searchGameView, splitRejectedView, event, mTableDetails);
                    joinAnotherGame(event, getString(R.string.winner_congrats_pop_up_msg));
                } else if (eventName.equalsIgnoreCase("SPLIT_FALSE")) {
                    // The split value is a comma-separated list of nicknames who rejected. If this
                    // user's nickname is in it, no pop-up appears. An empty value splits to one
                    // empty entry, and the length check keeps the pop-up hidden.
                    String split = event.getSplit();
                    String[] rejecters = split.split(",");
                    boolean userRejected = false;
                    for (String rejecter : rejecters) {
                        if (rejecter.equalsIgnoreCase(userData.getNickName())) {
                            userRejected = true;
                            break;
                        }
                    }
                    if (event.getSplit() != null && split.length() > 0 && !userRejected) {
                        removeGameResultFragment();
                        showView(mDialogLayout);
                        invisibleView(winnerView);
                        invisibleView(searchGameView);
                        final View finalView = mDialogLayout.findViewById(R.id.split_rjected_view);
                        showView(finalView);
                        TextView messageTv = finalView.findViewById(R.id.dialog_msg_tv);
                        messageTv.setText("Player " + event.getSplit() + " has " +
                                "rejected your split request . You cannot split the prize money in this game.");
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

    private void checkRebuyIn(){
        // if the in-play chips are below the table's minimum buy-in -> show the rebuy pop up

        if (mTableDetails.getTableCost().equalsIgnoreCase("FUNCHIPS_FUNCHIPS")) {
            Log.e("TwoTables", mTableDetails.getMinimumbuyin()+"@1");
            Log.e("TwoTables", userData.getFunInPlay()+"@2");
            Log.e("TwoTables", Utils.PR_JOKER_POINTS+"@3");
            // The popup shows only when the minimum buy-in is strictly greater than the chips in
            // play, so an equal amount passes. Both strings must parse as floats. Table costs
            // other than these two never trigger a rebuy.
            if (Float.parseFloat(mTableDetails.getMinimumbuyin()) > Float.parseFloat(userData.getFunInPlay())) {
                showRebuyInPopTimer();
            }

        } else if (mTableDetails.getTableCost().equalsIgnoreCase("CASH_CASH")) {
            if (Float.parseFloat(mTableDetails.getMinimumbuyin()) > Float.parseFloat(userData.getRealInPlay())) {

                showRebuyInPopTimer();
            }
        }

    }

    private void showRebuyInPopTimer() {
        Log.e("TwoTables", "showRebuyInPopTimer");
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rebuyin_timer);

        dialog.setCanceledOnTouchOutside(false);

        TextView timerTv = dialog.findViewById(R.id.timer_tv);
        Button yesBtn = dialog.findViewById(R.id.yes_btn);
        Button noBtn = dialog.findViewById(R.id.no_btn);


        // The countdown runs for 10 seconds with a one-second tick. If it expires without an
        // answer, the player leaves the table.
        final CountDownTimer timer = new CountDownTimer(10000, Utils.TIMER_INTERVAL) {
            public void onTick(long millisUntilFinished) {
                timerTv.setText("Time remaining: " + millisUntilFinished / 1000 + " sec");
                // remaining seconds, used as the lifetime of the buy-in pop up
                timeLeft = Math.round(millisUntilFinished/1000);

            }

            public void onFinish() {
                // A failure to dismiss is ignored so that leaveTable still runs.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

                leaveTable();
            }


        }.start();




        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                dialog.dismiss();
                leaveTable();
            }
        });


        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBuyInPopUpSlider(mTableDetails);

                // Cancelling stops onFinish from leaving the table after the player chose to
                // rebuy. The buy-in popup then takes over the remaining time.
                timer.cancel();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void hideTable() {       // hides the dialog layout, or else the sub fragment

        // Only one layer is hidden per call: the dialog layout first, if visible, otherwise the
        // sub fragment.
        if (mDialogLayout.getVisibility() == View.VISIBLE){

            hideView(mDialogLayout);

        } else if (mSubFragment.getVisibility() == View.VISIBLE){

            // The game tables layout is not brought back while the I-am-back screen is showing.
            if (!((TableActivity) mContext).isIamBackShowing()) {
                ((TableActivity) mContext).showGameTablesLayout(tableId);
            }

            hideView(mSubFragment);
        }


    }

    private void showBuyInPopUpSlider(TableDetails tableDetails) {

        // "0.#" prints at most one decimal and drops a trailing zero, e.g. 121.0 becomes "121".
        DecimalFormat format = new DecimalFormat("0.#");
        int max;

        // set when the default buy-in is taken one below the rounded balance
        int oneBelowBalance = 0;
        String balance;

        if (tableDetails.getTableCost().equalsIgnoreCase("CASH_CASH")) {
            balance = userData.getRealChips();
        } else {
            balance = userData.getFunChips();
        }

        // custom dialog
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        // Each popup starts without a join attempt.
        flagRejoin = 0;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.table_details_pop_up);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // This popup lives only for the seconds left on the rebuy countdown, taken from its last
        // tick. If timeLeft is 0, it finishes at once.
        new CountDownTimer(timeLeft*Utils.TIMER_INTERVAL, Utils.TIMER_INTERVAL) {
            public void onTick(long millisUntilFinished) {


            }
            public void onFinish() {
                // flagRejoin is set to 1 by the join button. After a join attempt, expiry only
                // hides the table. Otherwise, expiry dismisses the popup and leaves the table.
                if (flagRejoin == 0){
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    leaveTable();

                } else{
                    hideTable();
                }

            }

        }.start();

        TextView min_buy_value_tv = (TextView) dialog.findViewById(R.id.min_buy_value_tv);
        TextView max_buy_value_tv = (TextView) dialog.findViewById(R.id.max_buy_value_tv);
        final TextView balance_value_tv = (TextView) dialog.findViewById(R.id.balance_value_tv);
        final EditText buy_in_value_tv = (EditText) dialog.findViewById(R.id.buy_in_value_tv);

        TextView bet_value_tv = (TextView) dialog.findViewById(R.id.bet_value_tv);
        bet_value_tv.setText(tableDetails.getBet());
        min_buy_value_tv.setText(tableDetails.getMinimumbuyin());
        max_buy_value_tv.setText(tableDetails.getMaximumbuyin());
        final String maximumbuyin = tableDetails.getMaximumbuyin();
        // Both limits are parsed as int, so the minimum and maximum buy-in strings must be whole
        // numbers or this throws NumberFormatException.
        max = Integer.parseInt(maximumbuyin);
        final int min = Integer.parseInt(tableDetails.getMinimumbuyin());
        // oneBelowBalance is 1 when the digits after the last dot parse above 50, or when the balance has
        // no dot or nothing after it. For example, "120.75" gives 75, so the flag is 1, while
        // "120.25" gives 0. The digits are read as a whole number, so they must be numeric.
        if (balance.contains(".")) {
            String fraction =   balance.substring(balance.lastIndexOf(".") + 1);
            if (fraction != null && fraction.length() > 0) {
                int fractionValue = Integer.parseInt(fraction);
                oneBelowBalance = fractionValue > 50 ? 1 : 0;
            } else {
                oneBelowBalance = 1;
            }
        } else {

            oneBelowBalance = 1;
        }

        // The balance is rounded down to a whole amount before any comparison, so "120.75" and
        // "120.25" become 120. All later limits use this rounded value, not the raw string.
        final float balanceAmount = new Float(Math.floor(Float.parseFloat(balance)));


        balance_value_tv.setText(String.valueOf(format.format(balanceAmount)));

        Button joinBtn = (Button) dialog.findViewById(R.id.join_btn);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagRejoin = 1;



                if (buy_in_value_tv.getText() != null && buy_in_value_tv.getText().length() > 0) {
                    float buyValue = Float.valueOf(buy_in_value_tv.getText().toString());

                    // An amount within the balance, or above the maximum, goes on to the range
                    // checks. Anything above the maximum always gets the limit message, even if it
                    // also exceeds the balance. An amount above the balance up to the maximum gets
                    // the balance error.
                    if (buyValue <= balanceAmount ||    // buyin is within the balance
                            buyValue > Float.valueOf(max)) {   // or buyin is above the max limit

                        if (buyValue > Float.valueOf(max)) { // can't buy more than max value
                            CommonMethods.showSnackbar(balance_value_tv, "You can take only ( " + maximumbuyin + " ) in to the table");
                        } else if (buyValue < Float.valueOf(min)) { // can't buy less
                            CommonMethods.showSnackbar(balance_value_tv, "Please enter minimum amount");
                        } else { // can buy in between min and max
                            rebuyChips(buy_in_value_tv.getText().toString());
                            dialog.dismiss();
                        }

                    } else if (tableDetails.getTableCost().contains("CASH_CASH")) {
                        showErrorBuyChipsDialog(getContext(), "You don't have enough balance to join this table");
                    } else {
                        showErrorBuyChipsDialog(getContext(), "You don't have enough balance to join this table");
                    }

                } else {
                    CommonMethods.showSnackbar(balance_value_tv, "Please enter minimum amount");
                }


            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar);
        int increment_by = 1;
        // The slider has one step per unit between the minimum and maximum buy-in and starts at
        // the far end. For example, with min 100 and max 1000 there are 900 steps, and progress
        // starts at 900.
        seekBar.setMax(((max-min)/increment_by));
        seekBar.setProgress(seekBar.getMax());
        if (Float.valueOf(max) <= balanceAmount) {
            buy_in_value_tv.setText(tableDetails.getMaximumbuyin());
        } else {
            // When the balance is below the maximum, the default buy-in is the rounded balance,
            // minus 1 when oneBelowBalance is set. For example, "120.75" rounds to 120, so the default is
            // 119. A plain "120" also gives 119.
            buy_in_value_tv.setText(String.valueOf(format.format(oneBelowBalance != 0 ? balanceAmount - 1 : balanceAmount)));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The slider value is min plus progress, capped at the rounded balance. For
                // example, with min 100, progress 50 and balance 121, 150 is shown as 121.
                String buyinAmount = String.valueOf(format.format((min + (progress*increment_by))));
                if (Float.valueOf(buyinAmount) >= balanceAmount) {
                    buyinAmount = String.valueOf(format.format(balanceAmount));
                }
                buy_in_value_tv.setText(buyinAmount);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void rebuyChips(String rebuyinAmt) {
        RebuyRequest rebuyRequest = new RebuyRequest();
        rebuyRequest.setCommand("rebuyin");
        rebuyRequest.setUuid(Utils.generateUuid());
        rebuyRequest.setTable_id(tableId);
        rebuyRequest.setUser_id(userData.getUserId());
        rebuyRequest.setRebuyinamt(rebuyinAmt);

        try {
            // The request goes to the engine as XML, and its reply reaches rebuyResponseListener.
            // If the engine is not running, the failure is only logged. The caller still dismisses
            // the popup.
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(rebuyRequest), rebuyResponseListener);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "rebuyChips" + e.getLocalizedMessage());
        }
    }

    private void updateOpenDeckOnMeldFail(Event event) {
        String suit = event.getSuit();
        String faceValue = event.getFace();

        PlayingCard card = new PlayingCard();
        card.setFace(faceValue);
        card.setSuit(suit);
        setOpenCard(card);

        faceUpCardList.add(card);
    }

    /**
     * The user data is loaded from the application once and cached. It stays null if the
     * application returns null.
     */
    private LoginResponse getUserData() {
        if (userData == null) {
            RummyApplication app = (RummyApplication) mContext.getApplication();
            if (app != null) {
                userData = app.getUserData();
            }
        }
        return userData;
    }

    private void resetIamBackScreen() {
        IamBackFragment fragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (fragment != null)
            fragment.clearDiscardedCards();
    }

    public void clearOtherPlayersData() {
        resetAllPlayers();
        ((TableActivity) mContext).resetPlayerIconsOnTableBtn(tableId);

        // After every seat is reset, only the current user is seated again. The loop stops at the
        // first match.
        for (GamePlayer gamePlayer : mJoinedPlayersList) {
            if (gamePlayer.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                Log.d(TAG, "SEATING VIA: clearOtherPlayersData");
                setUpPlayerUI(gamePlayer, false);
                setPlayerPositionsOnTableBtn(mTableDetails, gamePlayer, false);
                break;
            }
        }
    }

    private void handleCardDisCardEvent(Event event) {
        GamePlayer discardedOnPlayer = null;
        PlayingCard discardedCard;
        for (GamePlayer user : mJoinedPlayersList) {
            if (user.getUser_id().equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                discardedOnPlayer = user;
                break;
            }
        }
        if (discardedOnPlayer != null && discardedOnPlayer.getSeat() != null) {
            int userSeat = Integer.parseInt(discardedOnPlayer.getSeat());
            // Only seats 2 to 6 have a discard animation. Any other seat skips it, but the card is
            // still put on the open deck.
            switch (userSeat) {
                case 2:
                    animateDiscardCard(0, mSecondPlayerLayout);
                    break;
                case 3:
                    animateDiscardCard(0, mThirdPlayerLayout);
                    break;
                case 4:
                    animateDiscardCard(0, mFourthPlayerLayout);
                    break;
                case 5:
                    animateDiscardCard(0, mFifthPlayerLayout);
                    break;
                case 6:
                    animateDiscardCard(0, mSixthPlayerLayout);
                    break;
            }
        }
        discardedCard = new PlayingCard();
        discardedCard.setFace(event.getFace());
        discardedCard.setSuit(event.getSuit());
        setOpenCard(discardedCard);
        faceUpCardList.add(discardedCard);
        ((TableActivity) mContext).addDiscardToPlayer(event);
        // The hand is updated only for the current user's own autoplay discards. The event id is
        // an int, so the stored user id must parse as an int.
        if (event.getAutoPlay().equalsIgnoreCase("true") && event.getUserId() == Integer.parseInt(userData.getUserId())) {
            discardCardOnAutoPlay(discardedCard);
            showAutoDiscardedCards(event, discardedCard);
        }

    }

    private void showAutoDiscardedCards(Event event, PlayingCard discardedCard) {
        IamBackFragment fragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (fragment != null)
            fragment.showAutoPlayCards(discardedCard, event);
    }

    private void discardCardOnAutoPlay(PlayingCard autoplayCard) {
        // Cards are matched by suit followed by face, ignoring case. The search runs from the last
        // group and last card backwards. Only the first match is removed, so with duplicate cards
        // one copy stays. The group view is redrawn even if nothing matched.
        String autoCardKey = String.format("%s%s", autoplayCard.getSuit(), autoplayCard.getFace());
        String suit = null;
        String face = null;
        boolean removed = false;
        int i = mGroupList.size() - 1;
        for (; i >= 0; i--) {
            ArrayList<PlayingCard> tempCardList = mGroupList.get(i);
            for (int j = tempCardList.size() - 1; j >= 0; j--) {
                PlayingCard tempCard = tempCardList.get(j);
                String tempCardKey = String.format("%s%s", tempCard.getSuit(), tempCard.getFace());
                if (autoCardKey.equalsIgnoreCase(tempCardKey)) {
                    suit = tempCard.getSuit();
                    face = tempCard.getFace();
                    tempCardList.remove(tempCard);
                    removed = true;
                    break;
                }
            }
            if (removed) {
                break;
            }
        }
        if (suit != null && face != null) {
            updateDeckCardsOnDiscard(suit, face);
        }
        setGroupView(false);
    }


    private void updateUserOnTurn(Event event) {
        GamePlayer playingUser = null;
        for (GamePlayer user : mJoinedPlayersList) {
            if (user.getUser_id().equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                String counter = event.getAutoPlayCount();
                String autoPlay = event.getAutoPlay();
                String totalCount = event.getTotalCounr();
                if (counter != null) {
                    // The stored count is one below the event's count, e.g. "3" becomes "2". Every
                    // player entry with this id is updated.
                    user.setAutoplay_count(String.valueOf(Integer.parseInt(counter) - 1));
                }
                user.setAutoplay(autoPlay != null ? autoPlay : "");
                user.setTotalCount(totalCount != null ? totalCount : "");
                playingUser = user;
                if (playingUser != null) {
                    setAutoPlayUI(playingUser);
                }
            }
        }
        if (playingUser != null) {
            setAutoPlayUI(playingUser);
        }
    }

    private void updateAutoPlayOnGameEnd() {
        for (GamePlayer playerDetail : mJoinedPlayersList) {
            String userSeat = playerDetail.getSeat();
            // Players without a seat have no autoplay UI to hide and are skipped.
            if (userSeat != null) {
                int playerSeat = Integer.parseInt(userSeat);
                hideAutoPlayUI(playerSeat);
            }
        }
    }

    private void updateUserOnAutoPlay(Event event) {
        GamePlayer playingUser = null;
        for (GamePlayer user : mJoinedPlayersList) {
            if (user.getUser_id().equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                user.setAutoplay(event.getStatus());
                // Entering autoplay resets the player to 0 of 5.
                user.setAutoplay_count("0");
                user.setTotalCount("5");
                playingUser = user;
                break;
            }
        }
        if (playingUser != null) {
            setAutoPlayUI(playingUser);
        }
    }

    /**
     * Split request popup without a timer. Only Yes sends the request, and it also hides the
     * dialog layout.
     */
    private void showSplitRequestPopUp(String message) {
        showView(searchGameView);
        TextView messageText = (TextView) searchGameView
                .findViewById(R.id.dialog_msg_tv);
        messageText.setText(message);
        messageText.setTextSize(14);
        ImageView closeBtn = (ImageView) searchGameView
                .findViewById(R.id.popUpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideView(searchGameView);
            }
        });

        Button yesBtn = (Button) searchGameView
                .findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideView(searchGameView);
                hideView(mDialogLayout);
                requestSplit();
            }
        });

        Button noBtn = (Button) searchGameView
                .findViewById(R.id.no_btn);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideView(searchGameView);

            }
        });

    }

    private void showRejoinTablePopUp(String message, final String megUuid) {
        showView(searchGameView);
        TextView messageText = (TextView) searchGameView
                .findViewById(R.id.dialog_msg_tv);
        messageText.setText(message);
        messageText.setTextSize(14);
        ImageView closeBtn = (ImageView) searchGameView
                .findViewById(R.id.popUpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three buttons stop the rejoin timer. Close and No both leave the table, and
                // only Yes sends the rejoin request with the message uuid.
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
                leaveTable();
            }
        });

        Button yesBtn = (Button) searchGameView
                .findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
                hideView(mDialogLayout);
                sendRejoinRequest(megUuid);
            }
        });

        Button noBtn = (Button) searchGameView
                .findViewById(R.id.no_btn);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
                leaveTable();
            }
        });

    }

    private void showSplitPopUp(String message, final String megUuid) {
        showView(searchGameView);
        TextView messageText = (TextView) searchGameView
                .findViewById(R.id.dialog_msg_tv);
        messageText.setText(message);
        messageText.setTextSize(14);
        ImageView closeBtn = (ImageView) searchGameView
                .findViewById(R.id.popUpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close and No both send a decline for this split uuid, and only Yes accepts.
                sendSplitAcceptRequest(megUuid, false);
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
                removeGameResultFragment();
            }
        });

        Button yesBtn = (Button) searchGameView
                .findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
                hideView(mDialogLayout);
                removeGameResultFragment();
                sendSplitAcceptRequest(megUuid, true);
            }
        });

        Button noBtn = (Button) searchGameView
                .findViewById(R.id.no_btn);
        noBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSplitAcceptRequest(megUuid, false);
                removeGameResultFragment();
                cancelTimer(mRejoinTimer);
                hideView(searchGameView);
            }
        });

    }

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
        disableDeckCards();
        showHideView(false, mUserTimerRootLayout, false);
        disableDeckCards();
        showDropViewForUser();
        setPlayerUiOnDrop(mUserPlayerLayout);
    }


    private void disableDeckCards() {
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
    private void setAutoPlayCountOnTurn(Event event) {
        int user_id = event.getUserId();
        String autoPlay = event.getAutoPlay();
        if (autoPlay != null) {
            String count = event.getAutoPlayCount();
            for (GamePlayer player : mJoinedPlayersList) {
                int id = Integer.parseInt(player.getUser_id());
                if (id == user_id) {
                    player.setAutoplay(autoPlay);
                    if (count != null) {
                        int eventCount = Integer.parseInt(count);
                        // The stored autoplay count is one less than the event's count, so "3" is
                        // stored as "2". A non-numeric count throws NumberFormatException.
                        int storedCount = eventCount - 1;
                        player.setAutoplay_count(String.valueOf(storedCount));
                    }
                    break;
                }
            }
        } else {
            for (GamePlayer player : mJoinedPlayersList) {
                int id = Integer.parseInt(player.getUser_id());
                if (id == user_id) {
                    player.setAutoplay("false");
                    player.setAutoplay_count(null);
                    break;
                }
            }
        }
    }

    private void handleTurnUpdateEvent(Event event) {
        int userId = event.getUserId();
        String timeOut = event.getTimeOut();

        updateUserOnTurn(event);
        // A non-null auto extra time value keeps the event for later use and locks the extra time
        // button for this turn.
        if (event.getAutoExtraTime() != null) {
            autoExtraTime = true;
            mAutoExtraTimeEvent = event;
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
            int ownUserId = Integer.parseInt(userData.getUserId());
            if (event.getUserId() != ownUserId) {
                mGameShecduleTv.setText(R.string.game_start_msg);
                SoundPoolManager.getInstance().playSound(R.raw.sit);
                VibrationManager.getInstance().vibrate(1);
                GamePlayer player = null;
                boolean playerExists = false;
                for (GamePlayer joinedPlayer : mJoinedPlayersList) {
                    String userID = joinedPlayer.getUser_id();
                    if (userID.equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                        player = joinedPlayer;
                        playerExists = true;
                        break;
                    }
                }
                if (player == null) {
                    player = new GamePlayer();
                }
                player.setNick_name(event.getNickName());
                String seat = event.getSeat();
                // On six-seat tables whose type contains "PR", the server's seat is replaced by
                // the lowest seat not yet taken. The scan relies on getJoinedSeats() being sorted:
                // with joined seats [1, 2, 4] the gap gives 3; with [1, 2, 3] there is no gap, so
                // seat 4 (size + 1) is used.
                if (Integer.parseInt(mTableDetails.getMaxPlayer()) == 6 && mTableDetails.getTableType().contains("PR")) {
                    // take the lowest free seat number
                    List<Integer> seats = getJoinedSeats();
                    boolean notasigned = false;
                    int seatno = 1;
                    for (int i = 0; i < seats.size(); i++) {
                        if (seatno == seats.get(i)) {
                            seatno = seatno + 1;
                        } else {
                            seat = String.valueOf(seatno);
                            notasigned = true;
                            break;
                        }
                    }
                    if (notasigned == false) {
                        int seat_no = seats.size() + 1;
                        seat = String.valueOf(seat_no);
                    }
                } else if (Integer.parseInt(mTableDetails.getMaxPlayer()) == 2 && mTableDetails.getTableType().contains("PR")) {
                    int ownseat = 0;
                    for (GamePlayer joinedPlayer : mJoinedPlayersList) {
                        String userID = joinedPlayer.getUser_id();
                        if (userID.equalsIgnoreCase(userData.getUserId())) {
                            ownseat = Integer.parseInt(joinedPlayer.getSeat());
                            break;
                        }
                    }
                    if (ownseat == 1) {
                        seat = String.valueOf(4);
                    } else if (ownseat == 4) {
                        seat = String.valueOf(1);
                    }
                }
                // A player already seated (a join replayed after the table details) keeps the seat.
                if (!playerExists) {
                    player.setSeat(seat);
                }
                String tableJoin = event.getTableJoinAs();
                // Only a "middle" value sets middle join. The flag is never cleared here, so an
                // existing player keeps a true value from an earlier join.
                if (tableJoin != null && tableJoin.equalsIgnoreCase("middle")) {
                    player.setMiddleJoin(true);
                }
                player.setPoints(event.getBuyinamount());
                player.setDEVICE_ID(event.getDeviceId());
                player.setUser_id(String.valueOf(event.getUserId()));
                player.setPlayerlevel(event.getPlayerLevel());
                if (!playerExists) {
                    mJoinedPlayersList.add(player);
                    mGamePlayerMap.put(player.getUser_id(), player);
                }
                Log.d(TAG, "SEATING VIA: handlePlayerJoinEvent");
                setUpPlayerUI(player, true);
                if (mTableDetails != null) {
                    setPlayerPositionsOnTableBtn(mTableDetails, player, false);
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
        List<Integer> seats = new ArrayList<>();
        for (GamePlayer player : mJoinedPlayersList) {
            seats.add(Integer.parseInt(player.getSeat()));
        }
        Collections.sort(seats);
        return seats;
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
        double secondsToStart = Double.valueOf(event.getStartTime()) - Double.valueOf(event.getTimestamp());
        int secs = (int) secondsToStart;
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
        String formattedTimeOut = Utils.formatString(event.getTimeOut());
        int timeRemaining = Integer.parseInt(formattedTimeOut);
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
            GamePlayer player = null;
            for (GamePlayer joinedPlayer : mJoinedPlayersList) {
                String userID = joinedPlayer.getUser_id();
                if (userID.equalsIgnoreCase(String.valueOf(event.getUserId()))) {
                    player = joinedPlayer;
                    break;
                }
            }
            if (player != null && player.getSeat() != null) {
                int seat = Integer.parseInt(player.getSeat());
                // animate the pick towards the player's seat
                switch (seat) {
                    // Seat 1 is the local user's position. tableDeck is set for it on every pick,
                    // so updatedDeckCards() is skipped for the user. Only an autoplay pick moves a
                    // card here: the face-up top when the stack is "face_up", otherwise the
                    // face-down top.
                    case 1:
                        tableDeck = true;
                        animatePickCard(0, mUserPlayerLayout, isFacedown, true);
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
                        animatePickCard(0, mSecondPlayerLayout, isFacedown, false);
                        break;
                    case 3:
                        animatePickCard(0, mThirdPlayerLayout, isFacedown, false);
                        break;
                    case 4:
                        animatePickCard(0, mFourthPlayerLayout, isFacedown, false);
                        break;
                    case 5:
                        animatePickCard(0, mFifthPlayerLayout, isFacedown, false);
                        break;
                    case 6:
                        animatePickCard(0, mSixthPlayerLayout, isFacedown, false);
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

    private void setAutoPlayUI(GamePlayer player) {
        int seat = Integer.parseInt(player.getSeat());
        switch (seat) {
            case 2:
                setAutoPlayUser(player_2_autoplay_box, autoplay_count_player_2, player);
                break;
            case 3:
                setAutoPlayUser(player_3_autoplay_box, autoplay_count_player_3, player);
                break;
            case 4:
                setAutoPlayUser(player_4_autoplay_box, autoplay_count_player_4, player);
                break;
            case 5:
                setAutoPlayUser(player_5_autoplay_box, autoplay_count_player_5, player);
                break;
            case 6:
                setAutoPlayUser(player_6_autoplay_box, autoplay_count_player_6, player);
                break;
        }
    }

    /**
     * The box shows only when autoplay equals "True", ignoring case, and reads as count over
     * total, for example "2/5". A null count leaves the previous text in place.
     */
    private void setAutoPlayUser(LinearLayout autoPlayBox, TextView autoPlayText, GamePlayer player) {
        String autoPlay = player.getAutoplay();
        String autoplay_count = player.getAutoplay_count();
        String totalCount = player.getTotalCount();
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
        for (GamePlayer player : event.getPlayer()) {
            // setPointsUI receives the player's user id here, not a seat number.
            int userId = Integer.parseInt(player.getUser_id());
            setPointsUI(userId, player);
            if (userData.getUserId().equalsIgnoreCase(player.getUser_id())) {
                myPoints = player.getTotalScore();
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

    private void handleShowEvent(Event showEvent) {
        Log.d(TAG, "Inside handleShowEvent************************************");
        isYourTurn = false;
        isCardsDistributing = false;
        // Once a show is placed the turn is over for everyone, and leaving the table and drawing
        // from the deck are blocked.
        canLeaveTable = false;
        disableDeckCards();
        // The showing player's discard is placed on the open stack only when both suit and face
        // are present.
        if (showEvent.getSuit() != null && showEvent.getFace() != null) {
            PlayingCard discardedCard = new PlayingCard();
            discardedCard.setFace(showEvent.getFace());
            discardedCard.setSuit(showEvent.getSuit());
            setDiscardCard(discardedCard);
        }
        cancelTimer(playerTurnOutTimer);
        hideTimerUI();
        // The event names the player who placed the show. A different id means another player
        // showed, so the local user only sees the message and the countdown. A matching id means
        // the local user showed and must meld and declare.
        if (showEvent.getUserId() != Integer.parseInt(userData.getUserId())) {
            Utils.FLAG_OPPOSITE_USER = false;
            SoundPoolManager.getInstance().playSound(R.raw.meld);
            mClosedCard.setVisibility(View.VISIBLE);
            mGameShecduleTv.setVisibility(View.VISIBLE);
            String nickName = showEvent.getNickName();
            Log.e("show-user", nickName + "");
            disableView(mShowBtn);
            disableView(mDropPlayer);
            hideView(mDeclareBtn);
            nickName = nickName + " " + mContext.getString(R.string.show_message) + " ";
            mGameShecduleTv.setText(String.format("%s%s", nickName, ""));
            startMeldTimer(Integer.parseInt(Utils.formatString(showEvent.getMeldTimeOut())), String.format("%s%s", nickName, ""), mGameShecduleTv);

        } else {

            Log.e("show-user", showEvent.getNickName() + "");
            // Set before startMeldTimer, which hands isPlacedShow to the new timer when it is
            // built; setting it afterwards would not reach the running meld timer.
            isPlacedShow = true;
            showView(mDeclareBtn);
            enableView(mDeclareBtn);
            disableView(mDropPlayer);
            removeGameResultFragment();
            startMelding();
            startMeldTimer(Integer.parseInt(Utils.formatString(showEvent.getMeldTimeOut())), mContext.getString(R.string.send_your_cards_msg), mGameShecduleTv);

        }

    }

    /**
     * The joined list is emptied before setSeating rebuilds seats from the event's players.
     */
    private void handleSittingSeqEvent(Event sittingSeqResponse) {
        showHideView(true, mGameShecduleTv, false);
        mGameShecduleTv.setText("Re-arranging seats");
        mJoinedPlayersList.clear();
        hideTossCardsView();
        List<GamePlayer> players = sittingSeqResponse.getPlayer();
        ((TableActivity) mContext).resetPlayerIconsOnTableBtn(tableId);
        setSeating(players);

    }

    private void handleTossEvent(Event tossEvent) {
        SoundPoolManager.getInstance().playSound(R.raw.toss);
        VibrationManager.getInstance().vibrate(1);

        hideTossCardsView();

        showHideView(true, mGameShecduleTv, false);

        String tossWinner = tossEvent.getTossWinner();
        // Case-insensitive nickname match; the local user's win is shown as "You".
        if (tossWinner.equalsIgnoreCase(userData.getNickName())) {
            tossWinner = "You";
        }
        mGameShecduleTv.setText(String.format("%s %s", tossWinner, mContext.getString(R.string.won_toss_msg)));

        List<GamePlayer> players = tossEvent.getPlayers();
        // Keyed by user id, so a repeated id keeps only its last card. HashMap order is
        // unspecified, but each entry updates only its own seat.
        HashMap<String, Integer> tossMap = new HashMap<>();

        new CardDiscard();
        int cardId = 0;
        for (int i = 0; i < players.size(); i++) {
            // The drawable name is the suit followed by the face; suit "x" with face "5" looks up
            // "x5".
            String cardName = players.get(i).getSuit() + "" + players.get(i).getFace();
            cardId = getResources().getIdentifier(cardName, "drawable", mContext.getPackageName());
            tossMap.put(players.get(i).getUser_id(), cardId);
        }

        for (Map.Entry<String, Integer> entry : tossMap.entrySet()) {
            setTossCards(entry);
        }

    }

    private void handleTurnUpdateEvent(int userId, String timer) {


        // parseInt throws if the formatted timer text is not an integer.
        int turnTimer = Integer.parseInt(Utils.formatString(timer));
        disableUserOptions();
        for (GamePlayer player : mJoinedPlayersList) {
            if (player.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                // The sort button is shown for the local user either way. It is enabled only while
                // they have not dropped and still hold cards.
                if (!player.isDropped() && getTotalCards() > 0) {
                    showView(sortCards);
                    enableView(sortCards);
                } else {
                    showView(sortCards);
                    disableView(sortCards);
                }
                hideTimerUI();
                handleTurnUpdateTimer(userId, turnTimer);
            }
        }
        hideTimerUI();
        handleTurnUpdateTimer(userId, turnTimer);
    }

    private void disableUserOptions() {
        showHideView(true, mDropPlayer, false);
        disableView(mDropPlayer);
        showHideView(true, mExtraTimeBtn, false);
        disableView(mExtraTimeBtn);
        showHideView(true, mShowBtn, false);
        disableView(mShowBtn);
    }

    /**
     * Copies the seat from the joined-list entry with the same id onto the given player. Seats 1
     * to 6 map to the six layouts, with seat 1 the local user; any other seat is ignored.
     */
    private void setPointsUI(int uId, GamePlayer player) {
        for (GamePlayer joinedPlayer : mJoinedPlayersList) {
            if (joinedPlayer.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player.setSeat(joinedPlayer.getSeat());
                break;
            }
        }

        if (player != null && player.getSeat() != null) {
            switch (Integer.parseInt(player.getSeat())) {
                case 1:
                    setPlayerPoints(mUserPlayerLayout, player);
                    break;
                case 2:
                    setPlayerPoints(mSecondPlayerLayout, player);
                    break;
                case 3:
                    setPlayerPoints(mThirdPlayerLayout, player);
                    break;
                case 4:
                    setPlayerPoints(mFourthPlayerLayout, player);
                    break;
                case 5:
                    setPlayerPoints(mFifthPlayerLayout, player);
                    break;
                case 6:
                    setPlayerPoints(mSixthPlayerLayout, player);
                    break;
            }

        }


    }

    private void setTossCards(Map.Entry<String, Integer> entry) {
        String uId = entry.getKey().toString();
        GamePlayer player = null;
        for (GamePlayer joinedPlayer : mJoinedPlayersList) {
            if (joinedPlayer.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = joinedPlayer;
                break;
            }
        }
        int resId = Integer.parseInt(entry.getValue().toString());

        if (player != null && player.getSeat() != null) {

            Log.d("toss", player.getNick_name() + " : " + player.getSeat());

            switch (Integer.parseInt(player.getSeat())) {
                case 1:
                    mUserTossCard.setImageResource(resId);
                    mUserTossCard.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mPlayer2TossCard.setImageResource(resId);
                    mPlayer2TossCard.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mPlayer3TossCard.setImageResource(resId);
                    mPlayer3TossCard.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mPlayer4TossCard.setImageResource(resId);
                    mPlayer4TossCard.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mPlayer5TossCard.setImageResource(resId);
                    mPlayer5TossCard.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    mPlayer6TossCard.setImageResource(resId);
                    mPlayer6TossCard.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Marks the player as left, updates the table button, clears their seat and removes them from
     * the joined list. Seat 1 has no autoplay box or card stack to hide.
     */
    private void handlePlayerQuit(int uId) {

        GamePlayer player = null;
        for (GamePlayer joinedPlayer : mJoinedPlayersList) {
            if (joinedPlayer.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = joinedPlayer;
                // Marked before the seat switch so the flag is set even when the seat is missing
                // or outside 1 to 6. In that case the player stays in the list.
                player.setLeft(true);
                break;
            }
        }
        if (player != null && player.getSeat() != null) {


            if (mTableDetails != null) {
                setPlayerPositionsOnTableBtn(mTableDetails, player, true);

            }
            switch (Integer.parseInt(player.getSeat())) {
                case 1:
                    resetPlayerData(mUserPlayerLayout);
                    mJoinedPlayersList.remove(player);
                    break;
                case 2:
                    resetPlayerData(mSecondPlayerLayout);
                    invisibleView(player_2_autoplay_box);
                    invisibleView(mPlayer2Cards);
                    mJoinedPlayersList.remove(player);
                    break;

                case 3:
                    resetPlayerData(mThirdPlayerLayout);
                    invisibleView(player_3_autoplay_box);
                    invisibleView(mPlayer3Cards);
                    mJoinedPlayersList.remove(player);
                    break;
                case 4:
                    resetPlayerData(mFourthPlayerLayout);
                    invisibleView(player_4_autoplay_box);
                    invisibleView(mPlayer4Cards);
                    mJoinedPlayersList.remove(player);
                    break;

                case 5:
                    resetPlayerData(mFifthPlayerLayout);
                    invisibleView(player_5_autoplay_box);
                    invisibleView(mPlayer5Cards);
                    mJoinedPlayersList.remove(player);
                    break;

                case 6:
                    resetPlayerData(mSixthPlayerLayout);
                    invisibleView(player_6_autoplay_box);
                    invisibleView(mPlayer6Cards);
                    mJoinedPlayersList.remove(player);
                    break;
            }

        }

    }

    private void setPlayerUiOnDrop(View view) {
        RelativeLayout relativeLayout = view.findViewById(R.id.player_details_root_layout);
        // resetPlayerUi looks for exactly this alpha, so change both places together.
        relativeLayout.setAlpha(0.7f);
        showDropImage(view);
        RelativeLayout autoPlayLayout = view.findViewById(R.id.auto_play_layout);
        if (autoPlayLayout != null) {
            invisibleView(autoPlayLayout);
        }
    }

    /**
     * 0.7 is the dim value setPlayerUiOnDrop applies. A seat at full alpha or dropped goes back to
     * full; any other alpha is set to 0.5. The exact float comparison works because both values
     * come from the same literals.
     */
    private void resetPlayerUi(View view) {
        RelativeLayout relativeLayout = view.findViewById(R.id.player_details_root_layout);
        float alpha = relativeLayout.getAlpha();
        if (alpha == 1.0f || alpha == 0.7f) {
            relativeLayout.setAlpha(1.0f);
        } else {
            relativeLayout.setAlpha(0.5f);
        }
        hideDropPayerImage(view);
    }

    private void handlePlayerDrop(int uId) {
        // Set from the id alone, before the lookup, so it holds even when the local user is not in
        // the joined list.
        if (uId == Integer.parseInt(userData.getUserId())) {
            isUserDropped = true;
        }

        GamePlayer player = null;
        for (GamePlayer joinedPlayer : mJoinedPlayersList) {
            if (joinedPlayer.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = joinedPlayer;
                player.setDropped(true);
                break;
            }
        }
        if (player != null && player.getSeat() != null) {
            switch (Integer.parseInt(player.getSeat())) {
                case 1:
                    dropUser();
                    break;
                case 2:
                    setPlayerUiOnDrop(mSecondPlayerLayout);
                    invisibleView(player_2_autoplay_box);
                    invisibleView(mSecondPlayerTimerLayout);
                    invisibleView(mSecondPlayerAutoTimerLayout);
                    invisibleView(mSecondPlayerAutoChunksLayout);
                    break;

                case 3:
                    setPlayerUiOnDrop(mThirdPlayerLayout);
                    invisibleView(player_3_autoplay_box);
                    invisibleView(mThirdPlayerTimerLayout);
                    invisibleView(mThirdPlayerAutoTimerLayout);
                    invisibleView(mThirdPlayerAutoChunksLayout);
                    break;
                case 4:
                    setPlayerUiOnDrop(mFourthPlayerLayout);
                    invisibleView(player_4_autoplay_box);
                    invisibleView(mFourthPlayerTimerLayout);
                    invisibleView(mFourthPlayerAutoTimerLayout);
                    invisibleView(mFourthPlayerAutoChunksLayout);
                    break;

                case 5:
                    setPlayerUiOnDrop(mFifthPlayerLayout);
                    invisibleView(player_5_autoplay_box);
                    invisibleView(mFifthPlayerTimerLayout);
                    invisibleView(mFifthPlayerAutoTimerLayout);
                    invisibleView(mFifthPlayerAutoChunksLayout);
                    break;

                case 6:
                    setPlayerUiOnDrop(mSixthPlayerLayout);
                    invisibleView(player_6_autoplay_box);
                    invisibleView(mSixthPlayerTimerLayout);
                    invisibleView(mSixthPlayerAutoTimerLayout);
                    invisibleView(mSixthPlayerAutoChunksLayout);
                    break;
            }

            // A player already marked as left by handlePlayerQuit is removed here, so a drop for a
            // departed player also clears them from the list.
            if (player.isLeft()) {
                mJoinedPlayersList.remove(player);
            }
        }
    }

    /**
     * Does nothing when the user id is not in the joined list. Otherwise the previous turn
     * countdown is cancelled so only one seat's timer runs.
     */
    private void handleTurnUpdateTimer(int userid, int turnTimer) {
        GamePlayer player = null;
        for (GamePlayer joinedPlayer : mJoinedPlayersList) {
            if (joinedPlayer.getUser_id().equalsIgnoreCase(String.valueOf(userid))) {
                player = joinedPlayer;
                break;
            }
        }
        if (player != null) {
            cancelTimer(playerTurnOutTimer);
            startPlayerTimer(turnTimer, Integer.parseInt(player.getSeat()), player);
        }

    }

    private void startMeldTimer(int time, String message, TextView messageTv) {
        // Cancels any earlier meld timer first so only one countdown ever writes to the schedule
        // text.
        if (meldTimer != null) {
            meldTimer.cancel();
            meldTimer = null;
        }
        // The timer takes the current isPlacedShow value when it is created. Total length is time
        // multiplied by Utils.TIMER_INTERVAL, ticking once per interval, so a timeout of 30 runs
        // for 30 intervals.
        meldTimer = new RummyCountDownTimer(TablesFragment.this, time * Utils.TIMER_INTERVAL, Utils.TIMER_INTERVAL, messageTv, (TextView) mMeldCardsView.findViewById(R.id.game_timer), message, isPlacedShow);
        meldTimer.start();

    }

    public void animateTableButtons() {
        // Flashes only when exactly two tables are joined.
        if (mApplication.getJoinedTableIds().size() == 2) {
            ((TableActivity) mContext).flashButton(getTag());
        }
    }

    /**
     * Cancels the turn countdown and hides the turn, auto-play timer and chunk views for all six
     * seats.
     */
    private void hideTimerUI() {
        if (playerTurnOutTimer != null) {
            playerTurnOutTimer.cancel();
        }
        invisibleView(mUserTimerRootLayout);
        invisibleView(mSecondPlayerTimerLayout);
        invisibleView(mThirdPlayerTimerLayout);
        invisibleView(mFourthPlayerTimerLayout);
        invisibleView(mFifthPlayerTimerLayout);
        invisibleView(mSixthPlayerTimerLayout);
        invisibleView(mUserAutoTimerRootLayout);
        invisibleView(mSecondPlayerAutoTimerLayout);
        invisibleView(mThirdPlayerAutoTimerLayout);
        invisibleView(mFourthPlayerAutoTimerLayout);
        invisibleView(mFifthPlayerAutoTimerLayout);
        invisibleView(mSixthPlayerAutoTimerLayout);
        invisibleView(mUserAutoChunksLayout);
        invisibleView(mSecondPlayerAutoChunksLayout);
        invisibleView(mThirdPlayerAutoChunksLayout);
        invisibleView(mFourthPlayerAutoChunksLayout);
        invisibleView(mFifthPlayerAutoChunksLayout);
        invisibleView(mSixthPlayerAutoChunksLayout);
    }

    private void clearStacks() {
        faceDownCardList.clear();
        faceUpCardList.clear();
    }

    /**
     * Appends to the existing stacks; calling clearStacks first replaces them instead of adding
     * duplicates. setOnClickListener replaces the earlier listener, so repeated refreshes do not
     * pile up handlers.
     */
    private void refreshStacks(Event stackRefresh) {
        faceDownCardList.addAll(stackRefresh.getFaceDownStack());
        faceUpCardList.addAll(stackRefresh.getFaceUpStack());
        ((TextView) mReshuffleView.findViewById(R.id.dialog_msg_tv)).setText("Cards reshuffled.");
        showView(mReshuffleView);
        ((Button) mReshuffleView.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideView(mReshuffleView);
            }
        });
        ((ImageView) mReshuffleView.findViewById(R.id.popUpCloseBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideView(mReshuffleView);
            }
        });


    }

    public void dismissQuickMenu() {
        if (mQuickAction != null) {
            mQuickAction.dismiss();
        }
    }

    private void animateCard(View view) {
        android.view.animation.Animation move_up = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.move_up);
        move_up.setDuration(300);
        // fillAfter keeps the card at its end position after the 300 ms move.
        move_up.setFillAfter(true);
        view.startAnimation(move_up);
    }

    private void setOpenCard(PlayingCard card) {
        // The badge is hidden first and shown again only when the new open card counts as a joker.
        mOpenJokerCard.setVisibility(View.GONE);
        int resID = getResources().getIdentifier(String.format("%s%s", card.getSuit(), card.getFace()), "drawable", mContext.getPackageName());
        mOpenCard.setVisibility(View.VISIBLE);
        mOpenCard.setImageResource(resID);
        // No joker is known yet, so the open-joker badge stays hidden.
        if (mJockerCard == null) {
            return;
        }
        // An ace ("1") on the open stack counts as a joker when the joker face is "0"
        if (mJockerCard.getFace().equalsIgnoreCase(card.getFace())) {
            mOpenJokerCard.setVisibility(View.VISIBLE);
        } else if (card != null && card.getFace().equalsIgnoreCase("1")) {
            if (mJockerCard.getFace().equalsIgnoreCase("0")) {
                mOpenJokerCard.setVisibility(View.VISIBLE);
            } else {
                mOpenJokerCard.setVisibility(View.GONE);
            }
        } else {
            mOpenJokerCard.setVisibility(View.GONE);
        }
    }

    private void setJokerCard(Event stackEvent) {
        // Boolean.valueOf gives true only for "true" in any case; null or any other text leaves
        // the joker unchanged.
        Boolean isJoker = Boolean.valueOf(stackEvent.getJocker());
        if (isJoker) {
            PlayingCard card = new PlayingCard();
            card.setFace(stackEvent.getFace());
            card.setSuit(stackEvent.getSuit());
            IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (iamBackFragment != null) {
                // Kept in step so that fragment shows the same joker.
                iamBackFragment.setJokerCard(card);
            }
            // setOpenCard reads this to decide whether the open card is a joker.
            mJockerCard = card;
            int resID = getResources().getIdentifier(String.format("%s%s", stackEvent.getSuit(), stackEvent.getFace()), "drawable", mContext.getPackageName());
            mJokerCard.setVisibility(View.VISIBLE);
            mJokerCard.setImageResource(resID);
        }
    }

    /**
     * The timer text view inside the game results view.
     */
    public TextView getGameResultsMessageView() {
        return mGameResultsView.findViewById(R.id.game_timer);
    }

    private void startGameScheduleTimer(final int seconds, final boolean isShowCheck) {
        try {
            cancelTimer(mGameScheduleTimer);
            // Duration is seconds total with one tick per second. For example, seconds = 20 gives 20000 ms,
            // and secondsLeft counts down by truncated whole seconds.
            this.mGameScheduleTimer = new CountDownTimer((seconds * Utils.TIMER_INTERVAL), Utils.TIMER_INTERVAL) {
                @Override
                public void onFinish() {
                    // isShowCheck marks the show-check countdown. When it ends, or once at least one game
                    // has been played, the message is hidden. Before the first game it switches to
                    // the toss text and flags the toss as running.
                    if (isShowCheck || mNoOfGamesPlayed > 0) {
                        mGameShecduleTv.setVisibility(View.INVISIBLE);
                    } else {
                        isTossEventRunning = true;
                        mGameShecduleTv.setText(R.string.toss_info_msg);
                    }

                    if (isGameResultsShowing && !isShowCheck) {
                        removeGameResultFragment();
                    }
                    setGameResultsTimer(mGameResultsView, "");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long secondsLeft = millisUntilFinished / 1000;
                    if (!isShowCheck) {
                        // In the last 10 seconds before a game starts, leaving is blocked and any
                        // open leave dialog is closed.
                        if (secondsLeft <= 10) {
                            canLeaveTable = false;
                            dismissDialog(mLeaveDialog);
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(mContext != null ? mContext.getString(R.string.game_starts_msg) + " " + secondsLeft + " " + mContext.getString(R.string.seconds_txt) : "");
                        mGameShecduleTv.setText(sb.toString());
                    }
                    // During the show check, leaving stays blocked. The same countdown text goes
                    // to both the schedule label and the results view.
                    if (isShowCheck) {
                        showView(mGameShecduleTv);
                        canLeaveTable = false;
                        isUserPlacedValidShow = true;
                        mGameShecduleTv.setText("Please wait while we check your opponent cards in " + secondsLeft + " " + mContext.getString(R.string.seconds_txt));
                        setGameResultsTimer(mGameResultsView, mContext != null ? "Please wait while we check your opponent cards in " + secondsLeft + mContext.getString(R.string.seconds_txt) : "");
                    }
                    if (isGameResultsShowing && !isShowCheck) {
                        // The results view is closed halfway through the countdown, using integer
                        // division: with seconds = 30 it goes at secondsLeft == 15, and with seconds = 31 also at secondsLeft ==
                        // 15. The view stays up until the tick where secondsLeft equals that value.
                        if (secondsLeft == seconds / 2) {
                            removeGameResultFragment();
                        } else {
                            setGameResultsTimer(mGameResultsView, mContext != null ? mContext.getString(R.string.game_result_game_starts_msg) + " " + secondsLeft + " " + mContext.getString(R.string.seconds_txt) : "");
                        }
                    }
                    if (mMeldCardsView.getVisibility() == View.VISIBLE) {
                        ((TextView) mMeldCardsView.findViewById(R.id.game_timer)).setText(String.format("%s%s%s", mContext.getString(R.string.game_result_game_starts_msg) + " ", String.valueOf(secondsLeft), " " + mContext.getString(R.string.seconds_txt)));
                    }
                    // Buttons are refreshed on every tick so that changes to canLeaveTable show up
                    // at once.
                    setTableButtonsUI();
                }
            }.start();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in startGameScheduleTimer :: " + e.getMessage());
        }
    }

    private void startWrongMeldTimer(final int seconds, final String message) {
        try {
            hideView(mGameShecduleTv);
            final TextView timerTv = (TextView) mSmartCorrectionView.findViewById(R.id.sc_game_timer);
            cancelTimer(mWrongMeldTimer);
            this.mWrongMeldTimer = new CountDownTimer((seconds * Utils.TIMER_INTERVAL), Utils.TIMER_INTERVAL) {
                @Override
                public void onFinish() {
                    // When it finishes, the smart-correction flag is cleared and both of its views
                    // are hidden.
                    isSmartCorrectionShowing = false;
                    hideView(mSmartCorrectionView);
                    hideView(mWrongMeldTv);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The schedule label is hidden again on each tick, so the wrong-meld text is
                    // the only message on screen while this timer runs.
                    hideView(mGameShecduleTv);
                    showView(mWrongMeldTv);
                    // The text is the given prefix followed directly by the whole seconds left and
                    // " seconds.". For example, message + 7 + " seconds.".
                    timerTv.setText(String.format("%s%s%s", message, millisUntilFinished / 1000, " seconds."));
                }
            }.start();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in startWrongMeldTimer :: " + e.getMessage());
        }
    }

    public boolean isGameResultsShowing() {
        return isGameResultsShowing;
    }

    public boolean isMeldScreenIsShowing() {
        return isMeldFragmentShowing;
    }

    /**
     * Hides the results views and clears the saved meld groups. Buttons are then refreshed so they
     * match the new flag.
     */
    private void removeGameResultFragment() {
        hideView(searchGameView);
        hideView(mSubFragment);
        isGameResultsShowing = false;
        mMeldGroupList.clear();
        setTableButtonsUI();
    }

    /**
     * Like removeGameResultFragment, this clears the meld groups and refreshes buttons, but it
     * leaves searchGameView as it is.
     */
    private void removeMeldCardsFragment() {
        hideView(mSubFragment);
        isMeldFragmentShowing = false;
        mMeldGroupList.clear();
        setTableButtonsUI();
    }

    /**
     * Starts the per-second turn countdown for the player at playerPosition. Position 1 is the
     * local seat, and 2 to 6 are the other seats.
     */
    private void startPlayerTimer(final int time, final int playerPosition, final GamePlayer gamePlayer) {
        // Any I-am-back fragment is re-enabled at the start of every turn. It is disabled again
        // only when the user's own turn expires.
        IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (iamBackFragment != null) {
            iamBackFragment.enableIamBackButton();
        }
        // The auto-drop checkbox is shown on other players' turns, except on BEST_OF_2 and
        // BEST_OF_3 tables. A null mTableDetails also shows it.
        if (playerPosition != 1) {
            if (mTableDetails == null || (!mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2") && !mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3"))) {
                showView(mAutoDropPlayer);
            }
        }

        playerTurnOutTimer = new CountDownTimer((time * Utils.TIMER_INTERVAL), Utils.TIMER_INTERVAL) {
            public void onFinish() {
                if (isYourTurn) {
                    IamBackFragment backFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
                    if (backFragment != null) {
                        backFragment.disableIamBackButton();
                    }
                }
                isYourTurn = false;
                cancelTimer(playerTurnOutTimer);
                // When the turn time runs out and auto extra time is on, a further auto timer
                // starts for the event's seconds. A null value or "0" skips it.
                if (autoExtraTime && mAutoExtraTimeEvent != null) {
                    String autoExtraTime = mAutoExtraTimeEvent.getAutoExtraTime();
                    if (autoExtraTime != null && !autoExtraTime.equalsIgnoreCase("0")) {
                        startPlayerAutoTimer(Integer.parseInt(autoExtraTime), playerPosition, gamePlayer);
                    }
                }
                // The label is forced to "0" because the last tick fires while up to a second is
                // still left. Integer division would leave "1" on screen.
                switch (playerPosition) {
                    case 1:
                        mUserTimerTv.setText("0");
                        return;
                    case 2:
                        mSecondPlayerTimerTv.setText("0");
                        return;
                    case 3:
                        mThirdPlayerTimerTv.setText("0");
                        return;
                    case 4:
                        mFourthPlayerTimerTv.setText("0");
                        return;
                    case 5:
                        mFifthPlayerTimerTv.setText("0");
                        return;
                    case 6:
                        mSixthPlayerTimerTv.setText("0");
                    default:
                }
            }

            public void onTick(long millisUntilFinished) {
                int second = (int) (millisUntilFinished / 1000);
                // Seats 3 to 6 are handled first. Seats 1 and 2 go through the nested switch in
                // default. Any other position updates no timer and only runs the message counter
                // below.
                switch (playerPosition) {
                    case 3:
                        isYourTurn = false;
                        showView(mThirdPlayerTimerLayout);
                        if (autoExtraTime) {
                            showView(mThirdPlayerAutoTimerLayout);
                            if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                mThirdPlayerAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                setAutoExtraTimeChunks(mThirdPlayerAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                            }
                        }
                        setUserTimer(millisUntilFinished, second, mThirdPlayerTimerLayout, mThirdPlayerTimerTv, isYourTurn);
                        break;
                    case 4:
                        isYourTurn = false;
                        showView(mFourthPlayerTimerLayout);
                        if (autoExtraTime) {
                            showView(mFourthPlayerAutoTimerLayout);
                            if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                mFourthPlayerAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                setAutoExtraTimeChunks(mFourthPlayerAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                            }
                        }
                        setUserTimer(millisUntilFinished, second, mFourthPlayerTimerLayout, mFourthPlayerTimerTv, isYourTurn);
                        break;
                    case 5:
                        isYourTurn = false;
                        showView(mFifthPlayerTimerLayout);
                        if (autoExtraTime) {
                            showView(mFifthPlayerAutoTimerLayout);
                            if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                mFifthPlayerAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                setAutoExtraTimeChunks(mFifthPlayerAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                            }
                        }
                        setUserTimer(millisUntilFinished, second, mFifthPlayerTimerLayout, mFifthPlayerTimerTv, isYourTurn);
                        break;
                    case 6:
                        isYourTurn = false;
                        showView(mSixthPlayerTimerLayout);
                        if (autoExtraTime) {
                            showView(mSixthPlayerAutoTimerLayout);
                            if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                mSixthPlayerAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                setAutoExtraTimeChunks(mSixthPlayerAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                            }
                        }
                        setUserTimer(millisUntilFinished, second, mSixthPlayerTimerLayout, mSixthPlayerTimerTv, isYourTurn);
                        break;
                    default:
                        switch (playerPosition) {
                            case 1:
                                // Seat 1 counts as the user's own turn only when the turn's player
                                // id matches the logged-in user id. Otherwise the user's options
                                // are switched off.
                                if (userData.getUserId().equalsIgnoreCase(gamePlayer.getUser_id())) {
                                    isYourTurn = true;
                                    showHideView(true, mDropPlayer, false);
                                    int totalCards = getTotalCards();
                                    // With fewer than 14 cards and no show placed, the drop button
                                    // is set up. With exactly 14 it is disabled. Other counts
                                    // leave it as it is.
                                    if (totalCards < 14 && !isPlacedShow) {

                                        setDropButton();

                                    } else if (totalCards == 14) {
                                        disableView(mDropPlayer);
                                    }
                                    showHideView(true, mUserTimerRootLayout, false);
                                    // The table button in the activity flashes only when exactly
                                    // two tables are joined.
                                    if (mApplication.getJoinedTableIds().size() == 2) {
                                        ((TableActivity) mContext).flashButton(getTag());
                                    }

                                    // The manual extra-time button is offered only when the event
                                    // reports an auto extra time of 0.
                                    if (mAutoExtraTimeEvent != null && Integer.parseInt(mAutoExtraTimeEvent.getAutoExtraTime()) == 0) {
                                        showView(mExtraTimeBtn);
                                        enableView(mExtraTimeBtn);
                                    }
                                } else {
                                    setUserOptions(false);
                                    showHideView(true, mUserTimerRootLayout, false);
                                }
                                if (autoExtraTime) {
                                    showView(mUserAutoTimerRootLayout);
                                    if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                        mUserAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                        setAutoExtraTimeChunks(mUserAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                                    }
                                }
                                setUserTimer(millisUntilFinished, second, mUserTimerRootLayout, mUserTimerTv, isYourTurn);
                                break;
                            case 2:
                                isYourTurn = false;
                                showView(mSecondPlayerTimerLayout);
                                if (autoExtraTime) {
                                    showView(mSecondPlayerAutoTimerLayout);
                                    if (mAutoExtraTimeEvent != null && mAutoExtraTimeEvent.getAutoExtraTime() != null) {
                                        mSecondPlayerAutoTimerTv.setText(mAutoExtraTimeEvent.getAutoExtraTime());
                                        setAutoExtraTimeChunks(mSecondPlayerAutoChunksLayout, mAutoExtraTimeEvent.getAutoExtraChunks());
                                    }
                                }
                                setUserTimer(millisUntilFinished, second, mSecondPlayerTimerLayout, mSecondPlayerTimerTv, isYourTurn);
                                break;
                        }
                }
                // Hide the schedule message after it has stayed visible for a few ticks
                if (mGameShecduleTv.getVisibility() == View.VISIBLE) {
                    messageVisibleCount++;
                    // The counter starts at 1, so the first hide comes after four visible ticks.
                    // After the reset to 0, each later hide takes five ticks.
                    if (messageVisibleCount == 5) {
                        invisibleView(mGameShecduleTv);
                        messageVisibleCount = 0;
                    }
                }
            }
        };
        playerTurnOutTimer.start();
    }


    /**
     * Shows the leading count of a "count/..." string as up to three chunk images, e.g. "2/3"
     * gives chunks 1 and 2. All three are blanked first so a lower count leaves no earlier image
     * behind.
     */
    private void setAutoExtraTimeChunks(View extraTimeLayout, String extraChunkString) {

        showView(extraTimeLayout);
        ImageView chunkOne = (ImageView) extraTimeLayout.findViewById(R.id.auto_chunk_1);
        ImageView chunkTwo = (ImageView) extraTimeLayout.findViewById(R.id.auto_chunk_2);
        ImageView chunkThree = (ImageView) extraTimeLayout.findViewById(R.id.auto_chunk_3);
        chunkOne.setImageResource(0);
        chunkTwo.setImageResource(0);
        chunkThree.setImageResource(0);

        // Null or empty leaves every chunk blank; a count outside 1-3 also leaves all blank; a
        // non-numeric count throws NumberFormatException.
        if (extraChunkString != null && !extraChunkString.isEmpty()) {

            String extraChunks[] = extraChunkString.split("/");
            int chunks = Integer.parseInt(extraChunks[0]);

            switch (chunks) {

                case 1:
                    chunkOne.setImageResource(R.drawable.chunk1);
                    break;

                case 2:
                    chunkOne.setImageResource(R.drawable.chunk1);
                    chunkTwo.setImageResource(R.drawable.chunk2);
                    break;
                case 3:
                    chunkOne.setImageResource(R.drawable.chunk1);
                    chunkTwo.setImageResource(R.drawable.chunk2);
                    chunkThree.setImageResource(R.drawable.chunk3);
                    break;
            }
        }
    }


    /**
     * Counts down one tick per second for the seat at playerPos. Position 1 is the user's own
     * timer row; 2-6 are the other seats, and any other value only runs the message-hide logic.
     */
    private void startPlayerAutoTimer(final int timeSeconds, final int playerPos, final GamePlayer gamePlayer) {
        IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (iamBackFragment != null) {
            iamBackFragment.enableIamBackButton();
        }

        // The auto-drop box appears only while another seat is playing, and never on BEST_OF_2 or
        // BEST_OF_3 tables.
        if (playerPos != 1 && (mTableDetails == null ||
                (!mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2") && !mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3")))) {
            showView(mAutoDropPlayer);
        }

        // The int product overflows for timeSeconds above about 2.1 million; a value of 0 or less
        // finishes at once.
        playerTurnOutTimer = new CountDownTimer(timeSeconds * Utils.TIMER_INTERVAL, Utils.TIMER_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Whole seconds, truncated: 9500 ms shows as 9.
                int time = (int) (millisUntilFinished / 1000);
                switch (playerPos) {

                    case 1:

                        // Seat 1 counts as the user's turn only when the player's id matches the
                        // logged-in user; otherwise user options are turned off.
                        if (userData.getUserId().equalsIgnoreCase(gamePlayer.getUser_id())) {
                            isYourTurn = true;

                            showHideView(true, mDropPlayer, false);


                            int totalCards = getTotalCards();
                            // With fewer than 14 cards held and no show placed, drop follows the
                            // table type; exactly 14 always disables it; any other count leaves
                            // the button as it was.
                            if (totalCards < 14 && !isPlacedShow) {

                                setDropButton();

                            } else if (totalCards == 14) {
                                disableView(mDropPlayer);

                            }

                            showHideView(true, mUserTimerRootLayout, false);


                            // The flash is requested only when exactly two tables are joined.
                            if (mApplication.getJoinedTableIds().size() == 2) {
                                ((TableActivity) mContext).flashButton(getTag());
                            }
                        } else {
                            setUserOptions(false);
                            showHideView(true, mUserTimerRootLayout, false);
                        }
                        setUserAutoTimer(millisUntilFinished, time, mUserAutoTimerRootLayout, isYourTurn);

                        break;

                    case 2:
                        isYourTurn = false;
                        showView(mSecondPlayerTimerLayout);
                        showView(mSecondPlayerAutoTimerLayout);
                        setUserAutoTimer(millisUntilFinished, time, mSecondPlayerAutoTimerLayout, isYourTurn);

                        break;

                    case 3:
                        isYourTurn = false;
                        showView(mThirdPlayerTimerLayout);
                        showView(mThirdPlayerAutoTimerLayout);
                        setUserAutoTimer(millisUntilFinished, time, mThirdPlayerAutoTimerLayout, isYourTurn);

                        break;
                    case 4:
                        isYourTurn = false;
                        showView(mFourthPlayerTimerLayout);
                        showView(mFourthPlayerAutoTimerLayout);
                        setUserAutoTimer(millisUntilFinished, time, mFourthPlayerAutoTimerLayout, isYourTurn);

                        break;
                    case 5:
                        isYourTurn = false;
                        showView(mFifthPlayerTimerLayout);
                        showView(mFifthPlayerAutoTimerLayout);
                        setUserAutoTimer(millisUntilFinished, time, mFifthPlayerAutoTimerLayout, isYourTurn);

                        break;
                    case 6:
                        isYourTurn = false;
                        showView(mSixthPlayerTimerLayout);
                        showView(mSixthPlayerAutoTimerLayout);
                        setUserAutoTimer(millisUntilFinished, time, mSixthPlayerAutoTimerLayout, isYourTurn);

                        break;

                }
                // The counter starts at 1 and is reset to 0, so the first hide happens after 4
                // visible ticks and later ones after 5 (counts 1→5, then 0→5).
                if (mGameShecduleTv.getVisibility() == View.VISIBLE) {
                    messageVisibleCount++;
                    if (messageVisibleCount == 5) {
                        invisibleView(mGameShecduleTv);
                        messageVisibleCount = 0;
                    }

                }
            }

            @Override
            public void onFinish() {
                if (isYourTurn) {
                    IamBackFragment backFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
                    if (backFragment != null) {
                        backFragment.disableIamBackButton();
                    }

                }

                isYourTurn = false;
                cancelTimer(playerTurnOutTimer);
                switch (playerPos) {

                    case 1:

                        mUserAutoTimerTv.setText("0");
                        break;
                    case 2:

                        mSecondPlayerAutoTimerTv.setText("0");

                        break;
                    case 3:

                        mThirdPlayerAutoTimerTv.setText("0");

                        break;
                    case 4:

                        mFourthPlayerAutoTimerTv.setText("0");

                        break;
                    case 5:

                        mFifthPlayerAutoTimerTv.setText("0");

                        break;
                    case 6:

                        mSixthPlayerAutoTimerTv.setText("0");

                        break;

                }

            }
        };
        playerTurnOutTimer.start();
    }


    private void setUpExtraTimeUI() {

        // No auto-extra-time event yet: the button is shown and enabled. With one chunk left it
        // stays enabled, otherwise disabled. getAutoExtraChunks must hold a number before "/" or
        // parseInt throws.
        if (mAutoExtraTimeEvent == null) {

            showHideView(true, mExtraTimeBtn, false);
            enableView(mExtraTimeBtn);

        } else if (mAutoExtraTimeEvent != null && Integer.parseInt(mAutoExtraTimeEvent.getAutoExtraChunks().split("/")[0]) == 1) {

            enableView(mExtraTimeBtn);

        } else {

            disableView(mExtraTimeBtn);
        }


    }

    private void setDropButton() {

        // BEST_OF_2 and BEST_OF_3 tables never allow a drop; a null table details enables it.
        if (mTableDetails != null && (mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2") || mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3"))) {

            disableView(mDropPlayer);

        } else {

            enableView(mDropPlayer);
        }

    }


    private void setUserTimer(long millisUntilFinished, int time, View timerLayout, TextView counterText, boolean isYourTurn) {

        timerLayout.setVisibility(View.VISIBLE);


        // In the last 10 seconds of the user's own turn, leaving is blocked, any open leave dialog
        // is closed, and the toss and dealing flags are cleared. Sound and vibration repeat on
        // every tick in this range.
        if (isYourTurn && time <= 10) {

            dismissDialog(mLeaveDialog);

            canLeaveTable = false;
            isTossEventRunning = false;
            isCardsDistributing = false;
            SoundPoolManager.getInstance().playSound(R.raw.clock);
            VibrationManager.getInstance().vibrate(1);

        } else {

            canLeaveTable = true;
        }

        // Colour bands: under 10 red, 10-19 yellow, 20 and above green. At exactly 10 leaving is
        // already blocked while the colour is still yellow.
        if (time < 10) {
            counterText.setTextColor(ContextCompat.getColor(mContext, R.color.Red));
            timerLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_red));

        } else if (time < 20) {
            counterText.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            timerLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_yellow));

        } else {
            counterText.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextColor));

            timerLayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_green));
        }
        counterText.setText("" + millisUntilFinished / 1000);
        if (time < 5) {
            IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (iamBackFragment == null) {

                return;
            }
            if (isYourTurn) {
                iamBackFragment.disableIamBackButton();

            } else {
                iamBackFragment.enableIamBackButton();

            }

        } else {
            IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (iamBackFragment != null) {

                iamBackFragment.enableIamBackButton();
            }

        }
    }

    private void setUserAutoTimer(long millisUntilFinished, int time, View timerLayout, boolean isYourTurn) {

        timerLayout.setVisibility(View.VISIBLE);

        TextView counterText = (TextView) timerLayout.findViewById(R.id.player_auto_timer_tv);

        if (isYourTurn && time <= 10) {

            dismissDialog(mLeaveDialog);

            canLeaveTable = false;
            isTossEventRunning = false;
            isCardsDistributing = false;
            SoundPoolManager.getInstance().playSound(R.raw.clock);
            VibrationManager.getInstance().vibrate(1);

        } else {

            canLeaveTable = true;
        }

        // The extra-time button state is refreshed every tick in the last 4 seconds of the user's
        // own turn.
        if (time < 5 && isYourTurn) {

            setUpExtraTimeUI();
        }

        counterText.setText("" + millisUntilFinished / 1000);

        IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (iamBackFragment == null) {

            return;
        }
        if (isYourTurn) {
            iamBackFragment.disableIamBackButton();

        } else {
            iamBackFragment.enableIamBackButton();
        }
    }


    private void sortPlayerCards() {

        dismissQuickMenu();
        sortPlayerStack();

    }

    public PlayingCard getDiscardedCard() {
        return mDiscardedCard;
    }


    public void updateCardsGroup(ArrayList<ArrayList<PlayingCard>> newGroupList) {

        mGroupList = newGroupList;

    }

    public void updateCardsView() {

        setGroupView(false);
    }


    public void setSelectedCards() {

        TLog.e(TAG, "Selected cards ::  " + mSelectedCards.size());

    }


    private void animateUserDiscardCard() {
        if (!((TableActivity) mContext).isFromIamBack()) {
            mUserDiscardLaout.removeAllViews();
            mUserDiscardLaout.invalidate();

            // The holder is emptied before the new view is added. get(0) below is the view just
            // added only if the list was empty at that point.
            clearAnimationData();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView dummyView = new ImageView(getContext());
            dummyView.setLayoutParams(params);
            if (mDiscardImage != null) {
                dummyView.setImageDrawable(mDiscardImage);

            } else {

                dummyView.setImageResource(R.drawable.closedcard);
            }
            dummyView.setVisibility(View.INVISIBLE);
            mUserDiscardLaout.addView(dummyView);
            mDummyViews.add(dummyView);
            ImageView imgView = mDummyViews.get(0);

            imgView.setVisibility(View.VISIBLE);
            TransferAnimation animation = new TransferAnimation(imgView);
            // 80 ms flight from the user's discard slot onto the open card. On end the slot is
            // emptied again.
            animation.setDuration(80);
            animation.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mUserDiscardLaout.removeAllViews();
                    mUserDiscardLaout.invalidate();
                    clearAnimationData();

                }
            });


            animation.setDestinationView(mOpenCard).animate();
        }


    }

    private void discardCard(final String suit, final String face) {

        CardDiscard cardDiscard = new CardDiscard();
        cardDiscard.setEventName("CARD_DISCARD");
        cardDiscard.setTableId(tableId);
        cardDiscard.setUuid(Utils.generateUuid());
        cardDiscard.setNickName(userData.getNickName());
        cardDiscard.setAutoPlay("False");
        cardDiscard.setFace(face);

        cardDiscard.setUserId(String.valueOf(userData.getUserId()));
        cardDiscard.setSuit(suit);
        cardDiscard.setCardSending("player");
        cardDiscard.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        // The local table is updated before the request is sent, so the discard shows even when
        // the engine is not running. In that case the failure is only logged.
        updateDeckCardsOnDiscard(suit, face);


        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(cardDiscard), disCardListner);


        } catch (GameEngineNotRunning ex) {
            TLog.d(TAG, "discardCard" + ex.getLocalizedMessage());
        }


    }


    private void updateDeckCardsOnDiscard(final String suit, final String face) {

        if (mSelectedImgList.size() > 0) {
            // Without a selected image the previous discard drawable is reused. If there was none,
            // a closed card is shown.
            mDiscardImage = mSelectedImgList.get(0).getDrawable();
        }

        animateUserDiscardCard();

        // Drawable name is suit followed by face. If no such drawable exists getIdentifier returns
        // 0 and the open card image is cleared.
        String faceCard = String.format("%s%s", suit, face);

        PlayingCard faceUpCard = new PlayingCard();
        faceUpCard.setFace(face);
        faceUpCard.setSuit(suit);

        setOpenCard(faceUpCard);
        faceUpCardList.add(faceUpCard);


        updateDiscardsList(faceUpCard);


        int resId = getResources().getIdentifier(faceCard, "drawable", mContext.getPackageName());


        mOpenCard.setVisibility(View.VISIBLE);
        mOpenCard.setImageResource(resId);


        Event discardEvent = new Event();
        discardEvent.setFace(face);
        discardEvent.setSuit(suit);
        discardEvent.setNickName(userData.getNickName());
        ((TableActivity) mContext).addDiscardToPlayer(discardEvent);

        SoundPoolManager.getInstance().playSound(R.raw.pick_discard);
        VibrationManager.getInstance().vibrate(1);

    }

    private void updateDiscardsList(PlayingCard faceUpCard) {
        Event event = new Event();
        event.setFace(faceUpCard.getFace());
        event.setSuit(faceUpCard.getSuit());
        // The user id must be numeric or parseInt throws.
        event.setUserId(Integer.parseInt(userData.getUserId()));
        event.setNickName(userData.getNickName());
        event.setTableId(tableId);
        event.setEventName("CARD_DISCARD");
        ((TableActivity) mContext).addDiscardToPlayer(event);


    }


    private void cardPick(String suit, String face, String cardStack) {

        // Any stack name containing "down" takes the first animation variant; every other stack
        // takes the second.
        if (cardStack.contains("down")) {

            animatePickCard(0, mUserTossCard, true, true);
        } else {

            animatePickCard(0, mUserTossCard, false, true);
        }


        CardDiscard cardPick = new CardDiscard();
        cardPick.setEventName("CARD_PICK");
        cardPick.setStack(cardStack);
        cardPick.setTableId(tableId);
        cardPick.setUuid(Utils.generateUuid());
        cardPick.setNickName(userData.getNickName());
        cardPick.setFace(face);

        cardPick.setUserId(String.valueOf(userData.getUserId()));
        cardPick.setSuit(suit);

        cardPick.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(cardPick), cardPickListner);
            // Set only when the request was handed to the engine; on GameEngineNotRunning it keeps
            // its previous value even though the pick animation has already run.
            isCardPicked = true;

        } catch (GameEngineNotRunning ex) {
            TLog.d(TAG, "cardPickListner" + ex.getLocalizedMessage());
        }

    }


    private void dropPlayer() {
        // User options and auto-drop are turned off before sending, so the drop cannot be
        // triggered again while the request is pending.
        setUserOptions(false);
        setAutoDropSetting(false);
        CardDiscard dropRequest = new CardDiscard();
        dropRequest.setEventName("PLAYER_DROP");
        dropRequest.setUuid(Utils.generateUuid());
        dropRequest.setTableId(tableId);

        dropRequest.setNickName(userData.getNickName());
        dropRequest.setUserId(String.valueOf(userData.getUserId()));

        dropRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(dropRequest), dropPlayerListner);

        } catch (GameEngineNotRunning ex) {
            TLog.d(TAG, "dropPlayer" + ex.getLocalizedMessage());
        }
    }


    /*
     * USES FOR SORTING CARDS*/
    /** Compare Card Faces */
    public class FaceComparator implements Comparator<PlayingCard> {
        @Override
        public int compare(PlayingCard o1, PlayingCard o2) {
            // Faces are parsed as integers, so a non-numeric face throws NumberFormatException.
            // The order is numeric: faces 1, 2, 10 sort as 1, 2, 10, not as the strings 1, 10, 2.
            final int face1 = Integer.valueOf(o1.getFace());
            final int face2 = Integer.valueOf(o2.getFace());
            if (face1 == face2)
                return 0;

            return face1 > face2 ? 1 : -1;
        }
    }

    private void turnExtraTime() {
        // The extra-time event reuses the leave-table request type with a different event name. If
        // the engine is not running, the failure is only logged.
        LeaveTableRequest leaveTableRequest = new LeaveTableRequest();
        leaveTableRequest.setEventName("extratime");
        leaveTableRequest.setUuid(Utils.generateUuid());
        leaveTableRequest.setTableId(tableId);
        leaveTableRequest.setNickName(userData.getNickName());
        leaveTableRequest.setUserId(String.valueOf(userData.getUserId()));
        leaveTableRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(leaveTableRequest), extraTimeListner);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "EXTRA_TIME" + e.getLocalizedMessage());
        }
    }

    /*
     * Quits the table; when it is the last joined table the activity is marked as backed out
     * */
    private void leaveTable() {
        if (((RummyApplication) mContext.getApplication()).getJoinedTableIds().size() == 1) {
            ((TableActivity) mContext).setIsBackPressed(true);
        }
        showLoadingDialog(mContext);
        LeaveTableRequest leaveTableRequest = new LeaveTableRequest();
        leaveTableRequest.setEventName("quit_table");
        leaveTableRequest.setUuid(Utils.generateUuid());
        leaveTableRequest.setTableId(tableId);
        leaveTableRequest.setNickName(userData.getNickName());
        leaveTableRequest.setUserId(String.valueOf(userData.getUserId()));
        leaveTableRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(leaveTableRequest), leaveTableListner);
        } catch (GameEngineNotRunning e) {
            dismissLoadingDialog();
            Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
            TLog.d(TAG, "LEAVE_TABLE" + e.getLocalizedMessage());
        }
    }

	/*
	 * Used to Sort Player cards
	 * required to updated player mRummyView Also
	 */
    public void sortPlayerStack() {
        // The view, the card list and the selection are reset first, because setGroupView re-adds
        // every card.
        mRummyView.removeViews();
        playerCards.clear();
        clearSelectedCards();
        ArrayList<PlayingCard> sortedSpade = new ArrayList<>();
        ArrayList<PlayingCard> sortedClub = new ArrayList<>();
        ArrayList<PlayingCard> sortedHeart = new ArrayList<>();
        ArrayList<PlayingCard> sortedDiamond = new ArrayList<>();
        ArrayList<PlayingCard> sortedOthers = new ArrayList<>();
        // Cards are bucketed by suit, ignoring case. Any other suit goes to the last bucket.
        for (ArrayList<PlayingCard> item : mGroupList) {
            for (PlayingCard card : item) {
                if (card.getSuit().equalsIgnoreCase(Utils.DIAMOND)) {
                    sortedDiamond.add(card);
                } else if (card.getSuit().equalsIgnoreCase(Utils.CLUB)) {
                    sortedClub.add(card);
                } else if (card.getSuit().equalsIgnoreCase(Utils.SPADE)) {
                    sortedSpade.add(card);
                } else if (card.getSuit().equalsIgnoreCase(Utils.HEART)) {
                    sortedHeart.add(card);
                } else {
                    sortedOthers.add(card);
                }
            }
        }
        // The list is cleared only after the loop, because the loop iterates mGroupList itself.
        mGroupList.clear();


        // Add each suit group with its cards in ascending face order
        if (sortedDiamond.size() > 0) {
            // Groups go in the fixed order diamond, club, spade, heart, others. Empty suits are
            // skipped, so there are at most five groups.
            Collections.sort(sortedDiamond, new FaceComparator());
            mGroupList.add(sortedDiamond);
        }

        if (sortedClub.size() > 0) {
            Collections.sort(sortedClub, new FaceComparator());
            mGroupList.add(sortedClub);
        }

        if (sortedSpade.size() > 0) {
            Collections.sort(sortedSpade, new FaceComparator());
            mGroupList.add(sortedSpade);
        }

        if (sortedHeart.size() > 0) {
            Collections.sort(sortedHeart, new FaceComparator());
            mGroupList.add(sortedHeart);
        }

        if (sortedOthers.size() > 0) {
            Collections.sort(sortedOthers, new FaceComparator());
            mGroupList.add(sortedOthers);
        }

        setGroupView(false);
    }


    /*
     * Used to add sample cards to the player's groups
     */
    private void addSampleCards() {
        // create a new stack then add a normal group and then open card
        isYourTurn = true;
        // Builds a fixed hand of five groups and 14 cards, with the ten of spades as the joker.
        // The four of spades is both the open card and a card in the last group.
        ArrayList<PlayingCard> s1 = new ArrayList<>();
        ArrayList<PlayingCard> s2 = new ArrayList<>();
        ArrayList<PlayingCard> s3 = new ArrayList<>();
        ArrayList<PlayingCard> s4 = new ArrayList<>();
        ArrayList<PlayingCard> s5 = new ArrayList<>();
        mCards.clear();


        setUserOptions(true);
        showView(mUserPlayerLayout);
        showView(sortCards);
        enableView(sortCards);


        PlayingCard card = new PlayingCard();
        card.setFace("10");
        card.setSuit("s");
        mJockerCard = card;




        PlayingCard card1 = new PlayingCard();
        card1.setFace("10");
        card1.setSuit("c");


        PlayingCard card2 = new PlayingCard();
        card2.setFace("11");
        card2.setSuit("c");


        PlayingCard card3 = new PlayingCard();
        card3.setFace("12");
        card3.setSuit("c");



        PlayingCard card4 = new PlayingCard();
        card4.setFace("13");
        card4.setSuit("c");


        s1.add(card1);
        s1.add(card2);
        s1.add(card3);
        s1.add(card4);


        PlayingCard card5 = new PlayingCard();
        card5.setFace("10");
        card5.setSuit("s");


        PlayingCard card6 = new PlayingCard();
        card6.setFace("12");
        card6.setSuit("s");


        PlayingCard card7 = new PlayingCard();
        card7.setFace("13");
        card7.setSuit("s");


        PlayingCard card8 = new PlayingCard();
        card8.setFace("11");
        card8.setSuit("s");


        s2.add(card5);
        s2.add(card6);
        s2.add(card7);
        s2.add(card8);


        PlayingCard card9 = new PlayingCard();
        card9.setFace("6");
        card9.setSuit("d");


        PlayingCard card12 = new PlayingCard();
        card12.setFace("9");
        card12.setSuit("d");


        s3.add(card9);

        s3.add(card12);


        PlayingCard card13 = new PlayingCard();
        card13.setFace("8");
        card13.setSuit("c");


        PlayingCard card14 = new PlayingCard();
        card14.setFace("1");
        card14.setSuit("c");

        s4.add(card13);
        s4.add(card14);


        PlayingCard card17 = new PlayingCard();
        card17.setFace("3");
        card17.setSuit("s");

        PlayingCard card18 = new PlayingCard();
        card18.setFace("4");
        card18.setSuit("s");

        showView(mOpenCard);
        enableDeckCards();
        faceUpCardList = new ArrayList<>();
        faceUpCardList.add(card18);
        setOpenCard(card18);


        s5.add(card17);
        s5.add(card18);


        mGroupList = new ArrayList<>();
        mGroupList.add(s1);
        mGroupList.add(s2);
        mGroupList.add(s3);
        mGroupList.add(s4);
        mGroupList.add(s5);


        setGroupView(false);
    }

    /*
     * Used to Set , Cards On IamBack
     * */
    private void setCardsOnIamBack(List<PlayingCard> cards) {

        if (cards != null && cardStack != null) {
            List<PlayingCard> tempCards = checkCardsWithSendDealStack(cards);
            if (tempCards != null && tempCards.size() > 0)
                cards = tempCards;
            mGroupList = new ArrayList<>();
            ArrayList<Integer> sortedSlots = new ArrayList<>();

            for (int i = 0; i < cards.size(); i++) {
                sortedSlots.add(Integer.parseInt(cards.get(i).getSlot()));
            }

            // Collections.max throws NoSuchElementException on an empty list, so this path needs
            // at least one card, and every slot must parse as an integer.
            int maxValue = Collections.max(sortedSlots);

            ArrayList<PlayingCard> tempCardList = new ArrayList<>();
            // Slots run from 0 to the highest slot, so this list gets maxValue + 1 entries. Any
            // slot that no card claims stays null and works as a group break. A negative slot
            // throws, and when two cards share a slot the later card overwrites the earlier one.
            for (int i = 0; i <= maxValue; i++) {
                tempCardList.add(i, null);
            }

            // place every card at its slot; empty slots separate the groups
            for (int i = 0; i < cards.size(); i++) {
                PlayingCard card = cards.get(i);
                tempCardList.set(Integer.parseInt(card.getSlot()), card);

            }

            //creating groups
            int groupsCount = 1;
            int cardPos = 0;
            //getting group size
            for (int i = 0; i < tempCardList.size(); i++) {
                if (tempCardList.get(i) == null) {
                    groupsCount++;
                }
            }


            for (int i = 0; i < groupsCount; i++) {
                ArrayList<PlayingCard> tempGroup = new ArrayList<>();
                for (; cardPos < tempCardList.size(); cardPos++) {
                    if (tempCardList.get(cardPos) == null) {
                        // The null break is stepped over, so the next group starts at the
                        // following card.
                        cardPos++;
                        break;
                    } else {
                        tempGroup.add(tempCardList.get(cardPos));
                    }
                }
                // Adjacent nulls yield empty groups here, and those are dropped rather than shown.
                if (tempGroup.size() > 0)
                    mGroupList.add(tempGroup);
            }
            setGroupView(false);
        }
    }

    private List<PlayingCard> checkCardsWithSendDealStack(List<PlayingCard> cards) {
        // Filtering happens only when the sizes differ. With equal sizes the list comes back
        // unchanged, even if its cards differ from the stack.
        if (cards.size() != cardStack.size()) {
            Iterator<PlayingCard> iterator = cards.iterator();
            while (iterator.hasNext()) {
                PlayingCard handCard = iterator.next();
                String suit = handCard.getSuit();
                String face = handCard.getFace();
                boolean isCardExists = false;
                for (PlayingCard stackCard : cardStack) {
                    String currentSuit = stackCard.getSuit();
                    String currentFace = stackCard.getFace();
                    if (face.equalsIgnoreCase(currentFace)
                            && suit.equalsIgnoreCase(currentSuit)) {
                        isCardExists = true;
                        break;
                    }
                }

                // A card is removed when its suit and face, compared ignoring case, match no card
                // in cardStack. The removal changes the given list in place, and that same list
                // object is returned.
                if (!isCardExists)
                    iterator.remove();
            }
        }
        return cards;
    }

    /**
     * Used to clear group rummy view
     *
     * @param isSorting
     */
    private void setGroupView(boolean isSorting) {
        Log.d(TAG, "Inside setGroupView *********************************************************************");
        Log.d(TAG, "Inside setGroupView: CARDS SIZE: " + playerCards.size());

        mRummyView.removeViews();
        mRummyView.invalidate();
        mRummyView.setVisibility(View.VISIBLE);
        if (isSorting) {
            setUpCardsOnGroup();
        } else {
            int groupCount = 0;
            int count = 0;
            for (ArrayList<PlayingCard> item : mGroupList) {
                if (item.size() > 0) {
                    for (PlayingCard card : item) {
                        addCardToRummyView(card, count);
                        count++;
                    }
                    // Each non-empty group is followed by one blank card, which separates it from
                    // the next group.
                    addEmptyView();
                    groupCount++;
                }
            }

            // With fewer than six groups, two more blank cards are appended at the end of the row.
            if (groupCount < 6) {
                addEmptyView();
                addEmptyView();
            }
            // Slots are not sent while cards are still being distributed.
            if(!isCardsDistributing){
                sendCardsSlots();
            }
        }
    }


    /*
     * To show Cards on Group Click
     * */
    private void setUpCardsOnGroup() {
        ArrayList<ArrayList<PlayingCard>> selectGroup = new ArrayList<>();
        // The last group is treated as the newly selected one and moved to the front. mGroupList
        // must not be empty, or get(-1) throws.
        ArrayList<PlayingCard> selectedGroup = mGroupList.get(mGroupList.size() - 1);
        selectGroup.add(0, selectedGroup);
        mGroupList.remove(selectedGroup);
        for (ArrayList<PlayingCard> item : mGroupList) {
            selectGroup.add(item);
        }

        mGroupList = selectGroup;
        int groupCount = 0;
        int count = 0;
        int position = 0;
        for (ArrayList<PlayingCard> item : mGroupList) {
            if (item.size() > 0) {
                for (PlayingCard card : item) {
                    addCardToRummyView(card, count);
                    count++;
                    position++;
                }
                position++;

                // position counts the cards plus one gap per group, so separators stop once 23
                // positions are used. A single-card group never gets a separator. Example: four
                // groups of 4 reach positions 5, 10, 15 and 20, and each gets one; a following
                // group of 3 reaches 24 and gets none.
                if (position < 23) {
                    if(item.size()>1){
                        addEmptyView();
                    }
                }

                groupCount++;
            }
        }

        if (groupCount < 6) {
            addEmptyView();
            addEmptyView();

        }

        sendCardsSlots();
    }

    public void sendCardsSlots() {
        // Slots are read back from the rebuilt view, so this must run after the cards have been
        // added to it.
        ArrayList<PlayingCard> cardsWithSlots = mRummyView.getUpdateCardsSlots();

            TableCards cards = new TableCards();
            cards.setTableId(tableId);
            cards.setCards(cardsWithSlots);
            ((BaseActivity) mContext).sendCardSlots(cards);
    }

    private void addEmptyView() {
        // A blank card from the view is added as a gap.
        PlayingCard card = mRummyView.getCard();
        mRummyView.addCard(card);
    }


    private void doShow(PlayingCard discardedCard) {
        if (tableId != null && discardedCard != null) {
            CardDiscard cardDiscard = new CardDiscard();
            cardDiscard.setEventName("SHOW");
            cardDiscard.setFace(discardedCard.getFace());
            cardDiscard.setSuit(discardedCard.getSuit());
            cardDiscard.setUuid(Utils.generateUuid());
            cardDiscard.setTableId(tableId);
            cardDiscard.setNickName(userData.getNickName());
            cardDiscard.setUserId(String.valueOf(userData.getUserId()));
            cardDiscard.setTimeStamp(String.valueOf(System.currentTimeMillis()));

            try {
                GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(cardDiscard), showEventListner);
            } catch (GameEngineNotRunning e) {
                TLog.d(TAG, "doShow()" + e.getLocalizedMessage());
            }

        }
    }

    private void launchMeldFragment() {
        hideView(mSmartCorrectionView);
        // The grouping is captured from the view once, before setGroupView rebuilds it. The Yes
        // button sends this captured grouping.
        final ArrayList cardsSlots = getUpdatedCardGroups();
        checkMeld(cardsSlots);
        isGameResultsShowing = false;
        clearSelectedCards();
        dismissQuickMenu();
        dismissToolTipView();
        setGroupView(false);
        hideView(mGameResultsView);
        isMeldFragmentShowing = true;
        setTableButtonsUI();
        MeldCard meldCard = new MeldCard();
        meldCard.msgUuid = meldMsgUdid;
        meldCard.tableId = tableId;
        meldCard.meldGroup = cardsSlots;
        meldCard.dicardCard = getDiscardedCard();
        meldCard.isValidShow = opponentValidShow;
        meldCard.jokerCard = mJockerCard;
        Button btn_nomeld = (Button) mMeldCardsView.findViewById(R.id.meld_cancel_btn);
        Button btn_Yes = (Button) mMeldCardsView.findViewById(R.id.meld_yes_btn);
        btn_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissToolTipView();

                sendCardsToEngine(cardsSlots);
            }
        });


        btn_nomeld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMeldCardsFragment();
                showDeclareHelpView();
            }
        });




        //AS per TableId is given to an user we will be Updating TableId here
        TextView tableIdTv = (TextView) mMeldCardsView.findViewById(R.id.table_id_tv);
        tableIdTv.setText(mTableId.getText().toString());


        //AS per GameId is given to an user we will be Updating GameId here
        TextView gameIdTv = (TextView) mMeldCardsView.findViewById(R.id.game_id_tv);
        gameIdTv.setText(mGameId);

        handlePopUpCloseBtn(mMeldCardsView);
        setMeldCardsView(mMeldCardsView, meldCard);
        showView(mSubFragment);
    }

    public ArrayList<ArrayList<PlayingCard>> getUpdatedCardGroups() {
        return mRummyView.getUpdatedCardsGroup();
    }

    public void sendCardsToEngine(ArrayList<ArrayList<PlayingCard>> cards) {
        // After an opponent's valid show the groups are sent as a declaration; otherwise they are
        // sent as a meld.
        if (opponentValidShow) {
            sendCardsOnDeclare(cards);
        } else {
            sendMeldCards(cards);
        }
    }

    private void handlePopUpCloseBtn(View parentView) {
        ImageView close_btn = (ImageView) parentView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception raised while closing the pop-up is caught and only logged.
                try {
                    hideView(mDialogLayout);
                    removeGameResultFragment();
                    removeMeldCardsFragment();
					
					showQuickAction(getTag());
                } catch (Exception e) {
                    Log.e("handlePopUpCloseBtn", "" + e);
                }
            }
        });
    }


    private void launchGameResultsFragment(Event event) {
        hideView(mSmartCorrectionView);
        isGameResultsShowing = true;
        dismissToolTipView();
        setTableButtonsUI();
        hideView(mMeldCardsView);
        setGameResultsView(mGameResultsView, event);
        handlePopUpCloseBtn(mGameResultsView);
        showView(mSubFragment);
    }

    private void removeCardsOnMeld(ArrayList<PlayingCard> slots) {
        for (int i = mGroupList.size() - 1; i >= 0; i--) {
            ArrayList<PlayingCard> itemGroup = mGroupList.get(i);
            for (int j = itemGroup.size() - 1; j >= 0; j--) {
                PlayingCard card = itemGroup.get(j);
                // The key is suit, face and index joined together. Groups and cards are walked
                // backwards, so removing at j leaves the indexes still to be visited unchanged.
                String cardKey = String.format("%s%s%s", card.getSuit(), card.getFace(), card.getIndex());
                for (int k = slots.size() - 1; k >= 0; k--) {
                    PlayingCard playingCard = slots.get(k);
                    String slotKey = String.format("%s%s%s", playingCard.getSuit(), playingCard.getFace(), playingCard.getIndex());
                    if (slotKey.equalsIgnoreCase(cardKey)) {
                        itemGroup.remove(j);
                    }
                }
            }
        }
        setGroupView(false);
    }

    public void updateGroupView(ArrayList<ArrayList<PlayingCard>> groups) {
        mGroupList.clear();
        // The groups are copied into the existing list by reference, so later edits to an inner
        // group also change the caller's lists.
        mGroupList.addAll(groups);
        setGroupView(false);
    }


    /**
     * Used to remove discarded card from the player's groups
     *
     * @param discardedCard
     */
    private void removeDiscardedCardOnShow(PlayingCard discardedCard) {
        mSelectedCards.clear();
        // Cards are matched on suit, face and index. Only the first match in each group leads to a
        // removal.
        String source = String.format("%s%s-%s",
                discardedCard.getSuit(), discardedCard.getFace(), discardedCard.getIndex());
        for (int i = 0; i < mGroupList.size(); i++) {

            for (int j = 0; j < mGroupList.get(i).size(); j++) {
                PlayingCard groupCard = mGroupList.get(i).get(j);
                String cardSource = String.format("%s%s-%s",
                        groupCard.getSuit(), groupCard.getFace(), groupCard.getIndex());
                if (cardSource.equalsIgnoreCase(source)) {
                    try {
                        // The card is removed by equality with the passed card, not by position j.
                        mGroupList.get(i).remove(discardedCard);
                    } catch (Exception e) {
                        Log.e("flow", "EXP: TablesFrag : removeDiscardedCardOnShow -->> " + e.toString());
                    }
                    break;
                }
            }
        }
        this.tempDiscardedCard = discardedCard;
        // Passing true rebuilds through setUpCardsOnGroup, which moves the last group to the
        // front.
        setGroupView(true);
    }

    private void showPlaceShowDialog(View v) {
        // The drop button stays disabled while the show dialog is open. No re-enables only the
        // show button.
        disableView(mDropPlayer);
        showDialog = getLeaveTableDialog(v.getContext(), mContext.getString(R.string.place_show_msg));
        ((Button) showDialog.findViewById(R.id.yes_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
                groupCards();
                clearSelectedCards();
                dismissQuickMenu();
                showHideView(false, mShowBtn, true);
                showHideView(true, mDeclareBtn, false);
                disableView(mDropPlayer);
                // The discarded card is read first, then sent with the SHOW event, then removed
                // from the local groups.
                PlayingCard discardedCard = getDiscardedCard();
                mClosedCard.setVisibility(View.VISIBLE);
                doShow(discardedCard);
                removeDiscardedCardOnShow(discardedCard);
            }
        });

        ((Button) showDialog.findViewById(R.id.no_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideView(true, mShowBtn, false);
                enableView(mShowBtn);
                showDialog.dismiss();
            }
        });
        showDialog.show();
    }


    private void showDropDialog() {
        dropDialog = getLeaveTableDialog(mContext, mContext.getString(R.string.drop_game_msg));
        ((Button) dropDialog.findViewById(R.id.yes_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDialog.dismiss();
                dropPlayer();
            }
        });
        ((Button) dropDialog.findViewById(R.id.no_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDialog.dismiss();
                // Cancelling the drop re-enables the drop button.
                enableView(mDropPlayer);
            }
        });
        dropDialog.show();
    }


    /**
     * Clears all six seats, including the user's own, and hides every opponent card stack and
     * autoplay box. resetOtherPlayers clears only seats 2 to 6 and leaves those views alone.
     */
    private void resetAllPlayers() {
        resetPlayerData(mUserPlayerLayout);
        resetPlayerData(mSecondPlayerLayout);
        resetPlayerData(mThirdPlayerLayout);
        resetPlayerData(mFourthPlayerLayout);
        resetPlayerData(mFifthPlayerLayout);
        resetPlayerData(mSixthPlayerLayout);

        invisibleView(mPlayer2Cards);
        invisibleView(mPlayer3Cards);
        invisibleView(mPlayer4Cards);
        invisibleView(mPlayer5Cards);
        invisibleView(mPlayer6Cards);

        invisibleView(player_2_autoplay_box);
        invisibleView(player_3_autoplay_box);
        invisibleView(player_4_autoplay_box);
        invisibleView(player_5_autoplay_box);
        invisibleView(player_6_autoplay_box);
    }

    private void resetOtherPlayers() {
        resetPlayerData(mSecondPlayerLayout);
        resetPlayerData(mThirdPlayerLayout);
        resetPlayerData(mFourthPlayerLayout);
        resetPlayerData(mFifthPlayerLayout);
        resetPlayerData(mSixthPlayerLayout);
    }


    private void sendCardsOnDeclare(ArrayList<ArrayList<PlayingCard>> meldCards) {
        List<MeldBox> meldBoxList = new ArrayList<>();
        for (ArrayList<PlayingCard> group : meldCards) {
            MeldBox meldBox = new MeldBox();
            meldBox.setMeldBoxes(group);
            meldBoxList.add(meldBox);
        }
        MeldReply reply = new MeldReply();
        reply.setText("200");
        reply.setType("+OK");
        // meldMsgUdid must already hold the uuid of the request being answered, or the reply is
        // sent with a null uuid.
        reply.setUuid(meldMsgUdid);
        reply.setTableId(tableId);
        // Timestamp is epoch milliseconds, sent as text.
        reply.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        reply.setMeldBoxes(meldBoxList);
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(),
                    Utils.getObjXMl(reply), declareListner);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }


    /**
     * Sends the melded cards together with the discarded card.
     *
     * @param meldCards
     */
    private void sendMeldCards(ArrayList<ArrayList<PlayingCard>> meldCards) {
        // Nothing is sent when no card has been discarded yet. A meld always goes out together
        // with its discard.
        if (mDiscardedCard != null) {
            List<MeldBox> meldBoxList = new ArrayList<>();
            for (ArrayList<PlayingCard> group : meldCards) {
                MeldBox meldBox = new MeldBox();
                meldBox.setMeldBoxes(group);
                meldBoxList.add(meldBox);
            }
            MeldRequest request = new MeldRequest();
            request.setCommand("meld");
            request.setMeldBoxes(meldBoxList);
            request.setFace(mDiscardedCard.getFace());
            request.setSuit(mDiscardedCard.getSuit());
            request.setUuid(Utils.generateUuid());
            request.setTableId(tableId);
            try {
                GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(),
                        Utils.getObjXMl(request), meldListner);
            } catch (GameEngineNotRunning e) {
                TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
            }
        }
    }

    private void handleBackButton(final View v) {
        // The view must be focusable and focused, or it never receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One press delivers a key down and a key up; acting on the up only closes one
                // layer per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // An open dialog is closed before the sub-fragment, so each back press closes
                    // one layer.
                    if (mDialogLayout.getVisibility() == View.VISIBLE) {
                        hideView(mDialogLayout);
                        return true;
                    } else if (mSubFragment.getVisibility() == View.VISIBLE) {
                        if (!((TableActivity) mContext).isIamBackShowing()) {
                            ((TableActivity) mContext).showGameTablesLayout(tableId);
                        }
                        hideView(mSubFragment);
                        return true;
                    }
                }

                // Returning false when nothing is open lets the activity handle back normally.
                return false;
            }
        });
    }

    public void searchTable(Event event) {
        if (mTableDetails != null) {
            SearchTableRequest searchTableRequest = new SearchTableRequest();
            searchTableRequest.setCommand("search_join_table");
            // Table id and uuid come from the event, not from this fragment's tableId. userData
            // must be set before this is called.
            searchTableRequest.setTableId(event.getTableId());
            searchTableRequest.setUuid(event.getMsg_uuid());
            searchTableRequest.setBet(mTableDetails.getBet());
            searchTableRequest.setUserId(userData.getUserId());
            searchTableRequest.setTableType(mTableDetails.getTableType());
            searchTableRequest.setTableCost(mTableDetails.getTableCost());
            searchTableRequest.setMaxPlayers(mTableDetails.getMaxPlayer());
            searchTableRequest.setConversion(mTableDetails.getConversion());
            searchTableRequest.setStreamId(mTableDetails.getStreamid());
            searchTableRequest.setStreamName(mTableDetails.getStreamname());
            searchTableRequest.setGamesettingsId(mTableDetails.getGamesettingid());
            searchTableRequest.setNickName(userData.getNickName());
            try {
                GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(),
                        Utils.getObjXMl(searchTableRequest), searchTableResponse);
            } catch (GameEngineNotRunning e) {
                Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
                TLog.d(TAG, "getTableData" + e.getLocalizedMessage());
            }
        }
    }


    private void updatedStacks(PickDiscard discardCard) {
        // Only face-down picks change faceDownCardList; picks from other decks leave it untouched.
        if (discardCard.getDeck().equalsIgnoreCase("face_down")) {
            for (PlayingCard discardFaceDownCard : faceDownCardList) {
                if (discardFaceDownCard.getFace().equalsIgnoreCase(discardCard.getFace()) && discardFaceDownCard.getSuit().equalsIgnoreCase(discardCard.getSuit())) {
                    faceDownCardList.remove(discardFaceDownCard);
                    // Stops after the first match. This also avoids modifying the list again while
                    // iterating over it, which would throw.
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed before any action runs. Position 0 and anything above 6 do nothing
        // else.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        switch (position) {
            case 1:
                ((TableActivity) mContext).setUpGameSettings();
                break;
            case 2:
                ((TableActivity) mContext).setUpPlayerDiscards();
                break;
            case 3:
                ((TableActivity) mContext).setLastHandEvent();
                break;
            case 4:
                ((TableActivity) mContext).showScoreBoardView();
                break;
            case 5:
                ((TableActivity) mContext).setGameInfo();
                ((TableActivity) mContext).showGameInfo();
                break;
            case 6:
                ((TableActivity) mContext).setGameInfo();
                ((TableActivity) mContext).setReportProblem();
                break;
            default:
                break;
        }
    }

    public void showLastGameResult(Event data) {
        if (data != null) {
            launchGameResultsFragment(data);
        } else {
            showGenericDialog(mContext, "No entries found.");
        }
    }


    /**
     * Each finished animation adds one closed card to the hand and then starts the next dummy
     * view, using the shared count field as the index. Once the index passes the last dummy view,
     * the deal event is handled.
     */
    private void animateCards(final int count, final Event event) {
        // When returning via the I-am-back flow, the dealing animation is skipped and the deal is
        // handled at once.
        if (((TableActivity) mContext).isFromIamBack()) {
            handleSendDealEvent(event);
        } else {
            if (count > mDummyViews.size() - 1) {
                handleSendDealEvent(event);
            } else {
                final ImageView dummyView = mDummyViews.get(count);
                dummyView.setVisibility(View.VISIBLE);
                TransferAnimation transferAnimation = new TransferAnimation(dummyView);
                transferAnimation.setDuration(50);
                transferAnimation.setListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideView(mUserTossCard);
                        final LinearLayout viewCard = mRummyView.getCard();
                        final ImageView image = (ImageView) viewCard.findViewById(R.id.cardImageView);
                        image.setImageResource(R.drawable.closedcard);
                        hideView(dummyView);
                        mRummyView.addCard(viewCard);

                        // After the last dummy view the count is reset to 0, so a later deal starts
                        // from the first dummy view.
                        if (TablesFragment.this.count < mDummyViews.size() - 1) {
                            TablesFragment.this.count++;
                            animateCards(TablesFragment.this.count, event);
                        } else {
                            TablesFragment.this.count = 0;
                            clearAnimationData();
                            handleSendDealEvent(event);
                        }
                    }
                });
                transferAnimation.setDestinationView(mUserTossCard).animate();
            }
        }
    }

    @Subscribe
    public void onMessageEvent(GameEvent event) {
        // Matched by enum name, ignoring case. Only a server disconnect cancels the timers here.
        if (event.name().equalsIgnoreCase("SERVER_DISCONNECTED")) {
            cancelTimers();
        }
    }

    public void cancelTimers() {
        hideQuickAction();
        cancelTimer(playerTurnOutTimer);
        cancelTimer(mGameScheduleTimer);
        cancelTimer(meldTimer);
    }


    private void setUpPlayerCardsUI(GamePlayer player) {
        // Keep the level already known for this player
        if (mGamePlayerMap.get(player.getUser_id()) != null) {
            // Keeps the level already stored for this user, because the incoming player object may
            // not carry it.
            player.setPlayerlevel(mGamePlayerMap.get(player.getUser_id()).getPlayerlevel());
        }

        // A missing seat counts as seat 1, which shows no card view. A non-numeric seat throws
        // NumberFormatException.
        int seat = player.getSeat() != null ? Integer.parseInt(player.getSeat()) : 1;
        switch (seat) {
            case 2:
                showView(mPlayer2Cards);
                break;
            case 3:
                showView(mPlayer3Cards);
                break;
            case 4:
                showView(mPlayer4Cards);
                break;
            case 5:
                showView(mPlayer5Cards);
                break;
            case 6:
                showView(mPlayer6Cards);
                break;

        }
    }

    public boolean canShowGameButtons() {
        // Game buttons are hidden while any sub-fragment is on screen.
        return (mSubFragment.getVisibility() != View.VISIBLE);
    }

    /**
     * Broadcasts a turn update locally.
     * @param isActive
     */
    private void sendTurnUpdateMessage(boolean isActive) {
        // Failures such as a missing context are only logged, so a turn update is never allowed to
        // crash the table.
        try {
        Intent intent = new Intent("TURN_UPDATE_EVENT");
        intent.putExtra("turn_update", isActive);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            TLog.e(TAG, "Error : sendTurnUpdateMessage() :" + e.getLocalizedMessage());
        }
    }

    private void getTableExtra() {
        // Nothing is requested until tableId is known.
        if (tableId != null) {
            TableDetailsRequest request = new TableDetailsRequest();
            request.setCommand("get_table_extra");
            request.setTableId(tableId);
            request.setUuid(Utils.generateUuid());
            try {
                GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(),
                        Utils.getObjXMl(request), tableExtraLisner);
            } catch (GameEngineNotRunning e) {
                Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkMeld(ArrayList<ArrayList<PlayingCard>> meldCards) {
        Log.d(TAG, "Inside checkMeld************************************");
        // The discard is stripped first so the server checks only the 13-card hand. This mutates
        // meldCards.
        ArrayList<ArrayList<PlayingCard>> meldCardWithDiscard = checkDiscardedCardIfPresent(meldCards);
        List<MeldBox> meldBoxList = new ArrayList<>();
        for (ArrayList<PlayingCard> group : meldCardWithDiscard) {
            MeldBox meldBox = new MeldBox();
            meldBox.setMeldBoxes(group);
            meldBoxList.add(meldBox);
        }
        MeldRequest request = new MeldRequest();
        request.setCommand("check_meld");
        request.setMeldBoxes(meldBoxList);
        // check_meld carries no discarded card, so face and suit are sent as the literal text
        // "null".
        request.setFace("null");
        request.setSuit("null");
        request.setUuid(Utils.generateUuid());
        request.setTableId(tableId);
        try {
            GameEngine.getInstance().sendRequestToEngine(getActivity().getApplicationContext(),
                    Utils.getObjXMl(request), checkMeldListner);
        } catch (GameEngineNotRunning e) {
            TLog.d(TAG, "doMelds" + e.getLocalizedMessage());
        }
    }


    //Discarded cards are added extra. Need to remove since we need to validate only 13 cards set
    private ArrayList<ArrayList<PlayingCard>> checkDiscardedCardIfPresent(ArrayList<ArrayList<PlayingCard>> meldCards) {
        // Works on the caller's list itself, not a copy, so the removal below also changes the
        // groups the caller holds. If mDiscardedCard is null, the exception is caught and the
        // groups come back unchanged.
        ArrayList<ArrayList<PlayingCard>> updatedMeldSet = meldCards;
        try {
            String discardedCardStr = String.valueOf(mDiscardedCard.getFace() + mDiscardedCard.getSuit());
            int totalCards = 0;


            for (int i = 0; i < updatedMeldSet.size(); i++) {
                for (int j = 0; j < updatedMeldSet.get(i).size(); j++) {
                    totalCards++;
                }
            }
            Log.d("local", "Total cards: "+totalCards);

            // A full hand is 13 cards, so a discard is only stripped when there is an extra card.
            // For example, groups of 4, 4, 3 and 3 make 14 cards; one card matching the discard is
            // removed, leaving 13.
            if (totalCards > 13) {
                // The labelled block lets one break leave both loops after the first match, so at
                // most one card is ever removed, even if duplicates match.
                End:
                {
                    for (int i = 0; i < updatedMeldSet.size(); i++) {
                        for (int j = 0; j < updatedMeldSet.get(i).size(); j++) {
                            String cardStr = String.valueOf(updatedMeldSet.get(i).get(j).getFace() + updatedMeldSet.get(i).get(j).getSuit());
                            if (discardedCardStr.equalsIgnoreCase(cardStr)) {
                                // A group holding only the discard is dropped whole rather than
                                // left as an empty group.
                                if (updatedMeldSet.get(i).size() > 1) {
                                    //If not the only one card in array
                                    updatedMeldSet.get(i).remove(j);
                                } else if (updatedMeldSet.get(i).size() == 1) {
                                    //If this is the only one card in array, remove that array from list
                                    updatedMeldSet.remove(i);
                                }
                                break End;
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            Log.e(TAG, "EXP: checkDiscardedCardIfPresent(TablesFrag) -->> " + e.toString());
        }
        return updatedMeldSet;
    }

    private void checkGameType() {
        //Tournament or Not
        try {
            // Missing arguments throw and are only logged, leaving both bars as laid out.
            if (getArguments().getString("gameType") != null
                    && getArguments().getString("gameType").equalsIgnoreCase("tournament")) {
                levelTimerLayout.setVisibility(View.VISIBLE);
                normal_game_bar.setVisibility(View.GONE);
                tourneyBar.setVisibility(View.VISIBLE);

                // The height is read in a posted runnable because it is 0 until the layout has
                // been measured.
                tourney_expanded_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        tourneyInfoMaxHeight = tourney_expanded_layout.getHeight();
                        animateTourneyInfo(false);
                    }
                });

                if (getArguments().getString("tourneyId") != null) {
                    mTourneyId = getArguments().getString("tourneyId");
                }
                Log.d(TAG, "Tourney ID: " + mTourneyId);
                tid_tourney_tv.setText(mTourneyId);

            } else {
                levelTimerLayout.setVisibility(View.GONE);
                normal_game_bar.setVisibility(View.VISIBLE);
                tourneyBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "EXP: checkGameType-->> " + e.toString());
        }
    }


    private void checkTournament() {
        //Tournament or Not
        try {
            // Only "yes", in any case, counts as a tourney table. Unlike checkGameType, mTourneyId
            // must already be set.
            if (strIsTourneyTable.equalsIgnoreCase("yes")) {
                levelTimerLayout.setVisibility(View.VISIBLE);
                normal_game_bar.setVisibility(View.GONE);
                tourneyBar.setVisibility(View.VISIBLE);

                tourney_expanded_layout.post(new Runnable() {
                    @Override
                    public void run() {
                        tourneyInfoMaxHeight = tourney_expanded_layout.getHeight();
                        animateTourneyInfo(false);
                    }
                });


                Log.d(TAG, "Tourney ID: " + mTourneyId);
                tid_tourney_tv.setText(mTourneyId);

            } else {
                levelTimerLayout.setVisibility(View.GONE);
                normal_game_bar.setVisibility(View.VISIBLE);
                tourneyBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "EXP: checkGameType-->> " + e.toString());
        }
    }


    private void setLevelTimer() {
        try {
            // Any previous countdown is cancelled so two timers never write to levelTimerValue at
            // once.
            if (levelTimer != null) {
                levelTimer.cancel();
            }
            // hh, the 12-hour pattern the level time below is formatted with. Both times below are
            // parsed with this pattern, so each is reduced to a time of day on the same base date,
            // and the difference ignores the calendar date.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");

            level_number_tv.setText(mLevelsResponse.getLeveldetails());
            // An entry of "0" or "0.0" marks a free tourney; any other text is shown as the entry
            // fee.
            if (mLevelsResponse.getEntry().equalsIgnoreCase("0") || mLevelsResponse.getEntry().equalsIgnoreCase("0.0")) {
                tourney_type_tv.setText("FREE TOURNEY");
                entry_tourney_tv.setText("Free");
            } else {
                tourney_type_tv.setText("CASH TOURNEY");
                entry_tourney_tv.setText(mLevelsResponse.getEntry());
            }
            // The prize is shown only when finalprize is the text "true"; otherwise "TBA".
            if (mLevelsResponse.getFinalprize().equalsIgnoreCase("true")) {
                tourney_prize_tv.setText(mLevelsResponse.getPrize());
            } else {
                tourney_prize_tv.setText("TBA");
            }
            rebuy_tourney_tv.setText(mLevelsResponse.getNextlevelrebuyin());
            game_level_tv.setText(mLevelsResponse.getCurrentlevelminimumchips() + "/" + mLevelsResponse.getNextlevelminchips());


            //countdown for levels TIMER
            String currentTimeString = sdf.format(new Date());
            Date currentTime = sdf.parse(currentTimeString);


            // The server timestamp is formatted to a 12-hour time string and then parsed back with
            // sdf.
            String levelExpireTimeString = Utils.convertTimeStampToAnyDateFormat(mLevelsResponse.getLeveltimer(), "hh:mm:ss aa");
            Date levelExpireTime = sdf.parse(levelExpireTimeString);


            // millisToLevelExpiry = levelExpireTime - currentTime in milliseconds
            long millisToLevelExpiry = levelExpireTime.getTime() - currentTime.getTime();

            levelTimer = new CountDownTimer(millisToLevelExpiry, Utils.TIMER_INTERVAL) {
                public void onTick(long millisUntilFinished) {
                    // Whole minutes are taken first and the remainder becomes seconds. For
                    // example, 125000 ms shows "02:05". There is no hours field, so 100 minutes or
                    // more shows three digits.
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                    millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    String minutes_str = "";
                    String seconds_str = "";
                    // Single digits are padded to two places, so 7 becomes "07".
                    if (String.valueOf(minutes).toString().length() == 1) {
                        minutes_str = "0" + String.valueOf(minutes).toString();
                    } else {
                        minutes_str = String.valueOf(minutes).toString();
                    }

                    if (String.valueOf(seconds).toString().length() == 1) {
                        seconds_str = "0" + String.valueOf(seconds).toString();
                    } else {
                        seconds_str = String.valueOf(seconds).toString();
                    }
                    levelTimerValue.setText(minutes_str + ":" + seconds_str);
                }

                public void onFinish() {
                }
            }.start();

        } catch (Exception e) {
            Log.e(TAG, "EXP: setLevelTimer-->> " + e.toString());
        }
    }


	private void getTournamentDetails() {
		try{
			Log.d(TAG, "Getting Tournament details");
			TournamentsDetailsRequest request = new TournamentsDetailsRequest();
			request.setCommand("get_tournament_details");
			request.setUuid(Utils.generateUuid());
			request.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				// If the engine is not running, the user is asked to restart. Any other failure is
				// only logged.
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(request), tournamentsDetailsListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "getTourneyDetails"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: getTourneyDetails-->> "+e.toString());
		}
	}

	private void getLevelTimer() {
		try{
			TournamentsDetailsRequest request = new TournamentsDetailsRequest();
			request.setCommand("get_level_timer");
			request.setUuid(Utils.generateUuid());
			request.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(request), levelsTimerListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "get_level_timer"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: get_level_timer-->> "+e.toString());
		}
	}

	private void updatePlayersRank() {
		try{
			// Every box is cleared first, so a player who is no longer ranked does not keep an old
			// rank.
			for(int i = 0;i<mPlayerBoxesAll.size();i++){
				((TextView)mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setText("");
				((TextView)mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setVisibility(View.GONE);
			}

			// Ranks apply only on tourney tables and only when the rank event belongs to this
			// tourney. A missing rank event ends in the catch below and is only logged.
			if(strIsTourneyTable.equalsIgnoreCase("yes") && mPlayersRank.getTournamentId().equalsIgnoreCase(mTourneyId)){
				for (int i = 0; i < mPlayersList.size(); i++) {
					// Boxes are looked up by nickname. The user's own rank also goes to the header
					// view.
					if(mPlayerBoxesForRanks.size() > 0)
						setUpPlayerRank(mPlayerBoxesForRanks.get(mPlayersList.get(i).getNick_name()), mPlayersList.get(i));

					if(mPlayersList.get(i).getNick_name().equalsIgnoreCase(userData.getNickName()))
						rank_tourney_tv.setText(mPlayersList.get(i).getRank());
				}
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: updatePlayersRank-->> "+e.toString());
		}
	}

	private void checkTourneyBalance() {
		try {
			for (Event event : Utils.tableDetailsList) {
				if(event.getEventName().equalsIgnoreCase("TOURNEY_BALANCE")){
					for(Tourney tourney : event.getTourneys()){
						// Each matching tourney in the cached TOURNEY_BALANCE events overwrites
						// the balance text, so the last match wins.
						if(tourney.getTournament_id().equalsIgnoreCase(mTourneyId))
							balance_tourney_tv.setText(tourney.getTourney_inplay());
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "EXP: checkTourneyBalance-->> "+e.toString());
		}
	}
	private void showGenericDialogWithMessage(String msg,String dialogType){
		final Dialog dialog = new Dialog(mContext,
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_msg_tv = (TextView) dialog
				.findViewById(R.id.dialog_msg_tv);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		
		dialog_msg_tv.setText(msg);
		
		// The disqualification dialog is kept in a field so that accepting a rebuy can close it as
		// well.
		if(dialogType.equalsIgnoreCase("disqualified")){
			disqualifyDialog = dialog;
		}
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void displayTourneyResults(List<GamePlayer> players) {
		final Dialog dialog = new Dialog(getContext(),
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tournament_results);
		// Unlike the other dialogs here, the results dialog can be closed by touching outside it.
		dialog.setCanceledOnTouchOutside(true);
		ListView resultsListView  				   = (ListView) dialog.findViewById(R.id.tournament_results);
		ImageView closeIv  				   = (ImageView) dialog.findViewById(R.id.popUpCloseBtn);

		closeIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TourneyResultsAdapter adapter 		   = new TourneyResultsAdapter(getContext(), players);
		resultsListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		dialog.show();
	}
	private void removePlayerLevelFromBox(String playerToRemove) {
		for (int i = 0; i < mPlayerBoxesAll.size(); i++) {
			// Names are matched ignoring case, and only the first matching box is cleared.
			if (((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_name_tv)).getText().toString().equalsIgnoreCase(playerToRemove)) {
				((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setText("");
				((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setVisibility(View.GONE);
				break;
			}
		}
	}
	private void showRebuyinDialog(final Event event) {
		final Dialog dialog = new Dialog(mContext,
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_leave_table);
		dialog.setCanceledOnTouchOutside(false);
		final TextView dialog_msg_tv = (TextView) dialog
				.findViewById(R.id.dialog_msg_tv);
		Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
		Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
		final String normalText = "As you do not have sufficient chips for next game, you have to rebuy. "+ event.getBuyin_amount() + " cash chips will be deducted. Please click YES to rebuy.";
		// The meld timeout arrives in seconds and is turned into milliseconds for the timer, so
		// "30" gives 30000 ms with a tick every 1000 ms. A value that is not an integer throws
		// here, before the dialog is built or shown.
		long timeoutMillis = Integer.parseInt(event.getMeldTimeOut())*Utils.TIMER_INTERVAL;
		rebuyTimer = new CountDownTimer(timeoutMillis, Utils.TIMER_INTERVAL) {
			public void onTick(long millisUntilFinished) {
				long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
				dialog_msg_tv.setText(normalText+"\nYou have "+seconds+ " seconds left.");
			}

			// Letting the countdown run out does the same as pressing NO: the table is cleared and
			// the tourney is marked as ended for this player.
			public void onFinish() {
				clearData();
				clearSelectedCards();
				clearStacks();
				
				dialog.dismiss();
				isTourneyEnd = true;
			}
		}.start();		
		
		yes_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop the answer timeout so it does not clear the table after rebuying
				if(rebuyTimer != null)
					rebuyTimer.cancel();
				doRebuyin(event);
				if(disqualifyDialog != null)
					disqualifyDialog.dismiss();
				dialog.dismiss();
			}
		});
		no_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(rebuyTimer != null)
					rebuyTimer.cancel();
				clearData();
				clearSelectedCards();
				clearStacks();
				
				dialog.dismiss();
				isTourneyEnd = true;
			}
		});
		dialog.show();
	}
	
	private void doRebuyin(Event event) {
		try{
			TournamentsDetailsRequest request = new TournamentsDetailsRequest();
			request.setCommand("tournament_rebuyin");
			request.setUuid(Utils.generateUuid());
			request.setAmount(event.getValue_rake());
			request.setLevel(event.getTo_level());
			request.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(request), rebuyinListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "doRebuyin"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: doRebuyin-->> "+e.toString());
		}
	}

	private void leaveTournament(){
		RummyApplication application = (RummyApplication) mContext
				.getApplication();
		// When this is the only joined table, leaving the tourney also marks the activity as
		// backing out.
		if(application.getJoinedTableIds().size() == 1){
			((TableActivity) mContext).setIsBackPressed(true);
		}
		showLoadingDialog(mContext);
		LeaveTableRequest leaveTableRequest = new LeaveTableRequest();

		leaveTableRequest.setEventName("leave_tournament");
		leaveTableRequest.setUuid(Utils.generateUuid());
		leaveTableRequest.setTournament_id(mTourneyId);
		
		try {
			GameEngine.getInstance();
			GameEngine.sendRequestToEngine(
					mContext.getApplicationContext(),
					Utils.getObjXMl(leaveTableRequest), leaveTableListner);
		} catch (GameEngineNotRunning e) {
			dismissLoadingDialog();
			Toast.makeText(mContext, R.string.error_restart, Toast.LENGTH_SHORT).show();
			TLog.d(TAG, "leave_tournament"+e.getLocalizedMessage());
		}
	}
	
	private void doMeldTemp(EngineRequest meldTemp) {
		showView(mDropPlayer);
		((TableActivity) mContext).closeSettingsMenu();
		String sucessUserId = meldTemp.getSucessUserId();
		String sucessUserName = meldTemp.getSucessUserName();
		if (sucessUserId != null && sucessUserName != null) {
			// A valid show by this user returns early. Only a missing id or name, or the
			// opponent-show branch with no cards in hand, reaches the reset of Utils.MELD_REQUEST
			// below.
			if (sucessUserId.equalsIgnoreCase(userData.getUserId())) {
				showView(mClosedCard);
				setUserOptionsOnValidShow();
				return;
			} else {
				showView(mClosedCard);
				meldTimeOut = meldTemp.getTimeout();
				opponentValidShow = true;
				SoundPoolManager.getInstance().playSound(R.raw.meld);
				((TableActivity) mContext).dismissScoreBoard();
				removeGameResultFragment();
				canLeaveTable = false;
				isPlacedShow = true;
				isTossEventRunning = false;
				isCardsDistributing = false;
				meldMsgUdid = meldTemp.getMsg_uuid();
				// The timeout string is passed through Utils.formatString before parsing. The
				// parsed number is the countdown used for the meld message.
				startMeldTimer(
						Integer.parseInt(Utils.formatString(meldTemp
								.getTimeout())),
						String.format("%s placed valid show , %s",
								sucessUserName, mContext.getString(R.string.meld_success_msg)),
						mGameShecduleTv);
				// The player still holds cards, so they must declare: Show is hidden and Declare
				// is enabled. With no cards, the buttons stay visible but Show, Drop and Sort are
				// disabled.
				if(getTotalCards() > 0){
					invisibleView(mShowBtn);
					disableView(mShowBtn);
					showView(mDeclareBtn);
					enableView(mDeclareBtn);
					if (!((TableActivity) mContext).isIamBackShowing())
						showDeclareHelpView();
					return;
				}else{
					showView(mDeclareBtn);
					showView(mShowBtn);
					disableView(mShowBtn);
					disableView(mDropPlayer);
					disableView(sortCards);
				}
			}
		}
		Utils.MELD_REQUEST = null;
	}
	
	private void doShowTemp(Event showEvent) {
		showView(mDropPlayer);		
		showView(sortCards);
		showView(mShowBtn);
		Log.d(TAG, "Inside SHOW************************************");
		hideView(mReshuffleView);
		sendTurnUpdateMessage(false);
		
		((TableActivity) mContext).closeSettingsMenu();
		if (strIsTourneyTable.equalsIgnoreCase("yes")) {
			// On a tourney table with no card layouts, the table is cleared instead of handling
			// the show.
			if (playerCards.size() == 0) {
				clearData();
			} else
				handleShowEvent(showEvent);
		} else
			handleShowEvent(showEvent);
		// The stored show event is cleared after handling, so the same event is not processed
		// twice.
		Utils.SHOW_EVENT = null;
	}
	
	class DispatchDelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits one second off the UI thread. onPostExecute then starts the dispatch
				// animation on the UI thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			animateDispatchCards();
		}

	}
	
	class QuickMenuDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View drawerView) {
			dismissQuickMenu();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			try {
				// The quick menu comes back only when the slide menu is hidden and the game
				// results view is not visible.
				if (!((TableActivity) mContext).isSlideMenuVisible()
						&& mGameResultsView.getVisibility() != View.VISIBLE)
					showQuickAction(getTag());
			}
			catch(Exception e) {
				Log.e("onDrawerClosed",""+e);
			}


		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}

	}

	private void showInitialButtons(){
		Log.e(TAG, "SHOWING INITIAL BUTTONS ++++++++++++++++++++++");
		showView(sortCards);
		showView(mDropPlayer);
		showView(mShowBtn);
		hideView(mDeclareBtn);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
