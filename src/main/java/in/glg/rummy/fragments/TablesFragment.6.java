package in.glg.rummy.fragments;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.actionmenu.ActionItem;
import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.TableDetailsRequest;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.GameDetails;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Middle;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.PlayerComparator;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static FragmentActivity mContext;
    /**
     * Logs from this fragment appear under the GameEngine class name.
     */
    private static final String TAG = GameEngine.class.getName();
    private LoginResponse userData;
    private boolean isYourTurn = false;

    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<ArrayList<PlayingCard>>();

    private ArrayList<PlayingCard> mSelectedCards;

    private ArrayList<ImageView> mSelectedImgList;

    private ArrayList<LinearLayout> mSelectedLayoutList;


    private PlayingCard mJockerCard;
    private TextView mPrizeMoney;
    private String tableId;
    private TableDetails mTableDetails;

    private boolean mIsMelding = false;

    private int mUserAutoPlayCount = -1;

    private ArrayList<GamePlayer> mJoinedPlayersList;

    private ArrayList<ArrayList<PlayingCard>> mMeldGroupList;

    private HashMap<String, GamePlayer> mGamePlayerMap;

    private boolean opponentValidShow = false;

    private View mUserPlayerLayout;

    private View mFourthPlayerLayout;

    private String strIsTourneyTable = "";

    private TextView bet_tourney_tv;

    private TextView game_id_tb;

    private ActionItem mDiscardView;

    private PlayingCard mDiscardedCard;

    private TextView mGameShecduleTv;

    private ActionItem mGroupView;

    private QuickAction mQuickAction;

    private RummyView mRummyView;

    private Button mShowBtn;

    private List<LinearLayout> playerCards;

    private void addCardToRummyView(PlayingCard card, int id) {

        try {

            LinearLayout cardLayout = mRummyView.getCard();

            ImageView cardImg = (ImageView) cardLayout.findViewById(R.id.cardImageView);

            ImageView jockerImg = (ImageView) cardLayout.findViewById(R.id.jokerCardImg);

            String key = String.format("%s%s", card.getSuit(), card.getFace());

            if (mJockerCard != null) {
                if (card != null && card.getFace().equalsIgnoreCase(mJockerCard.getFace())) {
                    jockerImg.setVisibility(View.VISIBLE);
                } else if (card != null && card.getFace().equalsIgnoreCase("1")) {
                    if (mJockerCard.getFace().equalsIgnoreCase("0")) {
                        jockerImg.setVisibility(View.VISIBLE);
                    } else {
                        jockerImg.setVisibility(View.GONE);
                    }

                } else {
                    jockerImg.setVisibility(View.GONE);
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

                    final ImageView deSelectImg = (ImageView) view.findViewById(R.id.cardImageViewSelected);

                    showView(deSelectImg);

                    // Discard is offered only when the groups hold more than 13 cards in total,
                    // e.g. 14 after a draw. With 13 or fewer, a single selection gets an empty
                    // menu and the Show button is left unchanged.
                    int totalCount = getTotalCards();

                    // The return at 208 must stay right after mSelectedCards.remove at 158; going
                    // on with this for-each loop after removing from the same list would throw
                    // ConcurrentModificationException.
                    for (PlayingCard selectedCard : mSelectedCards) {

                        String oldTag = String.format("%s", view.getTag().toString());
                        String currentTag = String.format("%s%s-%s", selectedCard.getSuit(), selectedCard.getFace(), selectedCard.getIndex());
                        if (oldTag.equalsIgnoreCase(currentTag)) {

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

                                    String oTag = String.format("%s", selectedImg.getTag().toString());
                                    String cTag = String.format("%s%s-%s", lastSelectCard.getSuit(), lastSelectCard.getFace(), lastSelectCard.getIndex());
                                    if (oTag.equalsIgnoreCase(cTag)) {


                                        mQuickAction = new QuickAction(view.getContext(), 1);
                                        if (mSelectedCards.size() > 1) {

                                            mGroupView = new ActionItem(2, "GROUP");
                                            mQuickAction.addActionItem(mGroupView);

                                            mQuickAction.show(getLastSelectedView(selectedImg));
                                            if (mIsMelding) {
                                                enableView(mShowBtn);
                                            } else {
                                                disableView(mShowBtn);
                                            }
                                        } else {
                                            if (totalCount > 13) {
                                                mDiscardView = new ActionItem(1, "DISCARD");
                                                mDiscardView.setTag(cTag);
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

                    mQuickAction = new QuickAction(view.getContext(), 1);
                    if (mSelectedCards.size() > 1) {

                        mGroupView = new ActionItem(2, "GROUP");
                        mQuickAction.addActionItem(mGroupView);

                        mQuickAction.show(view);
                        if (mIsMelding) {
                            enableView(mShowBtn);
                        } else {
                            disableView(mShowBtn);
                        }

                    } else {

                        if (totalCount > 13) {

                            String tag = String.format("%s", view.getTag().toString());
                            mDiscardView = new ActionItem(1, "DISCARD");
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
                        // Action id 1 is DISCARD and 2 is GROUP; any other id melds.
                        if (actionId == 1) {
                            mSelectedCards.remove(card);
                            removeCardAndArrangeCards(mDiscardView);
                            mQuickAction.dismiss();
                        } else if (actionId == 2) {

                            groupCards();

                        } else {
                            meldCards();
                        }
                    }
                }


                class DeselectActionListener implements QuickAction.OnActionItemClickListener {

                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        if (actionId == 1) {
                            mSelectedCards.remove(card);
                            removeCardAndArrangeCards(mDiscardView);
                            mQuickAction.dismiss();
                        } else if (actionId == 2) {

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
        for (ArrayList<PlayingCard> gList : mGroupList) {
            for (PlayingCard card : gList) {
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

    /**
     * Any autoplay status response triggers a new table details request; the response object
     * itself is not read.
     */
    private OnResponseListener autoPLayListner = new OnResponseListener(JoinTableResponse.class) {
        @Override
        public void onResponse(Object obj) {
            getTableDetailsFromAutoPlayResult();
        }

    };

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
            for (GamePlayer game : detailPlayers) {
                if (game.getUser_id().equalsIgnoreCase(userData.getUserId())) {
                    // current user
                    String count = game.getAutoplay_count();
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
                // and the other player in seat "4", matching the two layouts shown at 509 and 510.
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

                // playerCount was taken before middle joiners were appended and before the sort,
                // so this loop covers exactly that many entries of the sorted list.
                for (int i = 0; i < playerCount; i++) {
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
    private void setDroppedPlayers(List<GamePlayer> joindetailPlayers, List<GamePlayer> droplist) {
        if (droplist != null && droplist.size() > 0) {
            for (GamePlayer player : joindetailPlayers) {
                for (GamePlayer dplayer : droplist) {
                    if (player.getUser_id().equalsIgnoreCase(
                            dplayer.getUser_id())) {
                        if (!player.isMiddleJoin()) {
                            dplayer.setDropped(true);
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
        Middle mMiddle = details.getMiddle();
        if (mMiddle != null) {
            List<GamePlayer> middlePlayerList = mMiddle.getPlayer();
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

}
