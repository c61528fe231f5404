package in.glg.rummy.fragments;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.anim.Animation;
import in.glg.rummy.anim.AnimationListener;
import in.glg.rummy.anim.TransferAnimation;
import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.TableDetailsRequest;
import in.glg.rummy.api.response.CheckMeldResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.enums.GameEvent;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.MeldBox;
import in.glg.rummy.models.MeldReply;
import in.glg.rummy.models.MeldRequest;
import in.glg.rummy.models.PickDiscard;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.SearchTableRequest;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = GameEngine.class.getName();
    private RummyCountDownTimer meldTimer;
    private FrameLayout mSubFragment;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDialogLayout;
    private ImageView mUserTossCard;
    private ArrayList<PlayingCard> faceDownCardList;

    // Tournament Related
    private TournamentDetailsResponse mLevelsResponse;
    private TextView tid_tourney_tv, tourney_type_tv, entry_tourney_tv,
            tourney_prize_tv, level_number_tv, rebuy_tourney_tv, game_level_tv, levelTimerValue;
    private LinearLayout tourney_expanded_layout, levelTimerLayout, player_2_autoplay_box, player_3_autoplay_box,
            player_4_autoplay_box, player_5_autoplay_box, player_6_autoplay_box;
    private CountDownTimer levelTimer;
    private String mTourneyId, strIsTourneyTable = "";
    private int tourneyInfoMaxHeight;
    private RelativeLayout tourneyBar, normal_game_bar;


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
        for (ArrayList<PlayingCard> mCard : meldCards) {
            MeldBox meldBox = new MeldBox();
            meldBox.setMeldBoxes(mCard);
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
            for (ArrayList<PlayingCard> mCard : meldCards) {
                MeldBox meldBox = new MeldBox();
                meldBox.setMeldBoxes(mCard);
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

    private String meldMsgUdid;
    private String tableId;

    private OnResponseListener declareListner = new OnResponseListener(ShowEventResponse.class) {

        @Override
        public void onResponse(Object response) {
            if (response != null) {
                // The meld screen is closed only when a reply actually arrives.
                removeMeldCardsFragment();
            }
        }
    };

    private void handleBackButton(final View v) {
        // The view must be focusable and focused, or it never receives the back key.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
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


    private LoginResponse userData;

    public void searchTable(Event mEvent) {
        if (mTableDetails != null) {
            SearchTableRequest searchTableRequest = new SearchTableRequest();
            searchTableRequest.setCommand("search_join_table");
            // Table id and uuid come from the event, not from this fragment's tableId. userData
            // must be set before this is called.
            searchTableRequest.setTableId(mEvent.getTableId());
            searchTableRequest.setUuid(mEvent.getMsg_uuid());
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

    private CountDownTimer mGameScheduleTimer;
    private TableDetails mTableDetails;
    private HashMap<String, GamePlayer> mGamePlayerMap;
    public static FragmentActivity mContext;
    private ImageView mPlayer2Cards, mPlayer3Cards, mPlayer4Cards, mPlayer5Cards, mPlayer6Cards;
    private View mUserPlayerLayout, mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout,
            mFifthPlayerLayout, mSixthPlayerLayout;
    private RummyView mRummyView;
    private ArrayList<ImageView> mDummyVies = new ArrayList<>();

    int count = 0;

    private PlayingCard mDiscardedCard;


    private CountDownTimer playerTurnOutTimer;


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
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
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
    private void animateCards(final int count, final Event mEvent) {
        // When returning via the I-am-back flow, the dealing animation is skipped and the deal is
        // handled at once.
        if (((TableActivity) mContext).isFromIamBack()) {
            handleSendDealEvent(mEvent);
        } else {
            if (count > mDummyVies.size() - 1) {
                handleSendDealEvent(mEvent);
            } else {
                final ImageView iv = mDummyVies.get(count);
                iv.setVisibility(View.VISIBLE);
                TransferAnimation mTransferAnimation = new TransferAnimation(iv);
                mTransferAnimation.setDuration(50);
                mTransferAnimation.setListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideView(mUserTossCard);
                        final LinearLayout viewCard = mRummyView.getCard();
                        final ImageView image = (ImageView) viewCard.findViewById(R.id.cardImageView);
                        image.setImageResource(R.drawable.closedcard);
                        hideView(iv);
                        mRummyView.addCard(viewCard);

                        // The count is reset to 0 only on this branch, so a later deal starts from
                        // the first dummy view.
                        if (TablesFragment.this.count < mDummyVies.size()) {
                            TablesFragment.this.count++;
                            animateCards(TablesFragment.this.count, mEvent);
                        } else {
                            TablesFragment.this.count = 0;
                            clearAnimationData();
                            handleSendDealEvent(mEvent);
                        }
                    }
                });
                mTransferAnimation.setDestinationView(mUserTossCard).animate();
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
        for (ArrayList<PlayingCard> mCard : meldCardWithDiscard) {
            MeldBox meldBox = new MeldBox();
            meldBox.setMeldBoxes(mCard);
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

    private OnResponseListener checkMeldListner = new OnResponseListener(CheckMeldResponse.class) {

        @Override
        public void onResponse(Object response) {
            if (response != null) {
                CheckMeldResponse meldCards = (CheckMeldResponse) response;

                // send result
                updateScoreOnPreMeld(meldCards, mMeldCardsView);
            }
        }
    };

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
            // kk is the 1 to 24 hour field. Both times below are parsed with this pattern, so each
            // is reduced to a time of day on the same base date, and the difference ignores the
            // calendar date.
            SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss aa");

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
            String currentDateTimeString1 = sdf.format(new Date());
            Date currentTime1 = sdf.parse(currentDateTimeString1);


            String dateFormat24 = "";
            // The server timestamp is formatted to a 12-hour time string and then parsed back with
            // sdf.
            dateFormat24 = Utils.convertTimeStampToAnyDateFormat(mLevelsResponse.getLeveltimer(), "hh:mm:ss aa");
            Date levelExpireTime = sdf.parse(dateFormat24);


            // time = time1 - time2 in milliseconds
            long diff1 = levelExpireTime.getTime() - currentTime1.getTime();

            long levelOldest = diff1;

            levelTimer = new CountDownTimer(levelOldest, 1000) {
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
}
