package in.glg.rummy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.glg.rummy.R;
import in.glg.rummy.fragments.TablesFragment;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.utils.Utils;

/**
 * The player's hand: a row of overlapping cards.
 * <p>
 * Every child is a card view inflated from {@code R.layout.rummy_card_item} (a LinearLayout).
 * A card that holds a card of the hand carries the tag {@code suit + face + "-" + index}, e.g.
 * {@code "s5-3"}, which TablesFragment sets when it fills the view. A child without a tag is a
 * blank gap; gaps separate the groups. The position of a child in the row is its slot.
 */
public class RummyView extends RelativeLayout {

    private static final String TAG = RummyView.class.getName();

    /** Card size and the largest step between two neighbouring cards, in dp. */
    private static final float CARD_WIDTH_DP = 56f;
    private static final float MAX_CARD_STEP_DP = 26f;
    /** Room above every card, so a selected card can be lifted (anim move_up) inside the view. */
    private static final float CARD_TOP_DP = 14f;

    /** A tag's card part: the suit letters followed by the face number, e.g. "s10". */
    private static final Pattern CARD_KEY = Pattern.compile("^(\\D*)(\\d+)$");

    private LayoutInflater mInflater;
    private TablesFragment mTableFragment;
    private LinearLayout mPlayerDiscardCard;

    public RummyView(Context context) {
        super(context);
        init(context);
    }

    public RummyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RummyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        setClipChildren(false);
    }

    /**
     * Sets the table screen that owns this hand.
     */
    public void setTableFragment(TablesFragment tableFragment) {
        mTableFragment = tableFragment;
    }

    /**
     * Removes every card and gap from the hand.
     */
    public void removeViews() {
        removeAllViews();
    }

    /**
     * The layout that holds the card views: the hand itself. Every child is a LinearLayout.
     */
    @Override
    public RelativeLayout getRootView() {
        return this;
    }

    /**
     * Returns a new, empty card for the hand; add it with one of the addCard methods.
     * <p>
     * What it returns depends on the type the caller asks for (the compiler passes an empty array
     * of the inferred type, so no argument is ever written):
     * <ul>
     * <li>{@code LinearLayout card = getCard();} a card view inflated from the card item layout,
     * to fill with an image and a tag, then {@link #addCard(LinearLayout)};</li>
     * <li>{@code PlayingCard card = getCard();} a blank PlayingCard (no suit, no face), which
     * {@link #addCard(PlayingCard)} adds as a gap between two groups.</li>
     * </ul>
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <T> T getCard(T... type) {
        Class<?> wanted = type.getClass().getComponentType();
        if (wanted.isAssignableFrom(LinearLayout.class)) {
            return (T) newCardView();
        }
        if (wanted.isAssignableFrom(PlayingCard.class)) {
            return (T) new PlayingCard();
        }
        throw new IllegalArgumentException("RummyView.getCard() gives a LinearLayout or a PlayingCard, not a " + wanted.getName());
    }

    /**
     * Appends a card view (from {@link #getCard()}) at the right end of the hand.
     */
    public void addCard(LinearLayout card) {
        if (card == null) {
            return;
        }
        if (card.getParent() != null) {
            Log.e(TAG, "addCard: the card view is already in a layout");
            return;
        }
        addView(card, new RelativeLayout.LayoutParams(dp(CARD_WIDTH_DP), LayoutParams.WRAP_CONTENT));
        arrangeCards(getWidth());
    }

    /**
     * Appends a card at the right end of the hand. A blank card (null, or without suit or face,
     * as {@link #getCard()} gives it) becomes a gap that closes the group before it; a full card
     * is shown face up with the tag {@code suit + face + "-" + index}.
     */
    public void addCard(PlayingCard card) {
        LinearLayout view = newCardView();
        if (card == null || isEmpty(card.getSuit()) || isEmpty(card.getFace())) {
            view.setVisibility(View.INVISIBLE);
        } else {
            String key = card.getSuit() + card.getFace();
            ImageView image = view.findViewById(R.id.cardImageView);
            image.setImageResource(Utils.getCardDrawable(getContext(), card));
            String tag = key + "-" + (card.getIndex() != null ? card.getIndex() : String.valueOf(getChildCount()));
            image.setTag(tag);
            view.setTag(tag);
        }
        addCard(view);
    }

    /**
     * The view of the card the player is discarding or showing. It is kept outside the row of
     * cards; the table screen hides it when the player shows or declares.
     */
    public View getPlayerDiscardCard() {
        if (mPlayerDiscardCard == null) {
            mPlayerDiscardCard = newCardView();
            mPlayerDiscardCard.setVisibility(View.INVISIBLE);
        }
        return mPlayerDiscardCard;
    }

    /**
     * The cards as they are grouped on screen, left to right: each run of cards between two gaps
     * is one group. Each card has its suit, face and index (from its tag); empty groups are left
     * out.
     */
    public ArrayList<ArrayList<PlayingCard>> getUpdatedCardsGroup() {
        ArrayList<ArrayList<PlayingCard>> groups = new ArrayList<>();
        ArrayList<PlayingCard> group = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            PlayingCard card = cardFromTag(getChildAt(i).getTag());
            if (card == null) {
                if (!group.isEmpty()) {
                    groups.add(group);
                    group = new ArrayList<>();
                }
            } else {
                group.add(card);
            }
        }
        if (!group.isEmpty()) {
            groups.add(group);
        }
        return groups;
    }

    /**
     * The cards of the hand, left to right, each with its slot: its position in the row, where
     * gaps count too, so the groups can be rebuilt from the slots (an unused slot is a gap).
     */
    public ArrayList<PlayingCard> getUpdateCardsSlots() {
        ArrayList<PlayingCard> cards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            PlayingCard card = cardFromTag(getChildAt(i).getTag());
            if (card != null) {
                card.setSlot(String.valueOf(i));
                cards.add(card);
            }
        }
        return cards;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Changing layout params inside a layout pass would be ignored until the next one.
            post(new Runnable() {
                @Override
                public void run() {
                    arrangeCards(w);
                }
            });
        }
    }

    /**
     * Places the cards left to right, overlapping, the row centred in the view. The step between
     * two cards shrinks when the row would be wider than the view.
     */
    private void arrangeCards(int width) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cardWidth = dp(CARD_WIDTH_DP);
        int step = dp(MAX_CARD_STEP_DP);
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available > 0 && count > 1 && cardWidth + (count - 1) * step > available) {
            step = Math.max(1, (available - cardWidth) / (count - 1));
        }
        int rowWidth = cardWidth + (count - 1) * step;
        int start = available > rowWidth ? (available - rowWidth) / 2 : 0;
        int top = dp(CARD_TOP_DP);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
            lp.width = cardWidth;
            lp.leftMargin = start + i * step;
            lp.topMargin = top;
            child.setLayoutParams(lp);
        }
    }

    private LinearLayout newCardView() {
        return (LinearLayout) mInflater.inflate(R.layout.rummy_card_item, this, false);
    }

    /**
     * Reads a card tag {@code suit + face + "-" + index}; null for a gap or any other tag.
     */
    private static PlayingCard cardFromTag(Object tag) {
        if (tag == null) {
            return null;
        }
        String text = tag.toString();
        int dash = text.lastIndexOf('-');
        String key = dash >= 0 ? text.substring(0, dash) : text;
        Matcher m = CARD_KEY.matcher(key);
        if (!m.matches()) {
            return null;
        }
        PlayingCard card = new PlayingCard();
        card.setSuit(m.group(1));
        card.setFace(m.group(2));
        if (dash >= 0) {
            card.setIndex(text.substring(dash + 1));
        }
        return card;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
