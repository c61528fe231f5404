package in.glg.rummy;

import android.app.Application;

import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.models.Event;
import in.glg.rummy.utils.SoundPoolManager;
import in.glg.rummy.utils.VibrationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide game state: the logged-in user, the ids of the tables the user has joined and the
 * table events cached for a table screen that was not listening yet.
 */
public class RummyApplication extends Application {

    private LoginResponse mUserData;
    private final List<String> mJoinedTableIds = new ArrayList<>();
    private final List<Event> mEventList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SoundPoolManager.getInstance().init(this);
        VibrationManager.getInstance().init(this);
    }

    public LoginResponse getUserData() {
        return mUserData;
    }

    public void setUserData(LoginResponse userData) {
        mUserData = userData;
    }

    /**
     * The ids of the joined tables, in joining order (live list).
     */
    public List<String> getJoinedTableIds() {
        return mJoinedTableIds;
    }

    /**
     * Adds {@code tableId} to the joined tables, once.
     */
    public void setJoinedTableIds(String tableId) {
        if (tableId != null && !mJoinedTableIds.contains(tableId)) {
            mJoinedTableIds.add(tableId);
        }
    }

    /**
     * Removes {@code tableId} from the joined tables (the user left it).
     */
    public void refreshTableIds(String tableId) {
        mJoinedTableIds.remove(tableId);
    }

    /**
     * Events that arrived for a joined table before its table screen listened; the table screen
     * replays them once it has the table details.
     */
    public List<Event> getEventList() {
        return mEventList;
    }
}
