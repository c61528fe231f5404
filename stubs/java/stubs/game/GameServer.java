package stubs.game;

import in.glg.rummy.api.Xml;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.TableDeatailResponse;
import in.glg.rummy.api.response.TableExtraResponce;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.Levels;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the rummy game server ("the engine" that in.glg.rummy.engine.GameEngine talks to).
 * It listens on loopback and speaks the app's protocol: UTF-8 XML messages ended by a NUL byte,
 * written and read with the app's own model classes and api.Xml codec.
 *
 * <p>Client messages are {@code <request command="..">}, {@code <event event_name="..">} (client
 * events such as CARD_PICK) and {@code <reply uuid="..">} (answers to the server's requests). Each
 * is dispatched by its command or event name to a {@link Handler}; every message gets a
 * {@code <reply uuid=".." code="200"/>}, unless its handler answers otherwise.
 *
 * <p>Handled here: login, join_table (the user plus one robot at a fresh table), autoplaystatus,
 * get_table_details, get_table_extra, get_tournament_details, get_level_timer; the deal's
 * CARD_PICK, CARD_DISCARD, SHOW, check_meld and meld go to the sender's {@link Table};
 * search_join_table (see {@link #searchJoinTable}). {@link Actions}, {@link Pool} and
 * {@link Tourney} register the rest.
 *
 * <p>Settings (System properties): rummy.engine.port (main only, default 8766), rummy.table.type
 * (PR_JOKER; also PR_NOJOKER, BEST_OF_2, BEST_OF_3, 101_POOL, 201_POOL), rummy.table.cost
 * (CASH_CASH or FUNCHIPS_FUNCHIPS), rummy.table.maxplayer (2 or 6).
 */
public class GameServer {
    /** Handles one client message. */
    public interface Handler {
        void handle(Client client, Msg msg) throws Exception;
    }

    private final ServerSocket mServer;
    private final Map<String, Handler> mHandlers = new HashMap<>();
    final Map<String, Table> mTables = new ConcurrentHashMap<>();
    private final List<Client> mClients = new CopyOnWriteArrayList<>();
    private final List<Msg> mReceived = new CopyOnWriteArrayList<>();
    private final AtomicInteger mIds = new AtomicInteger();
    private volatile boolean mStopped;

    private GameServer(ServerSocket server) {
        mServer = server;
        on("login", this::login);
        on("join_table", this::joinTable);
        on("search_join_table", this::searchJoinTable);
        onTable("CARD_PICK", Table::pick);
        onTable("CARD_DISCARD", Table::discard);
        onTable("SHOW", Table::show);
        onTable("check_meld", Table::checkMeld);
        onTable("meld", Table::meld);
        on("autoplaystatus", (c, m) -> c.reply(m, new JoinTableResponse(), "code", "200"));
        on("get_table_details", this::tableDetails);
        on("get_table_extra", this::tableExtra);
        on("get_tournament_details", this::tournament);
        on("get_level_timer", this::tournament);
        Tourney.register(this);
        Actions.register(this);
        Pool.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see {@link #getPort()}). */
    public static GameServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        GameServer server = new GameServer(socket);
        thread(server::acceptLoop, "GameServer-accept");
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("rummy.engine.port", 8766);
        GameServer server = start(port);
        System.out.println("GameServer (stand-in) listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Registers (or replaces) the handler of a command or event name. */
    public void on(String name, Handler handler) {
        mHandlers.put(name.toLowerCase(), handler);
    }

    /** The messages received so far with this command or event name (ignoring case), oldest first. */
    public List<Msg> received(String key) {
        List<Msg> found = new ArrayList<>();
        for (Msg msg : mReceived) {
            if (msg.key().equalsIgnoreCase(key)) {
                found.add(msg);
            }
        }
        return found;
    }

    /**
     * The messages received with this command or event name whose handling has ended, oldest first:
     * what they change at the server has happened (received lists a message as soon as it comes).
     */
    public List<Msg> handled(String key) {
        List<Msg> found = received(key);
        found.removeIf(msg -> !msg.handled);
        return found;
    }

    public Table getTable(String tableId) {
        return mTables.get(tableId);
    }

    public void stop() {
        mStopped = true;
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        for (Client client : mClients) {
            client.close();
        }
    }

    // ---- handlers -------------------------------------------------------------------------

    private void login(Client c, Msg m) throws Exception {
        c.userId = String.valueOf(101 + mIds.getAndIncrement());
        c.nickName = m.get("nick_name", "player" + c.userId);
        c.reply(m, Pool.account(c, new LoginResponse()), "code", "200", "userId", c.userId, "nickName", c.nickName);
    }

    private void joinTable(Client c, Msg m) throws Exception {
        if (c.userId == null) {
            c.userId = m.get("user_id", String.valueOf(101 + mIds.getAndIncrement()));
            c.nickName = m.get("nick_name", "player" + c.userId);
        }
        Table table = new Table(String.valueOf(1001 + mIds.getAndIncrement()),
                m.get("table_type", System.getProperty("rummy.table.type", "PR_JOKER")),
                m.get("table_cost", System.getProperty("rummy.table.cost", "CASH_CASH")),
                Integer.parseInt(m.get("max_players", System.getProperty("rummy.table.maxplayer", "2"))));
        mTables.put(table.id, table);
        Table.Seat me = table.sit(c, c.userId, c.nickName);
        Table.Seat robot = table.sit(null, String.valueOf(901 + mIds.getAndIncrement()), "Robo");
        c.table = table;
        c.reply(m, new JoinTableResponse(), "code", "200", "tableId", table.id);
        for (Table.Seat seat : Arrays.asList(me, robot)) {
            c.send(event("PLAYER_JOIN", table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                    "seat", String.valueOf(seat.place), "tableJoinAs", "play", "buyinamount", seat.chips,
                    "deviceId", "stub", "playerLevel", "1"));
        }
    }

    /**
     * search_join_table: seats the player at a new table like the one asked for (join_table). TABLE_FULL
     * (423) when rummy.server.tables tables (100) already have players; LOW_BALANCE (402) when the
     * chips the player leaves their table with are below the new table's buy-in.
     */
    private void searchJoinTable(Client c, Msg m) throws Exception {
        Table old = c.tableOf(m);
        int inUse = 0;
        for (Table t : mTables.values()) {
            inUse += t.inUse() ? 1 : 0;
        }
        Table.Seat seat = old == null ? null : old.seatOf(c);
        String type = m.get("table_type", old != null ? old.type : System.getProperty("rummy.table.type", "PR_JOKER"));
        if (inUse >= Integer.getInteger("rummy.server.tables", 100)) {
            c.reply(m, new JoinTableResponse(), "code", "423", "message", "This table is full");
        } else if (seat != null && Integer.parseInt(seat.chips) < Table.buyIn(type)) {
            c.reply(m, new JoinTableResponse(), "code", "402", "message", "Low balance");
        } else {
            if (old != null) {
                old.leave(c);
            }
            joinTable(c, m);
        }
    }

    /** A message handled by the sender's table. */
    private interface TableHandler {
        void handle(Table table, Client client, Msg msg) throws Exception;
    }

    /** Registers a message of the sender's table; 404 when they sit at none. */
    private void onTable(String name, TableHandler handler) {
        on(name, (c, m) -> {
            Table table = c.tableOf(m);
            if (table == null) {
                c.reply(m, new JoinTableResponse(), "code", "404");
            } else {
                handler.handle(table, c, m);
            }
        });
    }

    private void tableDetails(Client c, Msg m) throws Exception {
        Table table = mTables.get(m.get("table_id", ""));
        if (table == null) {
            c.reply(m, new TableDeatailResponse(), "code", "404", "tableId", m.get("table_id", null));
            return;
        }
        c.reply(m, new TableDeatailResponse(), "code", "200", "tableId", table.id, "tournamentTable", "no",
                "timestamp", now(), "tableDetails", table.details());
        Actions.detailsSent(c, table);
    }

    private void tableExtra(Client c, Msg m) throws Exception {
        Table table = mTables.get(m.get("table_id", ""));
        c.reply(m, new TableExtraResponce(), "code", table == null ? "404" : "200", "tableId", m.get("table_id", null));
        if (table != null) {
            table.opened(c);
        }
    }

    /** get_tournament_details and get_level_timer when no {@link Tourney} runs: one level, for any tournament id. */
    private void tournament(Client c, Msg m) throws Exception {
        String command = m.get("command", "");
        if (m.get("tournament_id", null) == null) {
            c.reply(m, new TournamentDetailsResponse(), "code", "404", "data", command);
        } else if (command.equals("get_tournament_details")) {
            c.reply(m, new TournamentDetailsResponse(), "code", "200", "data", command,
                    "levels", new ArrayList<>(Arrays.asList(fill(new Levels(), "level", "1", "minimumchips", "100"))));
        } else {
            c.reply(m, new TournamentDetailsResponse(), "code", "200", "data", command, "leveldetails", "Level 1",
                    "entry", "0", "finalprize", "false", "prize", "0", "nextlevelrebuyin", "0",
                    "currentlevelminimumchips", "100", "nextlevelminchips", "200",
                    "leveltimer", String.valueOf(System.currentTimeMillis() / 1000 + 600));
        }
    }

    // ---- plumbing ---------------------------------------------------------------------------

    private void acceptLoop() {
        while (!mStopped) {
            try {
                Client client = new Client(mServer.accept());
                mClients.add(client);
                thread(client::readLoop, "GameServer-client");
            } catch (IOException e) {
                if (!mStopped) {
                    System.err.println("GameServer: accept failed: " + e);
                }
            }
        }
    }

    void dispatch(Client client, Msg msg) {
        mReceived.add(msg);
        Handler handler = mHandlers.get(msg.key().toLowerCase());
        try {
            if (handler != null) {
                handler.handle(client, msg);
            } else {
                client.reply(msg, new JoinTableResponse(), "code", "200");
            }
        } catch (Exception e) {
            System.err.println("GameServer: " + msg.key() + " failed: " + e);
            e.printStackTrace();
        } finally {
            msg.handled = true;
        }
    }

    /** A pushed event for a table, with fields set by name (see {@link #fill}). */
    public static Event event(String name, String tableId, Object... fields) {
        return fill(fill(new Event(), fields), "eventName", name, "tableId", tableId);
    }

    /** Sets private fields of a model object by name: fill(obj, "tableId", "1001", "code", "200"). */
    public static <T> T fill(T object, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            Field field = field(object.getClass(), (String) nameValues[i]);
            try {
                field.setAccessible(true);
                field.set(object, nameValues[i + 1]);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException(type.getSimpleName() + " has no field " + name);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Thread thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** One received message: its root element name, attributes and DOM. */
    public static class Msg {
        public final String xml;
        public final String root;
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public final Element dom;
        /** Set once the message's handler has run (see {@link #handled}). */
        volatile boolean handled;

        Msg(String xml) throws Exception {
            this.xml = xml;
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            root = dom.getTagName();
            NamedNodeMap map = dom.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            }
        }

        public String get(String name, String otherwise) {
            String value = attrs.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        /** The command or event name; "reply" for an answer to a server request. */
        public String key() {
            return get("command", get("event_name", root));
        }
    }

    /** One connected app. */
    public class Client {
        private final Socket mSocket;
        public volatile String userId;
        public volatile String nickName;
        /** The table joined last. */
        public volatile Table table;

        Client(Socket socket) {
            mSocket = socket;
        }

        /** The table a message names (table_id), where this client sits at it; else the table joined last. */
        public Table tableOf(Msg m) {
            Table named = mTables.get(m.get("table_id", ""));
            return named != null && named.seatOf(this) != null ? named : table;
        }

        /** Sends a model object (a reply, Event or EngineRequest) as one frame. */
        public void send(Object message) throws Exception {
            byte[] frame = (Xml.write(message) + '\0').getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                OutputStream out = mSocket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        }

        /** Answers msg with a reply object whose fields are set by name; the uuid is msg's. */
        public void reply(Msg msg, Object reply, Object... fields) throws Exception {
            send(fill(fill(reply, fields), "uuid", msg.attrs.get("uuid")));
        }

        public boolean isOpen() {
            return !mSocket.isClosed();
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }

        void readLoop() {
            try {
                Xml.readFrames(mSocket.getInputStream(), xml -> {
                    try {
                        dispatch(this, new Msg(xml));
                    } catch (Exception e) {
                        System.err.println("GameServer: bad message " + xml + ": " + e);
                    }
                });
            } catch (IOException ignored) {
            }
            close();
            mClients.remove(this);
            Table t = table;
            if (t != null) {
                t.left(this);
            }
        }
    }
}
