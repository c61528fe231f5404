package in.glg.rummy.actionmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import in.glg.rummy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up menu shown above a view (the selected cards), with one button per
 * {@link ActionItem}. Clicking a button reports the item to the
 * {@link OnActionItemClickListener}; the menu stays up until {@link #dismiss()}.
 */
public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final PopupWindow mWindow;
    private final LinearLayout mItemsLayout;
    private final List<ActionItem> mItems = new ArrayList<>();
    private OnActionItemClickListener mListener;

    /**
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL} layout of the buttons
     */
    public QuickAction(Context context, int orientation) {
        View root = LayoutInflater.from(context).inflate(R.layout.quick_action_popup, null);
        mItemsLayout = root.findViewById(R.id.quick_action_items);
        mItemsLayout.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Adds a button for {@code item}; if the menu is showing it grows at once.
     */
    public void addActionItem(ActionItem item) {
        final int pos = mItems.size();
        mItems.add(item);
        Button button = (Button) LayoutInflater.from(mItemsLayout.getContext())
                .inflate(R.layout.quick_action_item, mItemsLayout, false);
        button.setText(item.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
            }
        });
        mItemsLayout.addView(button);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the menu centred above {@code anchor} (below it when there is no room above). Calling
     * it again moves the menu to the new anchor.
     */
    public void show(View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        View content = mWindow.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = Math.max(0, location[0] + anchor.getWidth() / 2 - width / 2);
        int y = location[1] - height;
        if (y < 0) {
            y = location[1] + anchor.getHeight();
        }
        if (mWindow.isShowing()) {
            mWindow.update(x, y, width, height);
        } else {
            mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void dismiss() {
        if (mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    /**
     * Told which item of which menu was clicked.
     */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
