package in.glg.rummy.fragments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.actionmenu.ActionItem;
import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.response.CheckMeldResponse;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.RebuyResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.api.response.TableDeatailResponse;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Levels;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.ErrorCodes;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.view.RummyView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Game screen for one table. Server replies arrive through the OnResponseListener fields below,
 * each typed to its response class.
 */
public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static fields are shared by every instance of this fragment, so the last assignment from any
     * table wins.
     */
    public static ArrayList<String> alTrackList = new ArrayList<>();
    public static FragmentActivity mContext;
    public static String myTableId = "";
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
    private String autoPlayCount = "0";

    private TextView autoplay_count_player_2, autoplay_count_player_3, autoplay_count_player_4, autoplay_count_player_5,
            autoplay_count_player_6;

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

                RebuyResponse jTRsponse = (RebuyResponse) response;

                if (jTRsponse != null) {

                    // The user's seat is found by matching the shown player name to the login
                    // nickname, ignoring case. The first match wins, and if none matches no chip
                    // count changes.
                    for (int i = 0; i < mPlayerBoxesAll.size(); i++) {

                        TextView player_name_tv = mPlayerBoxesAll.get(i).findViewById(R.id.player_name_tv);
                        String name = player_name_tv.getText().toString();

                        if (name.equalsIgnoreCase(userData.getNickName())) {
                            // The "0.#" pattern keeps at most one decimal and drops a trailing
                            // zero, so 150.0 shows as "150" and 99.56 as "99.6".
                            DecimalFormat decimalFormat = new DecimalFormat("0.#");
                            Log.e("TwoTables", decimalFormat.format(Float.valueOf(jTRsponse.getTable_ammount())) + "@211");
                            TextView chips = mPlayerBoxesAll.get(i).findViewById(R.id.player_points_tv);

                            chips.setText("" + decimalFormat.format(Float.valueOf(jTRsponse.getTable_ammount())));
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
    private ArrayList<ImageView> mDummyVies = new ArrayList<>();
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
    private int messageVisibleCount = 1;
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
    private ImageView mUserTossCard;
    private boolean autoDropPlayerFlag = false;

}
