package in.glg.rummy.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.anim.Animation;
import in.glg.rummy.anim.AnimationListener;
import in.glg.rummy.anim.TransferAnimation;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.TableDetails;
import in.glg.rummy.timer.RummyCountDownTimer;
import in.glg.rummy.utils.MyWebEngage;
import in.glg.rummy.utils.PrefManagerTracker;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import in.glg.rummy.view.RummyView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Returns the static activity set by the most recent init, not this fragment.
     */
    public static Context getTableFragment() {
        return mContext;
    }
    public static FragmentActivity mContext;
    private static final String TAG = GameEngine.class.getName();

    private TextView game_id_tb;


    private boolean canLeaveTable = true;
    private boolean canShowCardDistributeAnimation = true;
    int count = 0;
    private boolean isCardsDistributing = false;
    private boolean isGameStarted = false;
    private boolean isMeldFragmentShowing = false;
    private boolean isPlacedShow = false;
    private boolean isTossEventRunning = false;
    private boolean isUserDropped = false;
    private boolean isUserPlacedValidShow = false;
    private boolean isYourTurn = false;

    public static String myTableId = "";

    private ArrayList<ImageView> mDummyVies = new ArrayList<>();
    private ArrayList<PlayingCard> faceDownCardList;
    private ArrayList<PlayingCard> faceUpCardList;
    private ArrayList<ArrayList<PlayingCard>> mGroupList = new ArrayList<>();
    private HashMap<String, GamePlayer> mGamePlayerMap;

    private boolean mIamBack = false;
    private boolean mIsMelding = false;
    private boolean opponentValidShow = false;

    private ArrayList<GamePlayer> mJoinedPlayersList;
    private ArrayList<ArrayList<PlayingCard>> mMeldGroupList;
    private ArrayList<PlayingCard> mSelectedCards;
    private ArrayList<ImageView> mSelectedImgList;
    private ArrayList<LinearLayout> mSelectedLayoutList;
    private ImageView mUserTossCard;

    private ArrayList<PlayingCard> mCards;
    private CheckBox mAutoDropPlayer;
    private ImageView mClosedCard;
    private Button mDeclareBtn;
    private Button mDropPlayer;
    private RelativeLayout mDummyLayout;
    private RelativeLayout mDummyOpenDeckLayout;
    private ImageView mExtraTimeBtn;
    private ImageView mFaceDownCards;
    private View mFifthPlayerLayout;
    private View mFourthPlayerLayout;
    private CountDownTimer mGameScheduleTimer;
    private TextView mGameShecduleTv;
    private ImageView mJokerCard;
    private ImageView mOpenCard;
    private ImageView mOpenJokerCard;
    private ImageView mPlayer2Cards;
    private ImageView mPlayer2TossCard;
    private ImageView mPlayer3Cards;
    private ImageView mPlayer3TossCard;
    private ImageView mPlayer4Cards;
    private ImageView mPlayer4TossCard;
    private ImageView mPlayer5Cards;
    private ImageView mPlayer5TossCard;
    private ImageView mPlayer6Cards;
    private ImageView mPlayer6TossCard;
    private View mReshuffleView;
    private RummyView mRummyView;
    private View mSecondPlayerLayout;
    private Button mShowBtn;
    private View mSixthPlayerLayout;
    private View mThirdPlayerLayout;
    private View mUserPlayerLayout;
    private View mUserTimerRootLayout;
    private TextView mWrongMeldTv;
    private RummyCountDownTimer meldTimer;
    private CountDownTimer playerTurnOutTimer;
    private SimpleTooltip simpleTooltip;
    private Button sortCards;
    private String tableId;
    private LoginResponse userData;
    private boolean userNotDeclaredCards;
    private RummyApplication mApplication;
    private TableDetails mTableDetails;
    private TextView mBet, mGameType, mTableId;
    JSONObject jsonObject;
    private static boolean isCardPicked = false;
    private List<LinearLayout> playerCards;
    /**
     * Static list of event names waiting to be posted. Each name also keys its timestamp in
     * PrefManagerTracker, as read in getTrackSharedPrefs.
     */
    public static ArrayList<String> alTrackList = new ArrayList<String>();

    private int turnCount = 0;
    String strJson = "";
    String comma = ",";




    private void init() {
        // The table id comes from the fragment's tag, so the fragment must be added with the table
        // id as its tag.
        tableId = getTag();
        // getArguments() must be non-null. Both flags are false when their keys are absent.
        mIamBack = getArguments().getBoolean("iamBack");
        canShowCardDistributeAnimation = getArguments().getBoolean("canShowAnimation");
        mGamePlayerMap = new HashMap<>();
        // mContext is static and must be set before setUpFullScreen, which reads it. It holds the
        // last attached activity for every instance.
        mContext = getActivity();
        mJoinedPlayersList = new ArrayList<>();
        faceDownCardList = new ArrayList<>();
        faceUpCardList = new ArrayList<>();
        setUpFullScreen();
        mSelectedCards = new ArrayList<>();
        playerCards = new ArrayList<LinearLayout>();
        mCards = new ArrayList<PlayingCard>();
        mSelectedImgList = new ArrayList<ImageView>();
        mSelectedLayoutList = new ArrayList<LinearLayout>();
        mGroupList = new ArrayList<>();
        mMeldGroupList = new ArrayList<>();
        mApplication = (RummyApplication) mContext.getApplication();
        if (mApplication != null) {
            userData = mApplication.getUserData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are cancelled first so no tick touches views while clearData resets them.
        cancelTimer(meldTimer);
        cancelTimer(playerTurnOutTimer);
        cancelTimer(mGameScheduleTimer);
        // Unregister before clearData so no event is handled mid-reset.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        clearData();
    }

    private void getTrackSharedPrefs(){

        String[] values = new String[alTrackList.size()];
        values = alTrackList.toArray(values);
        // comma is a field, so it must be reset here or an earlier call's empty value would drop
        // every separator.
        comma = ",";
        // Stored values go into the payload unescaped, so a quote or backslash in any of them
        // makes the text unparsable and the catch below drops the whole batch. With an empty
        // alTrackList the result is {"events_list": []}, which is still posted.
        strJson = "{\"events_list\": [";

        for (int i = 0; i < values.length; i++) {

            // The comma follows every entry but the last; e.g. three events give {..},{..},{..}.
            if(i == values.length-1){
                comma = "";
            }
            strJson+="{";
            strJson+= "\"playerid\":"+"\""+ PrefManagerTracker.getString(mContext,"userid","NA")+"\",";
            strJson+= "\"tableid\":"+"\""+ PrefManagerTracker.getString(mContext,"tableid","NA")+"\",";
            strJson+= "\"gameid\":"+"\""+ PrefManagerTracker.getString(mContext,"gameid","NA")+"\",";
            strJson+= "\"subgameid\":"+"\""+ PrefManagerTracker.getString(mContext,"subgameid","NA")+"\",";
            strJson+= "\"event\":"+"\""+ values[i]+"\",";
            strJson+= "\"timestamp\":"+"\""+ PrefManagerTracker.getString(mContext,values[i],"NA")+"\",";
            strJson+= "\"log_level\":"+"\""+ "inf"+"\",";
            strJson+= "\"chipstype\":"+"\""+ PrefManagerTracker.getString(mContext,"chipstype","NA")+"\",";
            strJson+= "\"bet\":"+"\""+ PrefManagerTracker.getString(mContext,"bet","NA")+"\",";
            strJson+= "\"gametype\":"+"\""+ PrefManagerTracker.getString(mContext,"gametype","NA")+"\"";
            strJson+= "}"+comma;
        }
        strJson+= "]}";
        try {
            jsonObject = new JSONObject(strJson);
            Log.e("Json",jsonObject.toString());
            // jsonObject is a field read by the background thread, so it must be assigned before
            // the thread starts.
            threadRequest();

        } catch (Throwable t) {
            Log.e("Throwable", "Could not parse malformed JSON: \"" + strJson + "\"");
        }
        // This runs whether or not parsing succeeded or the request is sent, so the stored ids and
        // timestamps are gone once this returns. alTrackList itself is cleared only by a
        // successful response.
        PrefManagerTracker.clearPreferences(mContext);
    }


    private void threadRequest() {


        // The request is queued from a plain thread. Volley still delivers the listeners on the
        // main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try{
                    jsonObjectRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }}
        }).start();

    }

    private void jsonObjectRequest()

    {
        // A new RequestQueue is created on every send.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);

        String URL = Utils.events_url;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e(TAG,response.toString());

                        // alTrackList is static and shared by every instance. It is emptied only
                        // here, so names added while the request was in flight are cleared too. On
                        // an error response the list is kept for the next send.
                        alTrackList.clear();


                    }
                },
                new Response.ErrorListener()   {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap();

                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        requestQueue.add(jsonObjectRequest);

    }

    private void clearData() {
        loadDummyCardsView();
        Utils.MELD_REQUEST = null;
        Utils.SHOW_EVENT = null;
        game_id_tb.setText("");
        // isCardPicked is static, so this also resets it for any other instance.
        isCardPicked = false;
        turnCount = 0;
        isYourTurn = false;
        userNotDeclaredCards = false;
        isUserDropped = false;
        isGameStarted = false;
        isTossEventRunning = false;
        isCardsDistributing = false;
        isMeldFragmentShowing = false;
        canLeaveTable = true;
        isPlacedShow = false;
        opponentValidShow = false;
        dismissQuickMenu();
        mSelectedCards.clear();
        mIsMelding = false;
        isUserPlacedValidShow = false;
        faceUpCardList.clear();
        faceDownCardList.clear();
        cancelTimer(meldTimer);
        cancelTimer(mGameScheduleTimer);
        cancelTimer(playerTurnOutTimer);
        mRummyView.removeViews();
        mOpenCard.setVisibility(View.INVISIBLE);
        mUserTossCard.setVisibility(View.GONE);
        mJokerCard.setVisibility(View.GONE);
        mFaceDownCards.setVisibility(View.INVISIBLE);
        mGameShecduleTv.setVisibility(View.INVISIBLE);
        mOpenCard.setVisibility(View.INVISIBLE);
        mOpenJokerCard.setVisibility(View.GONE);
        mClosedCard.setVisibility(View.INVISIBLE);
        cancelTimer(meldTimer);
        cancelTimer(playerTurnOutTimer);
        mSecondPlayerLayout.setAlpha(1);
        mThirdPlayerLayout.setAlpha(1);
        mFourthPlayerLayout.setAlpha(1);
        mFifthPlayerLayout.setAlpha(1);
        mSixthPlayerLayout.setAlpha(1);
        resetPlayerUi(mSecondPlayerLayout);
        resetPlayerUi(mThirdPlayerLayout);
        resetPlayerUi(mFourthPlayerLayout);
        resetPlayerUi(mFifthPlayerLayout);
        resetPlayerUi(mSixthPlayerLayout);
        resetPlayerUi(mUserPlayerLayout);
        disableView(mExtraTimeBtn);
        hideView(mDeclareBtn);
        hideView(mWrongMeldTv);
        setUserOptions(false);
        hideTimerUI();
        mGroupList.clear();
        invisibleView(mPlayer2Cards);
        invisibleView(mPlayer3Cards);
        invisibleView(mPlayer4Cards);
        invisibleView(mPlayer5Cards);
        invisibleView(mPlayer6Cards);
        hideView(mReshuffleView);
        sendTurnUpdateMessage(false);
        userData.setMiddleJoin(false);
    }

    private void cancelTimer(CountDownTimer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        MyWebEngage.trackScreenNameWE("Game Table Screen",getContext());
    }

    private void setTableData(TableDetails tableDetails) {
        // myTableId is static and holds the id of the last table whose details were set.
        myTableId = "" + tableDetails.getTableId();
        mTableId.setText(String.format("%s%s", mContext.getString(R.string.hash), tableDetails.getTableId()));
        mGameType.setText(Utils.formatTableName(tableDetails.getTableType()));
        mBet.setText(String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())));
        Crashlytics.setString("table_id", String.format("%s%s", mContext.getString(R.string.hash), tableDetails.getTableId()));

        PrefManagerTracker.saveString(getContext(), "gametype", "" + String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())));
        Log.e("gametype",""+ String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())) );
        // Splits "bet type" on spaces; e.g. "100 X" gives bet "100" and chipstype "X". If the type
        // is empty the trailing empty piece is dropped and testStr[1] throws. A bet containing a
        // space shifts both fields.
        String[] testStr = String.format("%s %s", tableDetails.getBet(), Utils.getTableType(tableDetails.getTableCost())).split(" ");
        PrefManagerTracker.saveString(getContext(),"bet",""+testStr[0]);
        Log.e("bet",""+ testStr[0]);
        PrefManagerTracker.saveString(getContext(),"chipstype",""+testStr[1]);
        Log.e("chipstype",""+testStr[1] );

    }

    private void dispatchCards() {
        new DispatchCardsTask().execute();
    }

    // Waits one second off the UI thread, then runs the card dispatch animation.
    class DispatchCardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            animateDispatchCards();
        }
    }

    private void animateDispatchCards() {
        // Wraps count back to 0. With an empty playerCards the bound is -1, so count is always
        // reset.
        if (count >= (playerCards.size() - 1))
            count = 0;

    }

    private void setUpFullScreen() {
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. Passing it as both value and mask
        // changes only that bit.
        mContext.getWindow().setFlags(1024, 1024);
    }

    private void animatePickCaCard(final int number, final View destinationView, final boolean shouldPickFromClosedDeck, final boolean shouldAddTossedCardToHand) {

        // When isFromIamBack() is true no pick animation runs.
        if (((TableActivity) mContext).isFromIamBack()) return;

        if (faceUpCardList != null && faceUpCardList.size() == 1 && !shouldPickFromClosedDeck) {
            hideView(mOpenJokerCard);
        }
        clearAnimationData();

        RelativeLayout.LayoutParams layoutPramas = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutPramas.leftMargin = 0;
        ImageView dummyImageView;
        if (shouldPickFromClosedDeck) {
            dummyImageView = new ImageView(getContext());
            dummyImageView.setLayoutParams(layoutPramas);
            dummyImageView.setImageResource(R.drawable.closedcard);
            dummyImageView.setVisibility(View.INVISIBLE);
            mDummyLayout.addView(dummyImageView);
            mDummyVies.add(dummyImageView);
            // clearAnimationData just emptied mDummyVies and only one view was added, so number
            // must be 0; any other value throws IndexOutOfBoundsException.
            ImageView draggingView = mDummyVies.get(number);
            draggingView.setVisibility(View.VISIBLE);
            TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
            containerTransferAnimation.setDuration(80);
            containerTransferAnimation.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimationData();

                }
            });
            if (!shouldAddTossedCardToHand) {
                containerTransferAnimation.setDestinationView(destinationView).animate();
            } else {
                // With shouldAddTossedCardToHand the animation runs only if mRummyView has at
                // least one child; on an empty view getChildAt(-1) returns null.
                if (mRummyView.getChildAt(mRummyView.getChildCount() - 1) != null) {
                    containerTransferAnimation.setDestinationView(destinationView).animate();
                }
            }
        } else {
            dummyImageView = new ImageView(getContext());
            dummyImageView.setLayoutParams(layoutPramas);
            dummyImageView.setVisibility(View.INVISIBLE);
            // The moving copy takes mOpenCard's current image so it looks like the card being
            // picked.
            dummyImageView.setImageDrawable(mOpenCard.getDrawable());
            mDummyOpenDeckLayout.removeAllViews();
            mDummyOpenDeckLayout.addView(dummyImageView);
            mDummyVies.add(dummyImageView);
            // As in the closed-deck branch, mDummyVies holds only the view just added, so number
            // must be 0.
            ImageView draggingView = mDummyVies.get(number);
            draggingView.setVisibility(View.VISIBLE);
            TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
            containerTransferAnimation.setDuration(80);
            containerTransferAnimation.setListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimationData();

                }
            });
            containerTransferAnimation.setDestinationView(destinationView).animate();
        }
    }

    private void animateDiscardCard(final int number, final View playerLayout) {

        if (((TableActivity) mContext).isFromIamBack()) return;
        final RelativeLayout playerDummyLayout = playerLayout.findViewById(R.id.player_discard_dummy_layout);
        playerDummyLayout.removeAllViews();
        playerDummyLayout.invalidate();
        clearAnimationData();

        RelativeLayout.LayoutParams layoutPramas = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutPramas.leftMargin = 0;

        ImageView dummyImageView = new ImageView(getContext());
        dummyImageView.setLayoutParams(layoutPramas);

        dummyImageView.setImageResource(R.drawable.closedcard);
        dummyImageView.setVisibility(View.INVISIBLE);
        playerDummyLayout.addView(dummyImageView);
        mDummyVies.add(dummyImageView);
        // mDummyVies was cleared above and holds only this view, so number must be 0 or get throws
        // IndexOutOfBoundsException.
        ImageView draggingView = mDummyVies.get(number);
        draggingView.setVisibility(View.VISIBLE);
        TransferAnimation containerTransferAnimation = new TransferAnimation(draggingView);
        containerTransferAnimation.setDuration(80);
        containerTransferAnimation.setListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dummy card is removed from the player's layout once it reaches mOpenCard.
                playerDummyLayout.removeAllViews();
                playerDummyLayout.invalidate();
                clearAnimationData();
            }
        });
        containerTransferAnimation.setDestinationView(mOpenCard).animate();
    }

    private void clearAnimationData() {
        mDummyOpenDeckLayout.removeAllViews();
        mDummyOpenDeckLayout.invalidate();
        mDummyLayout.removeAllViews();
        mDummyLayout.invalidate();
        mDummyVies.clear();
    }

    public void showDeclareHelpView() {

        // Only the active table shows the declare controls and tooltip. Other tables just drop any
        // tooltip.
        if (((TableActivity) mContext).getActiveTableId().equalsIgnoreCase(tableId)) {
            showView(mDeclareBtn);
            enableView(mDeclareBtn);
            showView(sortCards);
            enableView(sortCards);
            showView(mShowBtn);
            // The previous tooltip is dismissed first so at most one stays on screen.
            dismissToolTipView();
            simpleTooltip = new SimpleTooltip.Builder(mDeclareBtn.getContext())
                    .anchorView(mDeclareBtn)
                    .text("Please group your cards and click on 'Declare' button.")
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .arrowColor(Color.WHITE)
                    .backgroundColor(Color.WHITE)
                    .transparentOverlay(false)
                    .build();
            simpleTooltip.show();

        } else {
            dismissToolTipView();
        }
    }

    private void dismissToolTipView() {
        // Any exception from dismiss is logged and ignored.
        try {
            if (simpleTooltip != null)
                simpleTooltip.dismiss();
        } catch (Exception e) {
            TLog.e(TAG, "Exception in dismissToolTipView");
        }
    }

    private void setUserOptions(boolean isVisible) {
        if (isVisible) {
            showView(mExtraTimeBtn);
            showView(sortCards);
            showView(mDropPlayer);
            // The auto-drop checkbox is shown unless the table is BEST_OF_2 or BEST_OF_3. With no
            // mTableDetails it is shown.
            if (mTableDetails == null || (!mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_2")
                    && !mTableDetails.getTableType().equalsIgnoreCase("BEST_OF_3"))) {
                showView(mAutoDropPlayer);
            }
            showView(mShowBtn);
        } else {
            // On an isFromIamBack() table the controls are left as they are instead of hidden.
            if (((TableActivity) mContext).isFromIamBack()) return;
            invisibleView(mExtraTimeBtn);
            invisibleView(sortCards);
            invisibleView(mDropPlayer);
            invisibleView(mAutoDropPlayer);
            invisibleView(mShowBtn);
        }
    }

    private void initGameRoom() {
        hidePlayerView();
        hideView(mDeclareBtn);
        disableView(mShowBtn);
        disableView(mDropPlayer);
        disableView(sortCards);
        disableView(mExtraTimeBtn);
        invisibleView(mUserTimerRootLayout);
    }

    private void hidePlayerView() {
        invisibleView(mSecondPlayerLayout);
        invisibleView(mThirdPlayerLayout);
        invisibleView(mFourthPlayerLayout);
        invisibleView(mFifthPlayerLayout);
        invisibleView(mSixthPlayerLayout);
    }
    private void showPlayerView(){

        showView(mSecondPlayerLayout);
        showView(mThirdPlayerLayout);
        showView(mFourthPlayerLayout);
        showView(mFifthPlayerLayout);
        showView(mSixthPlayerLayout);
    }

    private void hideTossCardsView() {
        invisibleView(mUserTossCard);
        invisibleView(mPlayer2TossCard);
        invisibleView(mPlayer3TossCard);
        invisibleView(mPlayer4TossCard);
        invisibleView(mPlayer5TossCard);
        invisibleView(mPlayer6TossCard);
    }
}
