package in.glg.rummy.actionmenu;

/**
 * One entry of a {@link QuickAction} menu: an id reported back on click, a title and a free tag
 * (the game stores the selected card's tag in it).
 */
public class ActionItem {

    private final int mActionId;
    private final String mTitle;
    private String mTag;

    public ActionItem(int actionId, String title) {
        mActionId = actionId;
        mTitle = title;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
