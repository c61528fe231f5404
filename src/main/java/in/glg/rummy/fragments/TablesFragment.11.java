package in.glg.rummy.fragments;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.api.requests.CardDiscard;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one table, identified by tableId. It reacts to game events such as toss, seating,
 * turns, show, drop and quit across seats 1 to 6, where seat 1 is the local user.
 */
public class TablesFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final static String TAG = GameEngine.class.getName();
    public static FragmentActivity mContext;
    private String tableId;
    private boolean isYourTurn = false;
    private LoginResponse userData;
    private LinearLayout player_2_autoplay_box;
    private LinearLayout player_3_autoplay_box;
    private LinearLayout player_4_autoplay_box;
    private LinearLayout player_5_autoplay_box;
    private LinearLayout player_6_autoplay_box;
    private boolean canLeaveTable = true;
    private boolean isCardsDistributing = false;
    private TextView mGameShecduleTv;
    private RummyApplication mApplication;
    private Button sortCards;
    private boolean isPlacedShow = false;
    private boolean isUserDropped = false;
    private ArrayList<GamePlayer> mJoinedPlayersList;
    private RummyCountDownTimer meldTimer;
    private TableDetails mTableDetails;
    private QuickAction mQuickAction;
    private View mReshuffleView;
    private ArrayList<PlayingCard> faceDownCardList;
    private ArrayList<PlayingCard> faceUpCardList;
    private PlayingCard mJockerCard;
    private View mUserPlayerLayout, mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout, mFifthPlayerLayout,
            mSixthPlayerLayout, mGameResultsView, mMeldCardsView;
    private ImageView mOpenCard, mClosedCard, mJokerCard, mOpenJokerCard, mUserTossCard, mPlayer2TossCard, mPlayer3TossCard, mPlayer4TossCard, mPlayer5TossCard,
            mPlayer6TossCard, mPlayer2Cards, mPlayer3Cards, mPlayer4Cards, mPlayer5Cards, mPlayer6Cards;
    private Button mShowBtn, mDropPlayer, mDeclareBtn;
    private View mUserTimerRootLayout, mSecondPlayerTimerLayout, mThirdPlayerTimerLayout,
            mFourthPlayerTimerLayout, mFifthPlayerTimerLayout, mSixthPlayerTimerLayout,
            mUserAutoTimerRootLayout, mSecondPlayerAutoTimerLayout, mThirdPlayerAutoTimerLayout, mFourthPlayerAutoTimerLayout,
            mFifthPlayerAutoTimerLayout, mSixthPlayerAutoTimerLayout,
            mUserAutoChunksLayout, mSecondPlayerAutoChunksLayout, mThirdPlayerAutoChunksLayout, mFourthPlayerAutoChunksLayout, mFifthPlayerAutoChunksLayout,
            mSixthPlayerAutoChunksLayout;
    private CountDownTimer playerTurnOutTimer;
    private ImageView mExtraTimeBtn;

    private void handleShowEvent(Event iamresponse) {
        Log.d(TAG, "Inside handleShowEvent************************************");
        isYourTurn = false;
        isCardsDistributing = false;
        // Once a show is placed the turn is over for everyone, and leaving the table and drawing
        // from the deck are blocked.
        canLeaveTable = false;
        disbaleDeckCards();
        // The showing player's discard is placed on the open stack only when both suit and face
        // are present.
        if (iamresponse.getSuit() != null && iamresponse.getFace() != null) {
            PlayingCard mDiscardedCard = new PlayingCard();
            mDiscardedCard.setFace(iamresponse.getFace());
            mDiscardedCard.setSuit(iamresponse.getSuit());
            setDiscardCard(mDiscardedCard);
        }
        cancelTimer(playerTurnOutTimer);
        hideTimerUI();
        // The event names the player who placed the show. A different id means another player
        // showed, so the local user only sees the message and the countdown. A matching id means
        // the local user showed and must meld and declare.
        if (iamresponse.getUserId() != Integer.parseInt(userData.getUserId())) {
            Utils.FLAG_OPPOSITE_USER = false;
            SoundPoolManager.getInstance().playSound(R.raw.meld);
            mClosedCard.setVisibility(View.VISIBLE);
            mGameShecduleTv.setVisibility(View.VISIBLE);
            String nickName = iamresponse.getNickName();
            Log.e("show-user", nickName + "");
            disableView(mShowBtn);
            disableView(mDropPlayer);
            hideView(mDeclareBtn);
            nickName = nickName + " " + mContext.getString(R.string.show_message) + " ";
            mGameShecduleTv.setText(String.format("%s%s", nickName, ""));
            startMeldTimer(Integer.parseInt(Utils.formatString(iamresponse.getMeldTimeOut())), String.format("%s%s", nickName, ""), mGameShecduleTv);

        } else {

            Log.e("show-user", iamresponse.getNickName() + "");
            // Set before startMeldTimer, which hands isPlacedShow to the new timer when it is
            // built; setting it afterwards would not reach the running meld timer.
            isPlacedShow = true;
            showView(mDeclareBtn);
            enableView(mDeclareBtn);
            disableView(mDropPlayer);
            removeGameResultFragment();
            startMelding();
            startMeldTimer(Integer.parseInt(Utils.formatString(iamresponse.getMeldTimeOut())), mContext.getString(R.string.send_your_cards_msg), mGameShecduleTv);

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

    private void handleTossEvent(Event response) {
        SoundPoolManager.getInstance().playSound(R.raw.toss);
        VibrationManager.getInstance().vibrate(1);

        hideTossCardsView();

        showHideView(true, mGameShecduleTv, false);

        String tossWinner = response.getTossWinner();
        // Case-insensitive nickname match; the local user's win is shown as "You".
        if (tossWinner.equalsIgnoreCase(userData.getNickName())) {
            tossWinner = "You";
        }
        mGameShecduleTv.setText(String.format("%s %s", tossWinner, mContext.getString(R.string.won_toss_msg)));

        List<GamePlayer> players = response.getPlayers();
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
        for (GamePlayer players : mJoinedPlayersList) {
            if (players.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player.setSeat(players.getSeat());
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

    private void setTossCards(Map.Entry<String, Integer> map) {
        String uId = map.getKey().toString();
        GamePlayer player = null;
        for (GamePlayer players : mJoinedPlayersList) {
            if (players.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = players;
                break;
            }
        }
        int resId = Integer.parseInt(map.getValue().toString());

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
        for (GamePlayer players : mJoinedPlayersList) {
            if (players.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = players;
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
        RelativeLayout mAutoPlaylayout = view.findViewById(R.id.auto_play_layout);
        if (mAutoPlaylayout != null) {
            invisibleView(mAutoPlaylayout);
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
        for (GamePlayer players : mJoinedPlayersList) {
            if (players.getUser_id().equalsIgnoreCase(String.valueOf(uId))) {
                player = players;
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
        for (GamePlayer players : mJoinedPlayersList) {
            if (players.getUser_id().equalsIgnoreCase(String.valueOf(userid))) {
                player = players;
                break;
            }
        }
        if (player != null) {
            cancelTimer(playerTurnOutTimer);
            startPlayerTimer(turnTimer, Integer.parseInt(player.getSeat()), player);
        }

    }

    private void startMeldTimer(int time, String message, TextView mGameShecduleTv) {
        // Cancels any earlier meld timer first so only one countdown ever writes to the schedule
        // text.
        if (meldTimer != null) {
            meldTimer.cancel();
            meldTimer = null;
        }
        // The timer takes the current isPlacedShow value when it is created. Total length is time
        // multiplied by Utils.TIMER_INTERVAL, ticking once per interval, so a timeout of 30 runs
        // for 30 intervals.
        meldTimer = new RummyCountDownTimer(TablesFragment.this, time * Utils.TIMER_INTERVAL, Utils.TIMER_INTERVAL, mGameShecduleTv, (TextView) mMeldCardsView.findViewById(R.id.game_timer), message, isPlacedShow);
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

    private void setJokerCard(Event iamResponse) {
        // Boolean.valueOf gives true only for "true" in any case; null or any other text leaves
        // the joker unchanged.
        Boolean isJoker = Boolean.valueOf(iamResponse.getJocker());
        if (isJoker) {
            PlayingCard card = new PlayingCard();
            card.setFace(iamResponse.getFace());
            card.setSuit(iamResponse.getSuit());
            IamBackFragment iamBackFragment = (IamBackFragment) ((TableActivity) mContext).getFragmentByTag(IamBackFragment.class.getName());
            if (iamBackFragment != null) {
                // Kept in step so that fragment shows the same joker.
                iamBackFragment.setJokerCard(card);
            }
            // setOpenCard reads this to decide whether the open card is a joker.
            mJockerCard = card;
            int resID = getResources().getIdentifier(String.format("%s%s", iamResponse.getSuit(), iamResponse.getFace()), "drawable", mContext.getPackageName());
            mJokerCard.setVisibility(View.VISIBLE);
            mJokerCard.setImageResource(resID);
        }
    }

    /**
     * The timer text view inside the game results view.
     */
    public TextView getGameResultsMessageView() {
        TextView messageTv = mGameResultsView.findViewById(R.id.game_timer);
        return messageTv;
    }

}
