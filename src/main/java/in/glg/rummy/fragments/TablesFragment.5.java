package in.glg.rummy.fragments;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.activities.BaseActivity;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.SplitRequest;
import in.glg.rummy.utils.SlideAnimation;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.utils.VibrationManager;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;

public class TablesFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static FragmentActivity mContext;
    private String tableId;
    private LoginResponse userData;

    private static final String TAG = GameEngine.class.getName();
    private Dialog mLeaveDialog;
    private CountDownTimer mGameScheduleTimer;
    private TextView mGameShecduleTv;
    private Button mShowBtn, mDropPlayer;
    private ImageView mOpenCard, mOpenJokerCard;
    private RummyView mRummyView;
    private boolean actionPerformed = false;

    /**
     * Static, so every instance of this fragment shares one value. While it is false, the next
     * open-deck pick skips all joker checks.
     */
    private static boolean isCardPicked = false;

    private boolean canLeaveTable = true;
    private boolean isCardsDistributing = false;
    private boolean isSplitRequested = false;
    private boolean isUserDropped;
    private boolean isTossEventRunning = false, isUserPlacedValidShow = false, isYourTurn = false;

    private ArrayList<PlayingCard> faceUpCardList;
    private ArrayList<PlayingCard> faceDownCardList;
    private PlayingCard mJockerCard;
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();

    private OnResponseListener splitListner = new OnResponseListener(ShowEventResponse.class) {
        @Override
        public void onResponse(Object object) {
        }
    };
    private int turnCount = 0;
    private String strIsTourneyTable = "";
    private DrawerLayout mDrawerLayout;

    private ImageView expandTourneyInfo;
    private ImageView collapseTourneyInfo;
    private boolean isTourneyBarVisible;
    private int tourneyInfoMaxHeight;
    private boolean isTourneyEnd;
    private LinearLayout tourney_expanded_layout;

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
                int Cards = getTotalCards();
                if (strIsTourneyTable.equalsIgnoreCase("yes")) {
                    if (tableId != null) {
                        // When the tournament is over, the activity closes with no confirmation.
                        if (isTourneyEnd) {
                            mContext.finish();
                        } else {
                            if (userData.isMiddleJoin() || (canLeaveTable && Cards <= 13)) {
                                showLeaveTourneyDialog();
                            } else {
                                // Only the first matching reason is shown. The checks run in this
                                // order: pending discard, toss, card distribution, valid show,
                                // then the general message.
                                String msg = Cards == 14 ? getString(R.string.leave_table_pick_card)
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
                        if (userData.isMiddleJoin() || (canLeaveTable && Cards <= 13)) {
                            showLeaveTableDialog();
                        } else {
                            String msg = Cards == 14 ? getString(R.string.leave_table_pick_card)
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
    private void animateTourneyInfo(boolean bExpand){
        SlideAnimation anim;
        if( bExpand )   {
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
        ((Button) mLeaveDialog.findViewById(R.id.yes_btn)).setOnClickListener(new View.OnClickListener() {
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

        ((Button) mLeaveDialog.findViewById(R.id.no_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeaveDialog.dismiss();
            }
        });

        mLeaveDialog.show();
    }

    public void showLeaveTourneyDialog() {
        mLeaveDialog = getLeaveTableDialog(mContext, mContext.getString(R.string.leave_table_msg));
        ((Button) mLeaveDialog.findViewById(R.id.yes_btn)).setOnClickListener(new View.OnClickListener() {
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

        ((Button) mLeaveDialog.findViewById(R.id.no_btn)).setOnClickListener(new View.OnClickListener() {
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
                } else if (turnCount > 1 && mJockerCard.getFace().equalsIgnoreCase("0") && pickedCard.getFace().equalsIgnoreCase("1")) {
                    showJokerInfo();
                } else if (turnCount <= 1 && mJockerCard.getFace().equalsIgnoreCase("0") && pickedCard.getFace().equalsIgnoreCase("1") && faceUpCardList.size() > 1) {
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
        new ArrayList<PlayingCard>();
        ArrayList<PlayingCard> cardsList = mGroupList.get(mGroupList.size() - 1);
        cardsList.add(pickedCard);
        setGroupView(false);
    }
}
