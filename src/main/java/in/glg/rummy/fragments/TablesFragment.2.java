package in.glg.rummy.fragments;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.actionmenu.ActionItem;
import in.glg.rummy.actionmenu.QuickAction;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.TableExtraResponce;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.Game;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Levels;
import in.glg.rummy.models.PickDiscard;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.ScoreBoard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.models.User;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Log lines from this fragment appear under the GameEngine class name.
     */
    private static final String TAG = GameEngine.class.getName();
    /**
     * This is shared by all instances, and every use casts it to TableActivity, so it must hold a
     * TableActivity.
     */
    public static FragmentActivity mContext;
    private static boolean isCardPicked = false;
    private LoginResponse userData;
    private String tableId;
    private QuickAction mQuickAction;
    private ActionItem mDiscardView;
    private ActionItem mGroupView;
    private Button mShowBtn;
    private View mUserPlayerLayout;
    private View mSecondPlayerLayout;
    private View mThirdPlayerLayout;
    private View mFourthPlayerLayout;
    private View mFifthPlayerLayout;
    private View mSixthPlayerLayout;
    private RelativeLayout mDummyLayout;
    private ArrayList<PlayingCard> mSelectedCards;
    private ArrayList<PlayingCard> cardStack;
    private ArrayList<PlayingCard> slotCards;
    private boolean userNotDeclaredCards;
    private ArrayList<LinearLayout> mSelectedLayoutList;
    private ArrayList<ImageView> mSelectedImgList;
    private RummyView mRummyView;
    private View mGameResultsView;
    private View mMeldCardsView;
    private List<Levels> mLevels;
    private TournamentDetailsResponse mLevelsResponse;
    // The table buttons are shown only while none of these screens is showing
    private boolean isGameResultsShowing = false;
    private boolean isMeldFragmentShowing = false;
    private boolean isSmartCorrectionShowing = false;
    // Dummy views holding the closed card images
    private ArrayList<ImageView> mDummyVies = new ArrayList<>();
    private boolean mIsMelding = false;
    /**
     * A negative value means no auto-play replay is done. A count of 0 ends response handling
     * early.
     */
    private int mUserAutoPlayCount = -1;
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
    private TextView gameid_tourney_tv;
    private String strIsTourneyTable = "";
    private List<GamePlayer> mPlayersList;
    private Event mPlayersRank;
    private String mTourneyId;
    private HashMap<String, View> mPlayerBoxesForRanks = new HashMap<>();
    private ArrayList<View> mPlayerBoxesAll = new ArrayList<>();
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
                        mLevels = ((TournamentDetailsResponse) obj).getLevels();
                        getLevelTimer();
                    }
                } else {
                    Log.d(TAG, mTourneyDetailsResponse.getCode() + " : tournamentsDetailsListener");
                }
            }
        }
    };
    private TournamentDetailsResponse mTourneyDetailsResponse;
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
                        // Any get_table_details event flagged as a tournament marks this table as
                        // a tourney table, even one for a different table id.
                        if (tableDetails != null && tableDetails.getTournament_table() != null
                                && tableDetails.getTournament_table().equalsIgnoreCase("yes")) {
                            strIsTourneyTable = "yes";
                        }
                        if (tableDetails != null && tableDetails.getTableId() != null
                                && tableDetails.getTableId().equalsIgnoreCase(tableId)) {
                            tableFound = 1;
                            tableEvent = event;
                        }
                        // mGameId is overwritten by every event that has game details, so the last
                        // one in the list is kept.
                        if (tableDetails != null && tableDetails.getGameDetails() != null) {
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
        TextView txtBuildVersion = (TextView) mMeldCardsView.findViewById(R.id.versionNumber_ms);
        TextView txtBuildVersion2 = (TextView) mGameResultsView.findViewById(R.id.versionNumber_gs);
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
            ArrayList<PlayingCard> mSelection = new ArrayList<>();
            mSelection.addAll(mSelectedCards);
            mSelectedCards.clear();
            for (PlayingCard card : mSelection) {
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
                    String imageViewTag = String.format("%s", selectedListImage.getTag().toString());
                    String cardGroup = String.format("%s%s-%s", card.getSuit(), card.getFace(), card.getIndex());
                    if (imageViewTag.equalsIgnoreCase(cardGroup)) {
                        mQuickAction = new QuickAction(getContext(), 1);

                        // Two or more selected cards offer GROUP. The show button is enabled only
                        // while melding.
                        if (mSelectedCards.size() > 1) {
                            mGroupView = new ActionItem(2, "GROUP");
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
                                mDiscardView = new ActionItem(1, "DISCARD");
                                mDiscardView.setTag(cardGroup);
                                mQuickAction.addActionItem(mDiscardView);
                                LinearLayout v = getLastSelectedView(selectedListImage);
                                animateCard(v);
                                mQuickAction.show(v);
                                enableView(mShowBtn);
                            }
                        }
                        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                            @Override
                            public void onItemClick(QuickAction source, int pos, int actionId) {
                                // Action id 1 discards and id 2 groups. Any other id melds.
                                if (actionId == 1) {
                                    // With one card selected, the first entry is the card being
                                    // discarded.
                                    mSelectedCards.remove(mSelectedCards.get(0));
                                    removeCardAndArrangeCards(mDiscardView);
                                    mQuickAction.dismiss();
                                } else if (actionId == 2) {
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
            // are added both to the dummy layout and to mDummyVies.
            for (int i = 12; i >= 0; i--) {
                ImageView view = new ImageView(getActivity());
                view.setLayoutParams(layoutParams);
                view.setImageResource(R.drawable.closedcard);
                view.setVisibility(View.INVISIBLE);
                mDummyLayout.addView(view);
                mDummyVies.add(view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "" + ex);
        }
    }
}
