package in.glg.rummy.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import in.glg.rummy.api.OnResponseListener;
import in.glg.rummy.api.Xml;
import in.glg.rummy.enums.GameEvent;
import in.glg.rummy.exceptions.GameEngineNotRunning;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client side of the game protocol: one TCP connection to the game server carrying UTF-8 XML
 * messages, each ended by a NUL byte. Requests go out on a writer thread. Of the server's messages,
 * {@code <reply uuid="..">} goes to the OnResponseListener registered under that uuid,
 * {@code <event>} is posted on EventBus as an Event and {@code <request>} as an EngineRequest; all
 * of them on the main thread. A lost connection posts GameEvent.SERVER_DISCONNECTED.
 */
public class GameEngine {
    private static final String TAG = GameEngine.class.getName();
    /** How long a listener waits for its reply before it gets onResponse(null). */
    public static final long REPLY_TIMEOUT_MS = 30000;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final Pattern ROOT = Pattern.compile("<\\s*([A-Za-z_][\\w.-]*)([^>]*)>", Pattern.DOTALL);
    private static final Pattern UUID_ATTR = Pattern.compile("\\suuid\\s*=\\s*[\"']([^\"']*)[\"']");

    private static final GameEngine INSTANCE = new GameEngine();

    private final Map<String, OnResponseListener> mListeners = new ConcurrentHashMap<>();
    private final ScheduledExecutorService mTimeouts = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "GameEngine-timeouts"));
    private volatile Socket mSocket;
    private volatile ExecutorService mWriter;

    private GameEngine() {
    }

    public static GameEngine getInstance() {
        return INSTANCE;
    }

    /** Connects to the game server and starts reading. Call it off the main thread. */
    public synchronized void start(String host, int port) throws IOException {
        if (isRunning()) {
            return;
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        socket.setTcpNoDelay(true);
        mSocket = socket;
        mWriter = Executors.newSingleThreadExecutor(r -> daemon(r, "GameEngine-writer"));
        daemon(() -> readLoop(socket), "GameEngine-reader").start();
        Log.d(TAG, "connected to " + host + ":" + port);
    }

    public boolean isRunning() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** Closes the connection; pending listeners are dropped and no disconnect event is posted. */
    public synchronized void stop() {
        Socket socket = mSocket;
        detach();
        mListeners.clear();
        closeQuietly(socket);
    }

    /** Forgets the connection and shuts its writer down; the caller holds the lock. */
    private void detach() {
        mSocket = null;
        if (mWriter != null) {
            mWriter.shutdown();
            mWriter = null;
        }
    }

    /**
     * Sends one request. The listener (may be null) is registered under the request's uuid
     * attribute and called once on the main thread with the parsed reply, or with null.
     */
    public static void sendRequestToEngine(Context context, String xml, OnResponseListener listener)
            throws GameEngineNotRunning {
        INSTANCE.send(xml, listener);
    }

    private void send(String xml, final OnResponseListener listener) throws GameEngineNotRunning {
        final Socket socket = mSocket;
        ExecutorService writer = mWriter;
        if (!isRunning() || writer == null) {
            throw new GameEngineNotRunning("The game engine is not connected");
        }
        if (xml == null) {
            Log.e(TAG, "sendRequestToEngine: no xml");
            deliver(listener, null);
            return;
        }
        final String uuid = attribute(xml, UUID_ATTR);
        if (listener != null && uuid != null && !uuid.isEmpty()) {
            mListeners.put(uuid, listener);
            mTimeouts.schedule(() -> {
                if (mListeners.remove(uuid, listener)) {
                    Log.e(TAG, "no reply for " + uuid);
                    deliver(listener, null);
                }
            }, REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        final byte[] frame = (xml + '\0').getBytes(StandardCharsets.UTF_8);
        try {
            writer.execute(() -> {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(frame);
                    out.flush();
                    Log.d(TAG, "sent " + xml);
                } catch (IOException e) {
                    Log.e(TAG, "write failed: " + e);
                    closeQuietly(socket);
                }
            });
        } catch (Exception e) {
            throw new GameEngineNotRunning("The game engine is not connected");
        }
    }

    private void readLoop(Socket socket) {
        try {
            Xml.readFrames(socket.getInputStream(), xml -> {
                try {
                    dispatch(xml);
                } catch (Exception e) {
                    Log.e(TAG, "cannot handle " + xml + ": " + e);
                }
            });
        } catch (IOException e) {
            Log.d(TAG, "read ended: " + e);
        }
        closeQuietly(socket);
        onDisconnected(socket);
    }

    private void dispatch(String xml) throws Exception {
        String body = xml.trim();
        if (body.startsWith("<?")) {
            body = body.substring(body.indexOf("?>") + 2).trim();
        }
        Matcher root = ROOT.matcher(body);
        if (!root.lookingAt()) {
            Log.e(TAG, "not a message: " + xml);
            return;
        }
        String name = root.group(1);
        Log.d(TAG, "received " + xml);
        if (name.equals("reply")) {
            String uuid = attribute(root.group(0), UUID_ATTR);
            OnResponseListener listener = uuid == null ? null : mListeners.remove(uuid);
            if (listener != null) {
                Object response;
                try {
                    response = Xml.read(listener.getResponseClass(), body);
                } catch (Exception e) {
                    Log.e(TAG, "cannot parse reply into " + listener.getResponseClass().getSimpleName() + ": " + e);
                    response = null;
                }
                deliver(listener, response);
            }
        } else if (name.equals("event")) {
            post(Xml.read(Event.class, body));
        } else if (name.equals("request")) {
            post(Xml.read(EngineRequest.class, body));
        } else {
            Log.e(TAG, "unknown message " + name);
        }
    }

    private void onDisconnected(Socket socket) {
        synchronized (this) {
            if (mSocket != socket) {
                return; // stopped on purpose, or already replaced by a new connection
            }
            detach();
        }
        List<OnResponseListener> pending = new ArrayList<>(mListeners.values());
        mListeners.clear();
        for (OnResponseListener listener : pending) {
            deliver(listener, null);
        }
        post(GameEvent.SERVER_DISCONNECTED);
    }

    private void deliver(final OnResponseListener listener, final Object response) {
        if (listener != null) {
            mainHandler().post(() -> listener.onResponse(response));
        }
    }

    private void post(final Object message) {
        mainHandler().post(() -> EventBus.getDefault().post(message));
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static String attribute(String xml, Pattern pattern) {
        int end = xml.indexOf('>');
        Matcher m = pattern.matcher(end < 0 ? xml : xml.substring(0, end));
        return m.find() ? m.group(1) : null;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
