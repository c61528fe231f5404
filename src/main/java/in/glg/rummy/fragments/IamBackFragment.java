/*
 * Keeps the auto-play discards and the joker in fields that outlive the view, and draws them
 * whenever a view exists. Callers may feed it before onCreateView or after onDestroyView: each
 * setter stores its value and draws only if the views are bound, and onCreateView replays all
 * stored state. A click on the button casts the host to TableActivity, so the fragment must be
 * hosted by one or the cast throws.
 */
package in.glg.rummy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.glg.rummy.GameRoom.TableActivity;
import in.glg.rummy.R;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "I am back" screen, shown over the tables when the user returns to the game after being
 * away: it lists the cards that were discarded for the user by auto-play, shows the joker, and
 * its button (enabled only while it is not the user's own turn) takes the user back to the
 * tables. The table screens feed it while it is up.
 */
public class IamBackFragment extends Fragment {

    /**
     * Grows by one for each non-null card passed to showAutoPlayCards, duplicates included, and
     * empties only through clearDiscardedCards.
     */
    private final List<PlayingCard> mAutoPlayCards = new ArrayList<>();
    /**
     * Null until setJokerCard is called; while null the joker slot shows the closed card.
     */
    private PlayingCard mJokerCard;
    /**
     * Held apart from the button, so a value set while there is no view is applied in
     * onCreateView.
     */
    private boolean mButtonEnabled = true;

    /**
     * These view references are null outside onCreateView to onDestroyView; the draw methods check
     * them to decide whether to draw.
     */
    private LinearLayout mCardsLayout;
    private TextView mNoCardsTv;
    private ImageView mJokerIv;
    private Button mIamBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iam_back, container, false);
        mCardsLayout = view.findViewById(R.id.iam_back_cards_layout);
        mNoCardsTv = view.findViewById(R.id.iam_back_no_cards_tv);
        mJokerIv = view.findViewById(R.id.iam_back_joker_iv);
        mIamBackBtn = view.findViewById(R.id.iam_back_btn);
        mIamBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TableActivity) requireActivity()).hideIamBackScreen();
            }
        });
        // Replays state gathered while there was no view, since the setters only stored it then.
        showCards();
        showJoker();
        mIamBackBtn.setEnabled(mButtonEnabled);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later setters skip drawing instead of touching a destroyed view.
        mCardsLayout = null;
        mNoCardsTv = null;
        mJokerIv = null;
        mIamBackBtn = null;
    }

    public void clearDiscardedCards() {
        mAutoPlayCards.clear();
        showCards();
    }

    /**
     * Adds a card that auto-play discarded for the user.
     */
    public void showAutoPlayCards(PlayingCard card, Event event) {
        // A null card is ignored; any other card is appended and the whole row is redrawn, e.g.
        // after three calls the row holds three images and the no-cards text is gone.
        if (card != null) {
            mAutoPlayCards.add(card);
            showCards();
        }
    }

    public void setJokerCard(PlayingCard card) {
        mJokerCard = card;
        showJoker();
    }

    public void enableIamBackButton() {
        setButtonEnabled(true);
    }

    public void disableIamBackButton() {
        setButtonEnabled(false);
    }

    private void setButtonEnabled(boolean enabled) {
        mButtonEnabled = enabled;
        if (mIamBackBtn != null) {
            mIamBackBtn.setEnabled(enabled);
        }
    }

    private void showCards() {
        if (mCardsLayout == null) {
            return;
        }
        // Rebuilt from the list each time, so repeated calls never stack duplicate images.
        mCardsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mCardsLayout.getContext());
        for (PlayingCard card : mAutoPlayCards) {
            ImageView cardIv = (ImageView) inflater.inflate(R.layout.item_iam_back_card, mCardsLayout, false);
            cardIv.setImageResource(Utils.getCardDrawable(cardIv.getContext(), card));
            cardIv.setContentDescription(card.getSuit() + card.getFace());
            mCardsLayout.addView(cardIv);
        }
        // An empty list shows the no-cards text in place of the row.
        mNoCardsTv.setVisibility(mAutoPlayCards.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showJoker() {
        if (mJokerIv == null) {
            return;
        }
        if (mJokerCard == null) {
            mJokerIv.setImageResource(R.drawable.closedcard);
        } else {
            mJokerIv.setImageResource(Utils.getCardDrawable(mJokerIv.getContext(), mJokerCard));
        }
    }
}
