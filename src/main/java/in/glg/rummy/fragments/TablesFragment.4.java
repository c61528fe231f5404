package in.glg.rummy.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.R;
import in.glg.rummy.view.RummyView;

/**
 * Table screen fragment. It binds the table's views and the settings list from its host activity.
 * It handles clicks on the table controls and on settings items itself.
 */
public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This is static, so it is shared by every instance. setIdsToViews reads it for the settings
     * list and the drawer, so it must be set before that method runs.
     */
    public static FragmentActivity mContext;
    private FrameLayout mSubFragment;
    private View mSecondPlayerLayout, mThirdPlayerLayout, mFourthPlayerLayout, mFifthPlayerLayout, mSixthPlayerLayout, mUserPlayerLayout;
    private TextView mBet, mPrizeMoney, mTableId, mGameType;
    private RummyView mRummyView;
 	private LinearLayout mGameDeckLayout;
    private RelativeLayout mDialogLayout, mDummyLayout, mDummyOpenDeckLayout, mUserDiscardLaout;
    private ImageView mOpenCard, mClosedCard, mLeaveTableBtn, mLobbyBtn, mJokerCard, mOpenJokerCard, mExtraTimeBtn, mGameLogoIv;
    private ImageView mPlayer2Cards, mPlayer3Cards, mPlayer4Cards, mPlayer5Cards, mPlayer6Cards, mFaceDownCards, mSettingsBtn;
    private TextView mWrongMeldTv, mGameShecduleTv;
    private Button sortCards, mDropPlayer, mShowBtn, mDeclareBtn;
    private CheckBox mAutoDropPlayer;
    private ImageView mUserTossCard, mPlayer2TossCard, mPlayer3TossCard, mPlayer4TossCard, mPlayer5TossCard, mPlayer6TossCard;
    private TextView mSecondPlayerTimerTv, mThirdPlayerTimerTv, mFourthPlayerTimerTv, mFifthPlayerTimerTv, mSixthPlayerTimerTv;
    private TextView mSecondPlayerAutoTimerTv, mThirdPlayerAutoTimerTv, mFourthPlayerAutoTimerTv, mFifthPlayerAutoTimerTv, mSixthPlayerAutoTimerTv;
    private TextView mUserTimerTv, mUserAutoTimerTv;
    private View mUserTimerRootLayout, mSecondPlayerTimerLayout, mThirdPlayerTimerLayout, mFourthPlayerTimerLayout, mFifthPlayerTimerLayout, mSixthPlayerTimerLayout;
    private View mUserAutoTimerRootLayout, mSecondPlayerAutoTimerLayout, mThirdPlayerAutoTimerLayout, mFourthPlayerAutoTimerLayout, mFifthPlayerAutoTimerLayout, mSixthPlayerAutoTimerLayout;
    private View mUserAutoChunksLayout, mSecondPlayerAutoChunksLayout, mThirdPlayerAutoChunksLayout, mFourthPlayerAutoChunksLayout, mFifthPlayerAutoChunksLayout, mSixthPlayerAutoChunksLayout;

    private LinearLayout levelTimerLayout, tourney_expanded_layout;
    private RelativeLayout tourneyBar, normal_game_bar;
    private TextView levelTimerValue, level_number_tv;
    private ImageView expandTourneyInfo, collapseTourneyInfo;
    private TextView tourney_type_tv, entry_tourney_tv, bet_tourney_tv, rebuy_tourney_tv, rank_tourney_tv, balance_tourney_tv;
    private TextView tourney_prize_tv, game_level_tv, tid_tourney_tv, gameid_tourney_tv, game_id_tb;
    private LinearLayout player_2_autoplay_box, player_3_autoplay_box, player_4_autoplay_box, player_5_autoplay_box, player_6_autoplay_box;
    private TextView autoplay_count_player_2, autoplay_count_player_3, autoplay_count_player_4, autoplay_count_player_5, autoplay_count_player_6;

    private View searchGameView;
    private View winnerView;
    private View mGameResultsView, mReshuffleView, mMeldCardsView, mSmartCorrectionView, splitRejectedView;
    private boolean actionPerformed = false;
    /**
     * This is static, so the last value written is seen by every instance. It starts as "".
     */
    public static String myTableId= "";
    /**
     * Mirrors the auto-drop checkbox and is updated only through setAutoDropSetting.
     */
    private boolean autoDropPlayerFlag = false;
    private DrawerLayout mDrawerLayout;

    public boolean isActionPerformed() {
        return actionPerformed;
    }

    /**
     * Expects a layout that contains every id used below, and an mContext whose layout contains
     * settingsListView and drawer_layout. A missing id returns null, and the later calls on it
     * throw.
     */
    private void setIdsToViews(View view) {
        mPlayer2Cards = (ImageView) view.findViewById(R.id.player_2_cards);
        mPlayer3Cards = (ImageView) view.findViewById(R.id.player_3_cards);
        mPlayer4Cards = (ImageView) view.findViewById(R.id.player_4_cards);
        mPlayer5Cards = (ImageView) view.findViewById(R.id.player_5_cards);
        mPlayer6Cards = (ImageView) view.findViewById(R.id.player_6_cards);
        mDummyLayout = (RelativeLayout) view.findViewById(R.id.dummy_layout);
        mDummyOpenDeckLayout = (RelativeLayout) view.findViewById(R.id.dummy_open_deck_layout);
        mUserDiscardLaout = (RelativeLayout) view.findViewById(R.id.user_discard_dummy_layout);
        // The settings list and the drawer belong to the activity's layout, not to this fragment's
        // view, so they are looked up through mContext.
        ListView listView = (ListView) mContext.findViewById(R.id.settingsListView);
        listView.setOnItemClickListener(this);
        mSubFragment = view.findViewById(R.id.inner_content_frame);
        mDialogLayout = view.findViewById(R.id.dialog_layout);
        mReshuffleView = view.findViewById(R.id.reshuffle_view);
        hideView(mReshuffleView);
        winnerView = view.findViewById(R.id.winner_view);
        searchGameView = view.findViewById(R.id.search_table_view);
        splitRejectedView = view.findViewById(R.id.split_rjected_view);
        mDummyLayout = (RelativeLayout) view.findViewById(R.id.dummy_layout);
        mRummyView = (RummyView) view.findViewById(R.id.rummy_view);
        mGameShecduleTv = (TextView) view.findViewById(R.id.game_start_time_tv);
        mWrongMeldTv = (TextView) view.findViewById(R.id.wrong_meld_tv);
        mExtraTimeBtn = (ImageView) view.findViewById(R.id.extra_time_btn);
        sortCards = (Button) view.findViewById(R.id.sort_cards);
        mDropPlayer = (Button) view.findViewById(R.id.drop_player_iv);
        mAutoDropPlayer = (CheckBox) view.findViewById(R.id.auto_drop_player_iv);
        mShowBtn = (Button) view.findViewById(R.id.show_iv);
        mDeclareBtn = (Button) view.findViewById(R.id.declare_iv);
        mSettingsBtn = (ImageView) view.findViewById(R.id.settings_btn);
        mLeaveTableBtn = (ImageView) view.findViewById(R.id.exit_btn);
        mLobbyBtn = (ImageView) view.findViewById(R.id.lobby_back_btn);

        mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
        // Each call adds one more listener to the drawer, so setIdsToViews is meant to run once
        // for each view.
        mDrawerLayout.addDrawerListener(new DrawerStateListener());

        mClosedCard = (ImageView) view.findViewById(R.id.closed_card_iv);
        mUserTimerRootLayout = (View) view.findViewById(R.id.timer_root_ayout);
        // Each timer layout holds a child with the same id player_timer_tv, so the text view is
        // looked up inside its own root layout; a lookup on the whole view would return the first
        // match for every player.
        mUserTimerTv = (TextView) mUserTimerRootLayout.findViewById(R.id.player_timer_tv);
        mUserAutoTimerRootLayout = (View) view.findViewById(R.id.auto_timer_root_ayout);
        mUserAutoTimerTv = (TextView) mUserAutoTimerRootLayout.findViewById(R.id.player_auto_timer_tv);

        // As with the turn timers, every auto timer layout reuses the id player_auto_timer_tv, so
        // each text view is found inside its own layout.
        mSecondPlayerAutoTimerLayout = (View) view.findViewById(R.id.player_2_auto_timer_root_ayout);
        mSecondPlayerAutoTimerTv = (TextView) mSecondPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mThirdPlayerAutoTimerLayout = (View) view.findViewById(R.id.player_3_auto_timer_root_ayout);
        mThirdPlayerAutoTimerTv = (TextView) mThirdPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mFourthPlayerAutoTimerLayout = (View) view.findViewById(R.id.player_4_auto_timer_root_ayout);
        mFourthPlayerAutoTimerTv = (TextView) mFourthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mFifthPlayerAutoTimerLayout = (View) view.findViewById(R.id.player_5_auto_timer_root_ayout);
        mFifthPlayerAutoTimerTv = (TextView) mFifthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);
        mSixthPlayerAutoTimerLayout = (View) view.findViewById(R.id.player_6_auto_timer_root_ayout);
        mSixthPlayerAutoTimerTv = (TextView) mSixthPlayerAutoTimerLayout.findViewById(R.id.player_auto_timer_tv);

        mUserAutoChunksLayout = (View) view.findViewById(R.id.player_1_auto_chunks_root_ayout);

        mSecondPlayerAutoChunksLayout = (View) view.findViewById(R.id.player_2_auto_chunks_root_ayout);
        mThirdPlayerAutoChunksLayout = (View) view.findViewById(R.id.player_3_auto_chunks_root_ayout);
        mFourthPlayerAutoChunksLayout = (View) view.findViewById(R.id.player_4_auto_chunks_root_ayout);
        mFifthPlayerAutoChunksLayout = (View) view.findViewById(R.id.player_5_auto_chunks_root_ayout);
        mSixthPlayerAutoChunksLayout = (View) view.findViewById(R.id.player_6_auto_chunks_root_ayout);

        mGameType = (TextView) view.findViewById(R.id.table_type_tv);
        mTableId = (TextView) view.findViewById(R.id.table_id_tv);
        mGameType = (TextView) view.findViewById(R.id.table_type_tv);

        mPrizeMoney = (TextView) view.findViewById(R.id.prize_tv);
        mBet = (TextView) view.findViewById(R.id.bet_tv);
        mSecondPlayerLayout = view.findViewById(R.id.player_2_box);
        mThirdPlayerLayout = view.findViewById(R.id.player_3_box);
        mFourthPlayerLayout = view.findViewById(R.id.player_4_box);
        mFifthPlayerLayout = view.findViewById(R.id.player_5_box);
        mSixthPlayerLayout = view.findViewById(R.id.player_6_box);
        mUserPlayerLayout = view.findViewById(R.id.user_details_layout);

        mUserTossCard = (ImageView) view.findViewById(R.id.user_toss_card);
        mPlayer2TossCard = (ImageView) view.findViewById(R.id.player_2_toss_card);
        mPlayer3TossCard = (ImageView) view.findViewById(R.id.player_3_toss_card);
        mPlayer4TossCard = (ImageView) view.findViewById(R.id.player_4_toss_card);
        mPlayer5TossCard = (ImageView) view.findViewById(R.id.player_5_toss_card);
        mPlayer6TossCard = (ImageView) view.findViewById(R.id.player_6_toss_card);

        mOpenCard = (ImageView) view.findViewById(R.id.open_deck_card_iv);
        mOpenJokerCard = (ImageView) view.findViewById(R.id.open_jocker_iv);
        mJokerCard = (ImageView) view.findViewById(R.id.jokerImageView);
        mFaceDownCards = (ImageView) view.findViewById(R.id.faceDownCards);

        // Each opponent's timer text is found inside that player's timer layout, because all of
        // them share the id player_timer_tv.
        mSecondPlayerTimerLayout = (View) view.findViewById(R.id.player_2_timer_layout);
        mSecondPlayerTimerTv = (TextView) mSecondPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mThirdPlayerTimerLayout = (View) view.findViewById(R.id.player_3_timer_layout);
        mThirdPlayerTimerTv = (TextView) mThirdPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mFourthPlayerTimerLayout = (View) view.findViewById(R.id.player_4_timer_layout);
        mFourthPlayerTimerTv = (TextView) mFourthPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mFifthPlayerTimerLayout = (View) view.findViewById(R.id.player_5_timer_layout);
        mFifthPlayerTimerTv = (TextView) mFifthPlayerTimerLayout.findViewById(R.id.player_timer_tv);
        mSixthPlayerTimerLayout = (View) view.findViewById(R.id.player_6_timer_layout);
        mSixthPlayerTimerTv = (TextView) mSixthPlayerTimerLayout.findViewById(R.id.player_timer_tv);

        mGameResultsView = (View) view.findViewById(R.id.game_results_view);
        mMeldCardsView = (View) view.findViewById(R.id.meld_cards_view);
        mSmartCorrectionView = (View) view.findViewById(R.id.sc_view);

        // The back-reference can only be set after mRummyView has been assigned above.
        mRummyView.setTableFragment(this);

        mGameDeckLayout = (LinearLayout) view.findViewById(R.id.game_deck_layout);
        mGameLogoIv = (ImageView) view.findViewById(R.id.game_taj_logo_iv);

        levelTimerLayout = view.findViewById(R.id.levelTimerLayout);
        tourneyBar = view.findViewById(R.id.tourneyBar);
        tourney_expanded_layout = view.findViewById(R.id.tourney_expanded_layout);
        normal_game_bar = view.findViewById(R.id.normal_game_bar);
        levelTimerValue = view.findViewById(R.id.levelTimerValue);
        level_number_tv = view.findViewById(R.id.level_number_tv);

        expandTourneyInfo = view.findViewById(R.id.expandTourneyInfo);
        collapseTourneyInfo = view.findViewById(R.id.collapseTourneyInfo);

        tourney_type_tv = view.findViewById(R.id.tourney_type_tv);
        entry_tourney_tv = view.findViewById(R.id.entry_tourney_tv);
        bet_tourney_tv = view.findViewById(R.id.bet_tourney_tv);
        rebuy_tourney_tv = view.findViewById(R.id.rebuy_tourney_tv);
        rank_tourney_tv = view.findViewById(R.id.rank_tourney_tv);
        balance_tourney_tv = view.findViewById(R.id.balance_tourney_tv);
        tourney_prize_tv = view.findViewById(R.id.tourney_prize_tv);
        game_level_tv = view.findViewById(R.id.game_level_tv);
        tid_tourney_tv = view.findViewById(R.id.tid_tourney_tv);
        gameid_tourney_tv = view.findViewById(R.id.gameid_tourney_tv);
        game_id_tb = view.findViewById(R.id.game_id_tb);

        player_2_autoplay_box = view.findViewById(R.id.player_2_autoplay_box);
        player_3_autoplay_box = view.findViewById(R.id.player_3_autoplay_box);
        player_4_autoplay_box = view.findViewById(R.id.player_4_autoplay_box);
        player_5_autoplay_box = view.findViewById(R.id.player_5_autoplay_box);
        player_6_autoplay_box = view.findViewById(R.id.player_6_autoplay_box);
        autoplay_count_player_2 = view.findViewById(R.id.autoplay_count_player_2);
        autoplay_count_player_3 = view.findViewById(R.id.autoplay_count_player_3);
        autoplay_count_player_4 = view.findViewById(R.id.autoplay_count_player_4);
        autoplay_count_player_5 = view.findViewById(R.id.autoplay_count_player_5);
        autoplay_count_player_6 = view.findViewById(R.id.autoplay_count_player_6);
    }

    private void setListnersToViews() {
        // Every one of these views shares this fragment's single onClick handler, which therefore
        // has to tell them apart by view.
        sortCards.setOnClickListener((View.OnClickListener) this);
        mSettingsBtn.setOnClickListener((View.OnClickListener) this);
        mFaceDownCards.setOnClickListener((View.OnClickListener) this);
        mOpenCard.setOnClickListener((View.OnClickListener) this);
        mDropPlayer.setOnClickListener((View.OnClickListener) this);
        mLeaveTableBtn.setOnClickListener((View.OnClickListener) this);
        mShowBtn.setOnClickListener((View.OnClickListener) this);
        mDeclareBtn.setOnClickListener((View.OnClickListener) this);
        mLobbyBtn.setOnClickListener((View.OnClickListener) this);
        mExtraTimeBtn.setOnClickListener((View.OnClickListener) this);
        expandTourneyInfo.setOnClickListener((View.OnClickListener) this);
        collapseTourneyInfo.setOnClickListener((View.OnClickListener) this);
        tourney_expanded_layout.setOnClickListener((View.OnClickListener) this);
        // On either state, checked or unchecked, invisibleView is applied to the manual drop
        // button before the new setting is stored.
        mAutoDropPlayer.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invisibleView(mDropPlayer);
                // setAutoDropSetting calls setChecked with the value the box already has, and
                // CompoundButton only notifies listeners when the state actually changes, so this
                // does not call back into this listener.
                setAutoDropSetting(isChecked);
            }
        });

    }

    /**
     * A change made here fires the checkbox listener when the state differs, so a programmatic
     * change also updates autoDropPlayerFlag and applies invisibleView to the drop button, exactly
     * as a tap would.
     */
    private void setAutoDropCheck(boolean isChecked) {
        Log.e("myTableId", "" + myTableId);
        mAutoDropPlayer.setChecked(isChecked);
    }

    /**
     * Keeps autoDropPlayerFlag and the checkbox holding the same value.
     */
    private void setAutoDropSetting(boolean isChecked) {
        Log.e("myTableId", "" + myTableId);
        autoDropPlayerFlag = isChecked;
        mAutoDropPlayer.setChecked(isChecked);
    }


    // The game id is the part of the shown text before the first "-"
    private String getGameId() {
        Log.e("game_id_tb", "" + game_id_tb.getText());
        // The text is made into a String before it is split. For example, "1234-5" gives "1234".
        // Text with no "-" is returned whole. Empty text gives "", because splitting "" yields one
        // empty element. Text starting with "-" also gives "".
        return ("" + game_id_tb.getText()).split("-")[0];
    }

}
