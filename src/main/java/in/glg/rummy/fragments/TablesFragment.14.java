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
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.activities.BaseActivity;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.CardDiscard;
import in.glg.rummy.api.requests.LeaveTableRequest;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.MeldCard;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableCards;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = GameEngine.class.getName();
    public  static FragmentActivity mContext;
    private ArrayList<PlayingCard> mCards;
    private Button mShowBtn;
    private Button mDeclareBtn;
    private Button mDropPlayer;
    private LoginResponse userData;
    private RummyView mRummyView;
    private TextView mTableId;
    private String tableId;
    private PlayingCard tempDiscardedCard;
    private ArrayList<PlayingCard> mSelectedCards;
    private ImageView mOpenCard;
    private PlayingCard mJockerCard;
    private FrameLayout mSubFragment;
    private Dialog showDialog;
    private Dialog dropDialog;
    private View mUserPlayerLayout;
    private View mMeldCardsView;
    private View mGameResultsView;
    private ImageView mClosedCard;
    private ArrayList<PlayingCard> faceUpCardList;
    private boolean isCardsDistributing = false;
    private boolean isGameResultsShowing = false;
    private boolean isMeldFragmentShowing = false;
    private boolean isYourTurn = false;
    private Button sortCards;
    private String mGameId = "";
    private RelativeLayout mDialogLayout;
    private View mSmartCorrectionView;
    private List<LinearLayout> playerCards;

    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();
    private ArrayList<PlayingCard> cardStack;
    private boolean opponentValidShow = false;
    private String meldMsgUdid;

    /**
     * SHOW responses reach this listener and are ignored.
     */
    private OnResponseListener showEventListner = new OnResponseListener(ShowEventResponse.class) {
        @Override
        public void onResponse(Object objects) {

        }
    };


    /*
     * USES FOR SORTING CARDS*/
    public class FaceComparator implements Comparator<PlayingCard> {
        @Override
        public int compare(PlayingCard o1, PlayingCard o2) {
            // Faces are parsed as integers, so a non-numeric face throws NumberFormatException.
            // The order is numeric: faces 1, 2, 10 sort as 1, 2, 10, not as the strings 1, 10, 2.
            final int i1 = Integer.valueOf(o1.getFace());
            final int i2 = Integer.valueOf(o2.getFace());
            if (i1 == i2)
                return 0;

            return i1 > i2 ? 1 : -1;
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
                PlayingCard card1 = iterator.next();
                String suit = card1.getSuit();
                String face = card1.getFace();
                boolean isCardExists = false;
                for (PlayingCard card : cardStack) {
                    String currentSuit = card.getSuit();
                    String currentFace = card.getFace();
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

    private void removeCardsOnMeld(ArrayList<PlayingCard> mSlots) {
        for (int i = mGroupList.size() - 1; i >= 0; i--) {
            ArrayList<PlayingCard> itemGroup = mGroupList.get(i);
            for (int j = itemGroup.size() - 1; j >= 0; j--) {
                PlayingCard card = itemGroup.get(j);
                // The key is suit, face and index joined together. Groups and cards are walked
                // backwards, so removing at j leaves the indexes still to be visited unchanged.
                String source1 = String.format("%s%s%s", card.getSuit(), card.getFace(), card.getIndex());
                for (int k = mSlots.size() - 1; k >= 0; k--) {
                    PlayingCard playingCard = mSlots.get(k);
                    String source2 = String.format("%s%s%s", playingCard.getSuit(), playingCard.getFace(), playingCard.getIndex());
                    if (source2.equalsIgnoreCase(source1)) {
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
     * @param tempPlayingCard
     */
    private void removeDiscardedCardOnShow(PlayingCard tempPlayingCard) {
        mSelectedCards.clear();
        // Cards are matched on suit, face and index. Only the first match in each group leads to a
        // removal.
        String source = String.format("%s%s-%s",
                tempPlayingCard.getSuit(), tempPlayingCard.getFace(), tempPlayingCard.getIndex());
        for (int i = 0; i < mGroupList.size(); i++) {

            for (int j = 0; j < mGroupList.get(i).size(); j++) {
                PlayingCard object = mGroupList.get(i).get(j);
                String cardSource = String.format("%s%s-%s",
                        object.getSuit(), object.getFace(), object.getIndex());
                if (cardSource.equalsIgnoreCase(source)) {
                    try {
                        // The card is removed by equality with the passed card, not by position j.
                        mGroupList.get(i).remove(tempPlayingCard);
                    } catch (Exception e) {
                        Log.e("flow", "EXP: TablesFrag : removeDiscardedCardOnShow -->> " + e.toString());
                    }
                    break;
                }
            }
        }
        this.tempDiscardedCard = tempPlayingCard;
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
}
