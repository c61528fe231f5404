package in.glg.rummy.fragments;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.TLog;
import java.util.ArrayList;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = GameEngine.class.getName();
    private TextView mGameShecduleTv, mWrongMeldTv;
    private Button mDropPlayer;
    private boolean autoExtraTime = false;
    /**
     * This is cleared in the last 10 seconds before a game starts and while a show is being
     * checked.
     */
    private boolean canLeaveTable = true;
    private boolean isGameResultsShowing = false;
    private boolean isMeldFragmentShowing = false;
    private boolean isPlacedShow = false;
    private boolean isSmartCorrectionShowing = false;
    private boolean isTossEventRunning = false;
    private boolean isUserPlacedValidShow = false;
    private boolean isYourTurn = false;
    private CheckBox mAutoDropPlayer;
    private CountDownTimer mGameScheduleTimer;
    private CountDownTimer mWrongMeldTimer;
    private Dialog mLeaveDialog;
    private Event mAutoExtraTimeEvent = null;
    private ImageView mExtraTimeBtn;
    private int mNoOfGamesPlayed = 0;
    /**
     * Counts the player-timer ticks during which the schedule message has been visible.
     */
    private int messageVisibleCount = 1;
    private RummyApplication mApplication;
    private TableDetails mTableDetails;
    private View mMeldCardsView;
    private View mGameResultsView;
    private View mSmartCorrectionView;
    private ArrayList<ArrayList<PlayingCard>> mMeldGroupList;
    private View mUserAutoTimerRootLayout, mSecondPlayerAutoTimerLayout, mThirdPlayerAutoTimerLayout, mFourthPlayerAutoTimerLayout, mFifthPlayerAutoTimerLayout, mSixthPlayerAutoTimerLayout;
    private View mUserTimerRootLayout, mSecondPlayerTimerLayout, mThirdPlayerTimerLayout, mFourthPlayerTimerLayout, mFifthPlayerTimerLayout, mSixthPlayerTimerLayout;
    private TextView mUserAutoTimerTv, mSecondPlayerAutoTimerTv, mThirdPlayerAutoTimerTv, mFourthPlayerAutoTimerTv, mFifthPlayerAutoTimerTv, mSixthPlayerAutoTimerTv;
    private TextView mUserTimerTv, mSecondPlayerTimerTv, mThirdPlayerTimerTv, mFourthPlayerTimerTv, mFifthPlayerTimerTv, mSixthPlayerTimerTv;
    private View mUserAutoChunksLayout, mSecondPlayerAutoChunksLayout, mThirdPlayerAutoChunksLayout, mFourthPlayerAutoChunksLayout, mFifthPlayerAutoChunksLayout, mSixthPlayerAutoChunksLayout;
    private CountDownTimer playerTurnOutTimer;
    /**
     * Because this field is static, every TablesFragment shares the activity assigned last. The
     * timers cast it to TableActivity.
     */
    public static FragmentActivity mContext;
    private View searchGameView;
    private FrameLayout mSubFragment;
    private LoginResponse userData;

    private void startGameScheduleTimer(final int i, final boolean z) {
        try {
            cancelTimer(mGameScheduleTimer);
            // Duration is i seconds with one tick per second. For example, i = 20 gives 20000 ms,
            // and j counts down by truncated whole seconds.
            this.mGameScheduleTimer = new CountDownTimer((i * 1000), 1000) {
                @Override
                public void onFinish() {
                    // z marks the show-check countdown. When it ends, or once at least one game
                    // has been played, the message is hidden. Before the first game it switches to
                    // the toss text and flags the toss as running.
                    if (z || mNoOfGamesPlayed > 0) {
                        mGameShecduleTv.setVisibility(View.INVISIBLE);
                    } else {
                        isTossEventRunning = true;
                        mGameShecduleTv.setText(R.string.toss_info_msg);
                    }

                    if (isGameResultsShowing && !z) {
                        removeGameResultFragment();
                    }
                    setGameResultsTimer(mGameResultsView, "");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    long j = millisUntilFinished / 1000;
                    if (!z) {
                        // In the last 10 seconds before a game starts, leaving is blocked and any
                        // open leave dialog is closed.
                        if (j <= 10) {
                            canLeaveTable = false;
                            dismissDialog(mLeaveDialog);
                        }
                        TextView textView = mGameShecduleTv;
                        StringBuilder sb = new StringBuilder();
                        String str = "";
                        sb.append(mContext != null ? mContext.getString(R.string.game_starts_msg) + " " + j + " " + mContext.getString(R.string.seconds_txt) : str);
                        textView.setText(sb.toString());
                    }
                    // During the show check, leaving stays blocked. The same countdown text goes
                    // to both the schedule label and the results view.
                    if (z) {
                        showView(mGameShecduleTv);
                        canLeaveTable = false;
                        isUserPlacedValidShow = true;
                        mGameShecduleTv.setText("Please wait while we check your opponent cards in " + j + " " + mContext.getString(R.string.seconds_txt));
                        View view = mGameResultsView;
                        String str2 = "";
                        setGameResultsTimer(view, mContext != null ? "Please wait while we check your opponent cards in " + j + mContext.getString(R.string.seconds_txt) : str2);
                    }
                    if (isGameResultsShowing && !z) {
                        // The results view is closed halfway through the countdown, using integer
                        // division: with i = 30 it goes at j == 15, and with i = 31 also at j ==
                        // 15. The view stays up until the tick where j equals that value.
                        if (j == i / 2) {
                            removeGameResultFragment();
                        } else {
                            setGameResultsTimer(mGameResultsView, mContext != null ? mContext.getString(R.string.game_result_game_starts_msg) + " " + j + " " + mContext.getString(R.string.seconds_txt) : "");
                        }
                    }
                    if (mMeldCardsView.getVisibility() == View.VISIBLE) {
                        ((TextView) mMeldCardsView.findViewById(R.id.game_timer)).setText(String.format("%s%s%s", new Object[]{mContext.getString(R.string.game_result_game_starts_msg) + " ", String.valueOf(j), " " + mContext.getString(R.string.seconds_txt)}));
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

    private void startWrongMeldTimer(final int i, final String str) {
        try {
            hideView(mGameShecduleTv);
            final TextView textView = (TextView) mSmartCorrectionView.findViewById(R.id.sc_game_timer);
            cancelTimer(mWrongMeldTimer);
            this.mWrongMeldTimer = new CountDownTimer((i * 1000), 1000) {
                @Override
                public void onFinish() {
                    // When it finishes, the smart-correction flag is cleared and both of its views
                    // are hidden.
                    isSmartCorrectionShowing = false;
                    hideView(mSmartCorrectionView);
                    hideView(mWrongMeldTv);
                }

                @Override
                public void onTick(long j) {
                    // The schedule label is hidden again on each tick, so the wrong-meld text is
                    // the only message on screen while this timer runs.
                    hideView(mGameShecduleTv);
                    showView(mWrongMeldTv);
                    // The text is the given prefix followed directly by the whole seconds left and
                    // " seconds.". For example, str + 7 + " seconds.".
                    textView.setText(String.format("%s%s%s", new Object[]{str, Long.valueOf(j / 1000), " seconds."}));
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

        playerTurnOutTimer = new CountDownTimer((time * 1000), 1000) {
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
                                    int i = getTotalCards();
                                    // With fewer than 14 cards and no show placed, the drop button
                                    // is set up. With exactly 14 it is disabled. Other counts
                                    // leave it as it is.
                                    if (i < 14 && !isPlacedShow) {

                                        setDropButton();

                                    } else if (i == 14) {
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
}
