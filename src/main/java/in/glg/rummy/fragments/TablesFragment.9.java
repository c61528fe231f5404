package in.glg.rummy.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import in.glg.rummy.CommonMethods.CommonMethods;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.api.requests.RebuyRequest;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Game table screen that handles rebuy, discards, autoplay, rejoin and split prompts for a single
 * table.
 */
public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Logs from this fragment appear under the GameEngine class name.
     */
    private static final String TAG = GameEngine.class.getName();

    int timeLeft;
    int flagRejoin = 0;
    private LoginResponse userData;

    private FrameLayout mSubFragment;
    private RelativeLayout mDialogLayout;

    public static FragmentActivity mContext;
    private TableDetails mTableDetails;
    private ArrayList<GamePlayer> mJoinedPlayersList;
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();
    private ArrayList<PlayingCard> faceUpCardList;

    private View mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout, mFifthPlayerLayout, mSixthPlayerLayout;

    private View searchGameView;
    private CountDownTimer mRejoinTimer;

    private String autoPlayCount = "0";


    private String tableId;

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

        TextView timer_tv = dialog.findViewById(R.id.timer_tv);
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);


        // The countdown runs for 10 seconds with a one-second tick. If it expires without an
        // answer, the player leaves the table.
        final CountDownTimer timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                timer_tv.setText("Time remaining: " + millisUntilFinished / 1000 + " sec");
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




        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                leaveTable();
            }
        });


        yes_btn.setOnClickListener(new View.OnClickListener() {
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

    private void showBuyInPopUpSlider(TableDetails mTableDetails) {

        // "0.#" prints at most one decimal and drops a trailing zero, e.g. 121.0 becomes "121".
        DecimalFormat format = new DecimalFormat("0.#");
        int max;

        // set when the default buy-in is taken one below the rounded balance
        int tempFlag = 0;
        String balance;

        if (mTableDetails.getTableCost().equalsIgnoreCase("CASH_CASH")) {
            balance = userData.getRealChips();
        } else {
            balance = userData.getFunChips();
        }

        // custom dialog
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.table_details_pop_up);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // This popup lives only for the seconds left on the rebuy countdown, taken from its last
        // tick. If timeLeft is 0, it finishes at once.
        new CountDownTimer(timeLeft*1000, 1000) {
            public void onTick(long millisUntilFinished) {


            }
            public void onFinish() {
                // flagRejoin is set to 1 by the join button. After a join attempt, expiry only
                // hides the table. Otherwise, expiry dismisses the popup and leaves the table.
                if (flagRejoin == 0){
                    try {
                        dialog.dismiss();
                        leaveTable();
                    } catch (Exception e) {
                    }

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
        bet_value_tv.setText(mTableDetails.getBet());
        min_buy_value_tv.setText(mTableDetails.getMinimumbuyin());
        max_buy_value_tv.setText(mTableDetails.getMaximumbuyin());
        final String maximumbuyin = mTableDetails.getMaximumbuyin();
        // Both limits are parsed as int, so the minimum and maximum buy-in strings must be whole
        // numbers or this throws NumberFormatException.
        max = Integer.parseInt(maximumbuyin);
        final int min = Integer.parseInt(mTableDetails.getMinimumbuyin());
        // tempFlag is 1 when the digits after the last dot parse above 50, or when the balance has
        // no dot or nothing after it. For example, "120.75" gives 75, so the flag is 1, while
        // "120.25" gives 0. The digits are read as a whole number, so they must be numeric.
        if (balance.contains(".")) {
            String str =   balance.substring(balance.lastIndexOf(".") + 1);
            if (str != null && str.length() > 0) {
                int bVal = Integer.parseInt(str);
                tempFlag = bVal > 50 ? 1 : 0;
            } else {
                tempFlag = 1;
            }
        } else {

            tempFlag = 1;
        }

        // The balance is rounded to the nearest whole amount before any comparison, so "120.75"
        // becomes 121 and "120.25" becomes 120. All later limits use this rounded value, not the
        // raw string.
        final float balanceAmount = new Float(Math.round(Float.parseFloat(balance)));


        balance_value_tv.setText(String.valueOf(format.format(balanceAmount)));

        Button btn = (Button) dialog.findViewById(R.id.join_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flagRejoin = 1;



                if (buy_in_value_tv.getText() != null && buy_in_value_tv.getText().length() > 0) {
                    float buyValue = Float.valueOf(buy_in_value_tv.getText().toString());

                    // An amount within the balance, or at or above the maximum, goes on to the
                    // range checks. Anything above the maximum always gets the limit message, even
                    // if it also exceeds the balance. An amount between the balance and the
                    // maximum gets the balance error.
                    if (buyValue <= balanceAmount ||    // buyin is within the balance
                            buyValue >= Float.valueOf(max)) {   // or buyin is at or above the max limit

                        if (buyValue > Float.valueOf(max)) { // can't buy more than max value
                            CommonMethods.showSnackbar(balance_value_tv, "You can take only ( " + maximumbuyin + " ) in to the table");
                        } else if (buyValue < Float.valueOf(min)) { // can't buy less
                            CommonMethods.showSnackbar(balance_value_tv, "Please enter minimum amount");
                        } else { // can buy in between min and max
                            rebuyChips(buy_in_value_tv.getText().toString());
                            dialog.dismiss();
                        }

                    } else if (mTableDetails.getTableCost().contains("CASH_CASH")) {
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
            buy_in_value_tv.setText(mTableDetails.getMaximumbuyin());
        } else {
            // When the balance is below the maximum, the default buy-in is the rounded balance,
            // minus 1 when tempFlag is set. For example, "120.75" rounds to 121, so the default is
            // 120. A plain "120" also gives 119.
            buy_in_value_tv.setText(String.valueOf(format.format(tempFlag != 0 ? balanceAmount - 1 : balanceAmount)));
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


}
