/*
 * Sends a login and then a join_table request through GameEngine to a GameServer started on this
 * machine, and checks the replies and the two events that follow the join. Replies reach
 * OnResponseListener callbacks and events reach the EventBus subscriber. Both add to one list, and
 * next() takes the first item of the wanted type from it while idling the main looper.
 */
package in.glg.rummy.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.requests.JoinTableRequest;
import in.glg.rummy.api.requests.LoginRequest;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.models.Event;
import in.glg.rummy.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import stubs.game.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameEngineTest {
    /**
     * A copy-on-write list lets next() remove an item while it iterates, and lets callbacks add
     * items at the same time without a ConcurrentModificationException.
     */
    private final List<Object> mGot = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(Event event) {
        mGot.add(event);
    }

    private void send(Object request, Class<?> replyType) throws Exception {
        GameEngine.sendRequestToEngine(null, Utils.getObjXMl(request), new OnResponseListener(replyType) {
            @Override
            public void onResponse(Object response) {
                mGot.add(response);
            }
        });
    }

    private <T> T next(Class<T> type) throws Exception {
        // This runs at most 250 rounds with a 20 ms sleep after each, about 5 s in all. Each round
        // idles the main looper so that posted replies and events are delivered. Checking that
        // remove() returned true keeps one item from being handed out twice.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object o : mGot) {
                if (type.isInstance(o) && mGot.remove(o)) {
                    return type.cast(o);
                }
            }
        }
        throw new AssertionError(type);
    }

    @Test
    public void loginAndJoinRoundTrip() throws Exception {
        // Port 0 leaves the choice of port to the server, and getPort() gives back the port it
        // took.
        GameServer server = GameServer.start(0);
        try {
            GameEngine.getInstance().start("127.0.0.1", server.getPort());
            EventBus.getDefault().register(this);
            LoginRequest login = new LoginRequest();
            login.setCommand("login");
            login.setNickName("player1");
            login.setUuid(Utils.generateUuid());
            send(login, LoginResponse.class);
            LoginResponse user = next(LoginResponse.class);
            JoinTableRequest join = new JoinTableRequest();
            join.setCommand("join_table");
            join.setUserId(user.getUserId());
            join.setUuid(Utils.generateUuid());
            send(join, JoinTableResponse.class);
            JoinTableResponse table = next(JoinTableResponse.class);
            assertEquals("200", table.getCode());
            // The user id is compared as text. The test expects the event carrying the user id to
            // arrive before the one carrying the table id.
            assertEquals(user.getUserId(), "" + next(Event.class).getUserId());
            assertEquals(table.getTableId(), next(Event.class).getTableId());
        } finally {
            EventBus.getDefault().unregister(this);
            GameEngine.getInstance().stop();
            server.stop();
        }
    }
}
