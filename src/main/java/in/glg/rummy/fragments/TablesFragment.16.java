package in.glg.rummy.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.RummyApplication;
import in.glg.rummy.adapter.TourneyResultsAdapter;
import in.glg.rummy.api.requests.LeaveTableRequest;
import in.glg.rummy.api.requests.TournamentsDetailsRequest;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.Tourney;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TablesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static FragmentActivity mContext;

	/**
	 * Log lines from this fragment are tagged with the GameEngine class name.
	 */
	private final static String TAG = GameEngine.class.getName();
	//Information of Tournament
	private String mTourneyId;
	private LoginResponse userData;
	private TextView rank_tourney_tv,balance_tourney_tv;
	private List<GamePlayer> mPlayersList;
	private boolean canLeaveTable = true;
	private boolean isCardsDistributing = false;
	private CountDownTimer levelTimer;
	private Dialog disqualifyDialog;
	private boolean isPlacedShow 				= false;
	private boolean isTourneyEnd;
	private boolean isTossEventRunning 			= false;
	private TextView mGameShecduleTv;

	private String meldMsgUdid, meldTimeOut = null;

	private Event mPlayersRank;
	private boolean opponentValidShow 			= false;
	private String strIsTourneyTable 			= "";
	private View  mGameResultsView;
	
	//Table card related views and classess
	private List<LinearLayout> playerCards;
	private ImageView mClosedCard;
	private Button sortCards,mDropPlayer,mShowBtn,mDeclareBtn;
	private View mReshuffleView;
	
	private HashMap<String,View> mPlayerBoxesForRanks = new HashMap<>();
	private ArrayList<View> mPlayerBoxesAll = new ArrayList<>();


	private void getTournamentDetails() {
		try{
			Log.d(TAG, "Getting Tournament details");
			TournamentsDetailsRequest mTournamentDetailsRequest = new TournamentsDetailsRequest();
			mTournamentDetailsRequest.setCommand("get_tournament_details");
			mTournamentDetailsRequest.setUuid(Utils.generateUuid());
			mTournamentDetailsRequest.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				// If the engine is not running, the user is asked to restart. Any other failure is
				// only logged.
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(mTournamentDetailsRequest), tournamentsDetailsListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "getTourneyDetails"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: getTourneyDetails-->> "+e.toString());
		}
	}

	private void getLevelTimer() {
		try{
			TournamentsDetailsRequest mTournamentDetailsRequest = new TournamentsDetailsRequest();
			mTournamentDetailsRequest.setCommand("get_level_timer");
			mTournamentDetailsRequest.setUuid(Utils.generateUuid());
			mTournamentDetailsRequest.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(mTournamentDetailsRequest), levelsTimerListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "get_level_timer"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: get_level_timer-->> "+e.toString());
		}
	}

	private void updatePlayersRank() {
		try{
			// Every box is cleared first, so a player who is no longer ranked does not keep an old
			// rank.
			for(int i = 0;i<mPlayerBoxesAll.size();i++){
				((TextView)mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setText("");
				((TextView)mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setVisibility(View.GONE);
			}

			// Ranks apply only on tourney tables and only when the rank event belongs to this
			// tourney. A missing rank event ends in the catch below and is only logged.
			if(strIsTourneyTable.equalsIgnoreCase("yes") && mPlayersRank.getTournamentId().equalsIgnoreCase(mTourneyId)){
				for (int i = 0; i < mPlayersList.size(); i++) {
					// Boxes are looked up by nickname. The user's own rank also goes to the header
					// view.
					if(mPlayerBoxesForRanks.size() > 0)
						setUpPlayerRank(mPlayerBoxesForRanks.get(mPlayersList.get(i).getNick_name()), mPlayersList.get(i));

					if(mPlayersList.get(i).getNick_name().equalsIgnoreCase(userData.getNickName()))
						rank_tourney_tv.setText(mPlayersList.get(i).getRank());
				}
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: updatePlayersRank-->> "+e.toString());
		}
	}

	private void checkTourneyBalance() {
		try {
			for (Event event : Utils.tableDetailsList) {
				if(event.getEventName().equalsIgnoreCase("TOURNEY_BALANCE")){
					for(Tourney tourney : event.getTourneys()){
						// Each matching tourney in the cached TOURNEY_BALANCE events overwrites
						// the balance text, so the last match wins.
						if(tourney.getTournament_id().equalsIgnoreCase(mTourneyId))
							balance_tourney_tv.setText(tourney.getTourney_inplay());
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "EXP: checkTourneyBalance-->> "+e.toString());
		}
	}
	private void showGenericDialogWithMessage(String msg,String str){
		final Dialog dialog = new Dialog(mContext,
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_generic);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_msg_tv = (TextView) dialog
				.findViewById(R.id.dialog_msg_tv);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		
		dialog_msg_tv.setText(msg);
		
		// The disqualification dialog is kept in a field so that accepting a rebuy can close it as
		// well.
		if(str.equalsIgnoreCase("disqualified")){
			disqualifyDialog = dialog;
		}
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	private void displayTourneyResults(List<GamePlayer> mPlayersList2) {
		final Dialog dialog = new Dialog(getContext(),
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tournament_results);
		// Unlike the other dialogs here, the results dialog can be closed by touching outside it.
		dialog.setCanceledOnTouchOutside(true);
		ListView mListView  				   = (ListView) dialog.findViewById(R.id.tournament_results);
		ImageView mCrossIv  				   = (ImageView) dialog.findViewById(R.id.popUpCloseBtn);

		mCrossIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TourneyResultsAdapter mAdapter 		   = new TourneyResultsAdapter(getContext(), mPlayersList2);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		dialog.show();
	}
	private void removePlayerLevelFromBox(String mPlayerToRemove) {
		for (int i = 0; i < mPlayerBoxesAll.size(); i++) {
			// Names are matched ignoring case, and only the first matching box is cleared.
			if (((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_name_tv)).getText().toString().equalsIgnoreCase(mPlayerToRemove)) {
				((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setText("");
				((TextView) mPlayerBoxesAll.get(i).findViewById(R.id.player_rank_tv)).setVisibility(View.GONE);
				break;
			}
		}
	}
	private void showRebuyinDialog(final Event event) {
		final Dialog dialog = new Dialog(mContext,
				R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_leave_table);
		dialog.setCanceledOnTouchOutside(false);
		final TextView dialog_msg_tv = (TextView) dialog
				.findViewById(R.id.dialog_msg_tv);
		Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
		Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
		final String normalText = "As you do not have sufficient chips for next game, you have to rebuy. "+ event.getBuyin_amount() + " cash chips will be deducted. Please click YES to rebuy.";
		// The meld timeout arrives in seconds and is turned into milliseconds for the timer, so
		// "30" gives 30000 ms with a tick every 1000 ms. A value that is not an integer throws
		// here, before the dialog is built or shown.
		long time = Integer.parseInt(event.getMeldTimeOut())*1000;
		levelTimer = new CountDownTimer(time, 1000) {
			public void onTick(long millisUntilFinished) {
				long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
				dialog_msg_tv.setText(normalText+"\nYou have "+seconds+ " seconds left.");
			}

			// Letting the countdown run out does the same as pressing NO: the table is cleared and
			// the tourney is marked as ended for this player.
			public void onFinish() {
				clearData();
				clearSelectedCards();
				clearStacks();
				
				dialog.dismiss();
				isTourneyEnd = true;
			}
		}.start();		
		
		yes_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop the answer timeout so it does not clear the table after rebuying
				if(levelTimer != null)
					levelTimer.cancel();
				doRebuyin(event);
				if(disqualifyDialog != null)
					disqualifyDialog.dismiss();
				dialog.dismiss();
			}
		});
		no_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();
				clearSelectedCards();
				clearStacks();
				
				dialog.dismiss();
				isTourneyEnd = true;
			}
		});
		dialog.show();
	}
	
	private void doRebuyin(Event mEvent) {
		try{
			TournamentsDetailsRequest mTournamentDetailsRequest = new TournamentsDetailsRequest();
			mTournamentDetailsRequest.setCommand("tournament_rebuyin");
			mTournamentDetailsRequest.setUuid(Utils.generateUuid());
			mTournamentDetailsRequest.setAmount(mEvent.getValue_rake());
			mTournamentDetailsRequest.setLevel(mEvent.getTo_level());
			mTournamentDetailsRequest.setTournament_id(mTourneyId);
			try {
				GameEngine.getInstance();
				GameEngine.sendRequestToEngine(mContext.getApplicationContext(), Utils.getObjXMl(mTournamentDetailsRequest), rebuyinListener);
			} catch (GameEngineNotRunning e) {
				Toast.makeText(mContext.getApplicationContext(),R.string.error_restart,Toast.LENGTH_SHORT).show();
				TLog.e(TAG, "doRebuyin"+e.getLocalizedMessage());
			}
		}catch(Exception e){
			Log.e(TAG, "EXP: doRebuyin-->> "+e.toString());
		}
	}

	private void leaveTournament(){
		RummyApplication mApplication = (RummyApplication) mContext
				.getApplication();
		// When this is the only joined table, leaving the tourney also marks the activity as
		// backing out.
		if(mApplication.getJoinedTableIds().size() == 1){
			((TableActivity) mContext).setIsBackPressed(true);
		}
		showLoadingDialog(mContext);
		LeaveTableRequest mLeaveTableRequest = new LeaveTableRequest();

		mLeaveTableRequest.setEventName("leave_tournament");
		mLeaveTableRequest.setUuid(Utils.generateUuid());
		mLeaveTableRequest.setTournament_id(mTourneyId);
		
		try {
			GameEngine.getInstance();
			GameEngine.sendRequestToEngine(
					mContext.getApplicationContext(),
					Utils.getObjXMl(mLeaveTableRequest), leaveTableListner);
		} catch (GameEngineNotRunning e1) {
			TLog.d(TAG, "leave_tournament"+e1.getLocalizedMessage());
		}
	}
	
	private void doMeldTemp(EngineRequest meldTemp) {
		showView(mDropPlayer);
		((TableActivity) mContext).closeSettingsMenu();
		String sucessUserId = meldTemp.getSucessUserId();
		String sucessUserName = meldTemp.getSucessUserName();
		if (sucessUserId != null && sucessUserName != null) {
			// A valid show by this user returns early. Only a missing id or name, or the
			// opponent-show branch with no cards in hand, reaches the reset of Utils.MELD_REQUEST
			// below.
			if (sucessUserId.equalsIgnoreCase(userData.getUserId())) {
				showView(mClosedCard);
				setUserOptionsOnValidShow();
				return;
			} else {
				showView(mClosedCard);
				meldTimeOut = meldTemp.getTimeout();
				opponentValidShow = true;
				SoundPoolManager.getInstance().playSound(R.raw.meld);
				((TableActivity) mContext).dismissScoreBoard();
				removeGameResultFragment();
				canLeaveTable = false;
				isPlacedShow = true;
				isTossEventRunning = false;
				isCardsDistributing = false;
				meldMsgUdid = meldTemp.getMsg_uuid();
				// The timeout string is passed through Utils.formatString before parsing. The
				// parsed number is the countdown used for the meld message.
				startMeldTimer(
						Integer.parseInt(Utils.formatString(meldTemp
								.getTimeout())),
						String.format("%s placed valid show , %s",
								sucessUserName, mContext.getString(R.string.meld_success_msg)),
						mGameShecduleTv);
				// The player still holds cards, so they must declare: Show is hidden and Declare
				// is enabled. With no cards, the buttons stay visible but Show, Drop and Sort are
				// disabled.
				if(getTotalCards() > 0){
					invisibleView(mShowBtn);
					disableView(mShowBtn);
					showView(mDeclareBtn);
					enableView(mDeclareBtn);
					if (!((TableActivity) mContext).isIamBackShowing())
						showDeclareHelpView();
					return;
				}else{
					showView(mDeclareBtn);
					showView(mShowBtn);
					disableView(mShowBtn);
					disableView(mDropPlayer);
					disableView(sortCards);
				}
			}
		}
		Utils.MELD_REQUEST = null;
	}
	
	private void doShowTemp(Event mEvent) {
		showView(mDropPlayer);		
		showView(sortCards);
		showView(mShowBtn);
		Log.d(TAG, "Inside SHOW************************************");
		hideView(mReshuffleView);
		sendTurnUpdateMessage(false);
		
		((TableActivity) mContext).closeSettingsMenu();
		if (strIsTourneyTable.equalsIgnoreCase("yes")) {
			// On a tourney table with no card layouts, the table is cleared instead of handling
			// the show.
			if (playerCards.size() == 0) {
				clearData();
			} else
				handleShowEvent(mEvent);
		} else
			handleShowEvent(mEvent);
		// The stored show event is cleared after handling, so the same event is not processed
		// twice.
		Utils.SHOW_EVENT = null;
	}
	
	class DispatchDelayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Waits one second off the UI thread. onPostExecute then starts the dispatch
				// animation on the UI thread.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			animateDispatchCards();
		}

	}
	
	class QuickMenuDrawerListener implements DrawerLayout.DrawerListener {

		@Override
		public void onDrawerOpened(View arg0) {
			dismissQuickMenu();
		}

		@Override
		public void onDrawerClosed(View arg0) {
			try {
				// The quick menu comes back only when the slide menu is hidden and the game
				// results view is not visible.
				if (!((TableActivity) mContext).isSlideMenuVisible()
						&& mGameResultsView.getVisibility() != View.VISIBLE)
					showQuickAction(getTag());
			}
			catch(Exception e) {
				Log.e("onDrawerClosed",""+e);
			}


		}

		@Override
		public void onDrawerSlide(View arg0, float arg1) {
		}

		@Override
		public void onDrawerStateChanged(int arg0) {
		}

	}
	
	/** Compare Card Faces */
	public class FaceComparator implements Comparator<PlayingCard> {
		@Override
		public int compare(PlayingCard left, PlayingCard right) {
			// Faces are parsed as integers, so a non-numeric face throws. The order is ascending
			// by face.
			int lhs = Integer.valueOf(left.getFace());
			int rhs = Integer.valueOf(right.getFace());
			if (lhs == rhs) {
				return 0;
			} else if (lhs > rhs) {
				return +1;
			} else {
				return -1;
			}
		}
	}

	private void showInitialButtons(){
		Log.e(TAG, "SHOWING INITIAL BUTTONS ++++++++++++++++++++++");
		showView(sortCards);
		showView(mDropPlayer);
		showView(mShowBtn);
		hideView(mDeclareBtn);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
