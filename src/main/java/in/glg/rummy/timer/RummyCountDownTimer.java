package in.glg.rummy.timer;

import android.os.CountDownTimer;
import android.widget.TextView;

import in.glg.rummy.R;
import in.glg.rummy.fragments.TablesFragment;

/**
 * The meld countdown of a table: every tick shows "message N seconds" in the table's schedule
 * text and in the meld screen's timer. When it runs out, the texts are cleared and, if the user
 * placed the show (or must declare after an opponent's valid show) and the meld screen is still
 * open, the cards are sent as they are grouped, so the meld is not lost to the time-out.
 */
public class RummyCountDownTimer extends CountDownTimer {

    private final TablesFragment mFragment;
    private final TextView mScheduleTv;
    private final TextView mGameTimerTv;
    private final String mMessage;
    private final boolean mIsPlacedShow;

    public RummyCountDownTimer(TablesFragment fragment, long millisInFuture, long countDownInterval,
                               TextView scheduleTv, TextView gameTimerTv, String message,
                               boolean isPlacedShow) {
        super(millisInFuture, countDownInterval);
        mFragment = fragment;
        mScheduleTv = scheduleTv;
        mGameTimerTv = gameTimerTv;
        mMessage = message == null ? "" : message.trim();
        mIsPlacedShow = isPlacedShow;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        setText(mScheduleTv, seconds);
        setText(mGameTimerTv, seconds);
    }

    @Override
    public void onFinish() {
        if (mScheduleTv != null) {
            mScheduleTv.setText("");
        }
        if (mGameTimerTv != null) {
            mGameTimerTv.setText("");
        }
        if (mIsPlacedShow && mFragment != null && mFragment.isAdded() && mFragment.isMeldScreenIsShowing()) {
            mFragment.sendCardsToEngine(mFragment.getUpdatedCardGroups());
        }
    }

    private void setText(TextView textView, long seconds) {
        if (textView != null) {
            textView.setText(textView.getContext().getString(R.string.room_timer_message, mMessage, seconds));
        }
    }
}
