package in.glg.rummy.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;

/**
 * Moves a view onto a destination view (for example a card flying from the deck to a player),
 * scaling it to the destination's size on the way. The view itself is moved, so it keeps its
 * translation afterwards; callers hide or remove it in {@link AnimationListener#onAnimationEnd}.
 */
public class TransferAnimation extends Animation {

    private final View mView;
    private View mDestinationView;
    private long mDuration = 300;
    private AnimationListener mListener;

    public TransferAnimation(View view) {
        mView = view;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setListener(AnimationListener listener) {
        mListener = listener;
    }

    public TransferAnimation setDestinationView(View destinationView) {
        mDestinationView = destinationView;
        return this;
    }

    /**
     * Starts moving the view towards the destination view. Without a destination the listener
     * is told start and end at once.
     */
    @Override
    public void animate() {
        if (mDestinationView == null) {
            if (mListener != null) {
                mListener.onAnimationStart(this);
                mListener.onAnimationEnd(this);
            }
            return;
        }
        // The moving view leaves its own (small) parent, so no ancestor may clip it.
        ViewParent parent = mView.getParent();
        while (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            parent = parent.getParent();
        }

        int[] from = new int[2];
        int[] to = new int[2];
        mView.getLocationOnScreen(from);
        mDestinationView.getLocationOnScreen(to);
        float dx = to[0] - from[0] + (mDestinationView.getWidth() - mView.getWidth()) / 2f;
        float dy = to[1] - from[1] + (mDestinationView.getHeight() - mView.getHeight()) / 2f;

        ViewPropertyAnimator animator = mView.animate()
                .translationXBy(dx)
                .translationYBy(dy)
                .setDuration(mDuration);
        if (mView.getWidth() > 0 && mView.getHeight() > 0
                && mDestinationView.getWidth() > 0 && mDestinationView.getHeight() > 0) {
            animator.scaleX((float) mDestinationView.getWidth() / mView.getWidth())
                    .scaleY((float) mDestinationView.getHeight() / mView.getHeight());
        }
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(TransferAnimation.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener stays on the view's animator; drop it so a later animation of the
                // same view does not report to this one.
                mView.animate().setListener(null);
                if (mListener != null) {
                    mListener.onAnimationEnd(TransferAnimation.this);
                }
            }
        });
        animator.start();
    }
}
