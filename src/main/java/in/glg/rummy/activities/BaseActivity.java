package in.glg.rummy.activities;

import androidx.fragment.app.FragmentActivity;

import in.glg.rummy.engine.GameEngine;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.TableCards;
import in.glg.rummy.utils.TLog;
import in.glg.rummy.utils.Utils;

/**
 * Base of the game activities: leaving to the lobby and sending the hand's card slots.
 */
public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * There is no lobby screen in this app: going to the lobby moves the game room to the back,
     * showing what was there before it, while its tables go on (the server auto-plays the turns
     * missed); opening the app again brings the game room back.
     */
    public void showLobbyScreen() {
        moveTaskToBack(true);
    }

    /**
     * Sends the current order of the hand (cards with their slots) of one table to the game
     * server. No reply is expected.
     */
    public void sendCardSlots(TableCards tableCards) {
        try {
            GameEngine.sendRequestToEngine(getApplicationContext(), Utils.getObjXMl(tableCards), null);
        } catch (GameEngineNotRunning e) {
            TLog.e(TAG, "sendCardSlots: " + e.getLocalizedMessage());
        }
    }
}
