/*
 * Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip (the
 * "android-simple-tooltip" library), which no registry here serves. Only the members the app
 * calls are provided: the Builder (anchorView, text, gravity, animated, arrowColor,
 * backgroundColor, transparentOverlay, build), show() and dismiss(). show() puts the text, with
 * an arrow pointing at the anchor, in a PopupWindow next to the anchor on the side given by
 * gravity; animated makes it bob gently; a non-transparent overlay dims the screen behind it
 * without catching touches.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Builder mBuilder;
    private PopupWindow mPopup;
    private PopupWindow mOverlay;
    private ObjectAnimator mAnimator;

    private SimpleTooltip(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Shows the tooltip next to the anchor view. The anchor must be attached to a window.
     */
    public void show() {
        final Builder b = mBuilder;
        View anchor = b.anchorView;
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        Context context = b.context;
        float density = context.getResources().getDisplayMetrics().density;
        int side = side(b.gravity);

        TextView textView = new TextView(context);
        textView.setText(b.text);
        int pad = (int) (8 * density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setBackgroundColor(b.backgroundColor);
        textView.setTextColor(isLight(b.backgroundColor) ? Color.BLACK : Color.WHITE);

        ArrowView arrow = new ArrowView(context, b.arrowColor, side);
        LinearLayout content = new LinearLayout(context);
        boolean vertical = side == Gravity.TOP || side == Gravity.BOTTOM;
        content.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                (int) ((vertical ? 16 : 8) * density), (int) ((vertical ? 8 : 16) * density));
        // The arrow sits on the side of the text that faces the anchor.
        if (side == Gravity.BOTTOM || side == Gravity.RIGHT) {
            content.addView(arrow, arrowParams);
            content.addView(textView);
        } else {
            content.addView(textView);
            content.addView(arrow, arrowParams);
        }

        if (!b.transparentOverlay) {
            View dim = new View(context);
            dim.setBackgroundColor(0x66000000);
            View root = anchor.getRootView();
            mOverlay = new PopupWindow(dim, root.getWidth(), root.getHeight(), false);
            mOverlay.setTouchable(false);
            mOverlay.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }

        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int x = loc[0] + anchor.getWidth() / 2 - w / 2;
        int y = loc[1] + anchor.getHeight() / 2 - h / 2;
        switch (side) {
            case Gravity.TOP:
                y = loc[1] - h;
                break;
            case Gravity.BOTTOM:
                y = loc[1] + anchor.getHeight();
                break;
            case Gravity.LEFT:
                x = loc[0] - w;
                break;
            case Gravity.RIGHT:
                x = loc[0] + anchor.getWidth();
                break;
            default:
                break;
        }
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setClippingEnabled(false);
        mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);

        if (b.animated) {
            float distance = 4 * density;
            String property = vertical ? "translationY" : "translationX";
            mAnimator = ObjectAnimator.ofFloat(content, property, -distance, distance);
            mAnimator.setDuration(800);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.start();
        }
    }

    /**
     * Removes the tooltip (and its overlay) from the screen.
     */
    public void dismiss() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        if (mOverlay != null && mOverlay.isShowing()) {
            mOverlay.dismiss();
        }
    }

    /** Reduces START/END to LEFT/RIGHT; anything else but TOP/BOTTOM means centred. */
    private static int side(int gravity) {
        switch (gravity) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
            case Gravity.LEFT:
            case Gravity.RIGHT:
                return gravity;
            case Gravity.START:
                return Gravity.LEFT;
            case Gravity.END:
                return Gravity.RIGHT;
            default:
                return Gravity.CENTER;
        }
    }

    private static boolean isLight(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) < 128 || brightness > 128;
    }

    /** A filled triangle pointing from the tooltip text towards the anchor. */
    private static final class ArrowView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mSide;

        ArrowView(Context context, int color, int side) {
            super(context);
            mPaint.setColor(color);
            mSide = side;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            mPath.reset();
            switch (mSide) {
                case Gravity.TOP: // tooltip above the anchor: point down
                    mPath.moveTo(0, 0);
                    mPath.lineTo(w, 0);
                    mPath.lineTo(w / 2, h);
                    break;
                case Gravity.BOTTOM: // below the anchor: point up
                    mPath.moveTo(0, h);
                    mPath.lineTo(w, h);
                    mPath.lineTo(w / 2, 0);
                    break;
                case Gravity.LEFT: // left of the anchor: point right
                    mPath.moveTo(0, 0);
                    mPath.lineTo(0, h);
                    mPath.lineTo(w, h / 2);
                    break;
                case Gravity.RIGHT: // right of the anchor: point left
                    mPath.moveTo(w, 0);
                    mPath.lineTo(w, h);
                    mPath.lineTo(0, h / 2);
                    break;
                default:
                    return;
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private int arrowColor = Color.BLACK;
        private int backgroundColor = Color.BLACK;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        /**
         * Unlike the library, whose build() throws IllegalArgumentException when no anchor view is
         * given, this stub builds without any check. A null anchor then only makes show() return
         * without showing anything.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
