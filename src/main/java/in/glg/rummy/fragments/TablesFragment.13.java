package in.glg.rummy.fragments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.anim.Animation;
import in.glg.rummy.anim.AnimationListener;
import in.glg.rummy.anim.TransferAnimation;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.CardDiscard;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import java.util.ArrayList;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Log entries from this fragment use the GameEngine class name as their tag.
     */
    private static final String TAG = GameEngine.class.getName();
    /**
     * Static, so it holds the last activity assigned across all instances of this fragment.
     */
    public static FragmentActivity mContext;
    private static boolean isCardPicked = false;
    private String tableId;
    private CountDownTimer playerTurnOutTimer;
    private RummyApplication mApplication;
    private LoginResponse userData;
    private boolean canLeaveTable = true;
    private Dialog mLeaveDialog;

    //Group Cards Holders
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();

    private ArrayList<PlayingCard> mSelectedCards;

    private ArrayList<ImageView> mSelectedImgList;


    private ImageView mOpenCard;
    private RelativeLayout mUserDiscardLaout;

    private CheckBox mAutoDropPlayer;

    //Buttons
    private Button mDropPlayer;

    private ImageView mExtraTimeBtn;

    private ImageView mUserTossCard;

    private Drawable mDiscardImage;
    private PlayingCard mDiscardedCard;
    private boolean isCardsDistributing = false;
    private boolean isPlacedShow = false;
    private boolean isTossEventRunning = false;
    private boolean isYourTurn = false;

    private TextView mGameShecduleTv;
    private Event mAutoExtraTimeEvent = null;

    private ArrayList<ImageView> mDummyVies = new ArrayList<>();


    //Timers
    private View mUserTimerRootLayout;
    private View mSecondPlayerTimerLayout;
    private View mThirdPlayerTimerLayout;
    private View mFourthPlayerTimerLayout;
    private View mFifthPlayerTimerLayout;
    private View mSixthPlayerTimerLayout;

    //AutoTimers Layout
    private View mUserAutoTimerRootLayout;
    private View mSecondPlayerAutoTimerLayout;
    private View mThirdPlayerAutoTimerLayout;
    private View mFourthPlayerAutoTimerLayout;
    private View mFifthPlayerAutoTimerLayout;
    private View mSixthPlayerAutoTimerLayout;

    //AutoTimers TextView
    private TextView mUserAutoTimerTv;
    private TextView mSecondPlayerAutoTimerTv;
    private TextView mThirdPlayerAutoTimerTv;
    private TextView mFourthPlayerAutoTimerTv;
    private TextView mFifthPlayerAutoTimerTv;
    private TextView mSixthPlayerAutoTimerTv;

    private TableDetails mTableDetails;
    private OnResponseListener cardPickListner = new OnResponseListener(JoinTableResponse.class) {
        @Override
        public void onResponse(Object response) {

        }
    };
    private ArrayList<PlayingCard> faceUpCardList;
    private int messageVisibleCount = 1;

    private OnResponseListener disCardListner = new OnResponseListener(JoinTableResponse.class) {
        @Override
        public void onResponse(Object response) {


        }
    };


    private OnResponseListener dropPlayerListner = new OnResponseListener(JoinTableResponse.class) {
        @Override
        public void onResponse(Object response) {
            // A null response clears the rummy view; any other response leaves the table as it is.
            if (response == null) {
                mRummyView.removeAllViews();
            }


        }
    };


    /**
     * Shows the leading count of a "count/..." string as up to three chunk images, e.g. "2/3"
     * gives chunks 1 and 2. All three are blanked first so a lower count leaves no earlier image
     * behind.
     */
    private void setAutoExtraTimeChunks(View mExtraTimeLay, String extraChunkString) {

        showView(mExtraTimeLay);
        ImageView mChunkOne = (ImageView) mExtraTimeLay.findViewById(R.id.auto_chunk_1);
        ImageView mChunkTow = (ImageView) mExtraTimeLay.findViewById(R.id.auto_chunk_2);
        ImageView mChunkThree = (ImageView) mExtraTimeLay.findViewById(R.id.auto_chunk_3);
        mChunkOne.setImageResource(0);
        mChunkTow.setImageResource(0);
        mChunkThree.setImageResource(0);

        // Null or empty leaves every chunk blank; a count outside 1-3 also leaves all blank; a
        // non-numeric count throws NumberFormatException.
        if (extraChunkString != null && !extraChunkString.isEmpty()) {

            String extraChunks[] = extraChunkString.split("/");
            int chunks = Integer.parseInt(extraChunks[0]);

            switch (chunks) {

                case 1:
                    mChunkOne.setImageResource(R.drawable.chunk1);
                    break;

                case 2:
                    mChunkOne.setImageResource(R.drawable.chunk1);
                    mChunkTow.setImageResource(R.drawable.chunk2);
                    break;
                case 3:
                    mChunkOne.setImageResource(R.drawable.chunk1);
                    mChunkTow.setImageResource(R.drawable.chunk2);
                    mChunkThree.setImageResource(R.drawable.chunk3);
                    break;
            }
        }
    }


    /**
     * Counts down one tick per second for the seat at playerPos. Position 1 is the user's own
     * timer row; 2-6 are the other seats, and any other value only runs the message-hide logic.
     */
    private void startPlayerAutoTimer(final int timeSeconds, final int playerPos, final GamePlayer gamePlayer) {
        IamBackFragment mIamBack = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (mIamBack != null) {
            mIamBack.enableIamBackButton();
        }

        // The auto-drop box appears only while another seat is playing, and never on BEST_OF_2 or
        // BEST_OF_3 tables.
        if (playerPos != 1 && (mTableDetails == null ||
                (!mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2") && !mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3")))) {
            showView(mAutoDropPlayer);
        }

        // The int product overflows for timeSeconds above about 2.1 million; a value of 0 or less
        // finishes at once.
        playerTurnOutTimer = new CountDownTimer(timeSeconds * 1000, 1000) {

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
                    IamBackFragment mIamBack = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
                    if (mIamBack != null) {
                        mIamBack.disableIamBackButton();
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


    private void setUserTimer(long millisUntilFinished, int time, View mTimerlayout, TextView mCounterText, boolean isYourTurn) {

        mTimerlayout.setVisibility(View.VISIBLE);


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
            mCounterText.setTextColor(ContextCompat.getColor(mContext, R.color.Red));
            mTimerlayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_red));

        } else if (time < 20) {
            mCounterText.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
            mTimerlayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_yellow));

        } else {
            mCounterText.setTextColor(ContextCompat.getColor(mContext, R.color.timerTextColor));

            mTimerlayout.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.timer_border_green));
        }
        mCounterText.setText("" + millisUntilFinished / 1000);
        if (time < 5) {
            IamBackFragment mIamBack = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (mIamBack == null) {

                return;
            }
            if (isYourTurn) {
                mIamBack.disableIamBackButton();

            } else {
                mIamBack.enableIamBackButton();

            }

        } else {
            IamBackFragment mIamBack = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (mIamBack != null) {

                mIamBack.enableIamBackButton();
            }

        }
    }

    private void setUserAutoTimer(long millisUntilFinished, int time, View mTimerlayout, boolean isYourTurn) {

        mTimerlayout.setVisibility(View.VISIBLE);

        TextView mCounterText = (TextView) mTimerlayout.findViewById(R.id.player_auto_timer_tv);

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

        mCounterText.setText("" + millisUntilFinished / 1000);

        IamBackFragment mIamBack = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
        if (mIamBack == null) {

            return;
        }
        if (isYourTurn) {
            mIamBack.disableIamBackButton();

        } else {
            mIamBack.enableIamBackButton();
        }
    }


    private void sortPlayerCards() {

        dismissQuickMenu();
        sortPlayerStack();

    }

    public PlayingCard getDiscardedCard() {
        return mDiscardedCard;
    }


    public void updateCardsGroup(ArrayList<ArrayList<PlayingCard>> mNewGorupList) {

        mGroupList = mNewGorupList;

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
            mDummyVies.add(dummyView);
            ImageView imgView = mDummyVies.get(0);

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

        PlayingCard faceUpCard = null;

        faceUpCard = new PlayingCard();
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

            animatePickCaCard(0, mUserTossCard, true, true);
        } else {

            animatePickCaCard(0, mUserTossCard, false, true);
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
        CardDiscard cardPick = new CardDiscard();
        cardPick.setEventName("PLAYER_DROP");
        cardPick.setUuid(Utils.generateUuid());
        cardPick.setTableId(tableId);

        cardPick.setNickName(userData.getNickName());
        cardPick.setUserId(String.valueOf(userData.getUserId()));

        cardPick.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        try {
            GameEngine.getInstance().sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(cardPick), dropPlayerListner);

        } catch (GameEngineNotRunning ex) {
            TLog.d(TAG, "dropPlayer" + ex.getLocalizedMessage());
        }
    }


}
