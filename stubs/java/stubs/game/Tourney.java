package stubs.game;

import static stubs.game.GameServer.event;
import static stubs.game.GameServer.fill;

import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.TableDeatailResponse;
import in.glg.rummy.api.response.TournamentDetailsResponse;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Levels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in game server's small tournament. With the setting rummy.table.type=tournament the
 * server seats a joining user at a tournament table instead of a cash table: the first join opens
 * the tournament (id 7001) with robots, tables of two (the user and Robo1, then the other robots
 * in pairs) and every entrant holding the starting chips. The join reply carries the tournament
 * id, after a TOURNEY_BALANCE event with the user's chips.
 *
 * <p>Levels: level n needs 100 * n * n chips and lasts the level time; get_tournament_details
 * answers the levels, get_level_timer the current level (entry, prize pool = 90% of the entries,
 * rebuy price, this and the next level's minimum, the level's end in seconds). At a level's end
 * (its timer, or {@link #endLevel()}) it sends level_end, plays one hand at each robots-only
 * table (a seeded random pot from the loser to the winner; a robot left with no chips is
 * eliminated), then offers a rebuy (tournament_rebuyin event; the answer is the request
 * tournament_rebuyin with the offer's amount and level; it buys the starting chips) to each
 * entrant below the next level's minimum: robots always take it, the user has the rebuy time to
 * answer, else is disqualified. Eliminated (PLAYER_ELIMINATE and PLAYER_QUIT at the table),
 * disqualified and leaving entrants rank last among those still in; ties keep the entry order.
 * A user left alone at a table is moved to a new table with a robot of the fullest other table
 * (EngineRequest request_join_table). After the last level, or with one entrant left, it sends
 * tournament_result (ranks and chips) and end_tournament; otherwise level_start and players_rank.
 * leave_tournament takes the user out.
 *
 * <p>Settings (System properties): rummy.tourney.players (entrants, 4), rummy.tourney.entry (100;
 * 0 = free), rummy.tourney.chips (starting chips, 1000), rummy.tourney.levels (3),
 * rummy.tourney.level (seconds a level lasts, 120), rummy.tourney.rebuytime (seconds to answer a
 * rebuy, 30); the seed is rummy.game.seed.
 */
public class Tourney {
    private static final Map<GameServer, Tourney> TOURNEYS = Collections.synchronizedMap(new WeakHashMap<>());

    /** One player of the tournament; client null = a robot. */
    public static class Entrant {
        public final GameServer.Client client;
        public final String userId;
        public final String nick;
        public int chips;
        public int rank;
        public int rebuys;
        public boolean out;
        public Table table;
        String offerLevel;
        ScheduledFuture<?> offerTimeout;

        Entrant(GameServer.Client client, String userId, String nick, int chips) {
            this.client = client;
            this.userId = userId;
            this.nick = nick;
            this.chips = chips;
        }
    }

    public final String id = "7001";
    public final List<Entrant> entrants = new ArrayList<>();
    public int level;
    public long levelEnd;
    public boolean ended;
    private final GameServer mServer;
    private final int mEntry = Integer.getInteger("rummy.tourney.entry", 100);
    private final int mChips = Integer.getInteger("rummy.tourney.chips", 1000);
    private final int mLevels = Integer.getInteger("rummy.tourney.levels", 3);
    private final long mLevelSecs = Long.getLong("rummy.tourney.level", 120L);
    private final int mRebuySecs = Integer.getInteger("rummy.tourney.rebuytime", 30);
    private final long mSeed = Long.getLong("rummy.game.seed", 1L);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameServer-tourney");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> mLevelTimer;
    private int mTables;

    private Tourney(GameServer server) {
        mServer = server;
    }

    /** Hooks the tournament into the server when its setting asks for tournament tables. */
    public static void register(GameServer server) {
        if (!"tournament".equalsIgnoreCase(System.getProperty("rummy.table.type"))) {
            return;
        }
        Tourney tourney = new Tourney(server);
        TOURNEYS.put(server, tourney);
        server.on("join_table", tourney::join);
        server.on("get_table_details", tourney::tableDetails);
        server.on("get_tournament_details", tourney::details);
        server.on("get_level_timer", tourney::details);
        server.on("tournament_rebuyin", tourney::rebuy);
        server.on("leave_tournament", tourney::leave);
    }

    /** The server's tournament, or null when it runs none. */
    public static Tourney of(GameServer server) {
        return TOURNEYS.get(server);
    }

    // ---- requests ---------------------------------------------------------------------------

    private synchronized void join(GameServer.Client c, GameServer.Msg m) throws Exception {
        if (c.userId == null) {
            c.userId = m.get("user_id", "101");
            c.nickName = m.get("nick_name", "player" + c.userId);
        }
        if (entrants.isEmpty()) {
            entrants.add(new Entrant(c, c.userId, c.nickName, mChips));
            int players = Math.max(2, Integer.getInteger("rummy.tourney.players", 4));
            for (int i = 1; i < players; i++) {
                entrants.add(new Entrant(null, String.valueOf(800 + i), "Robo" + i, mChips));
            }
            for (int i = 0; i < entrants.size(); i += 2) {
                seat(newTable(), entrants.subList(i, Math.min(i + 2, entrants.size())));
            }
            startLevel(1);
        } else if (find(c) == null) {
            c.reply(m, new JoinTableResponse(), "code", "423", "message", "The tournament has started");
            return;
        }
        Entrant me = find(c);
        c.table = me.table;
        sendBalance(me);
        c.reply(m, new JoinTableResponse(), "code", "200", "tableId", me.table.id, "tournamentId", id);
        for (Table.Seat seat : me.table.seats) {
            c.send(event("PLAYER_JOIN", me.table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                    "seat", String.valueOf(seat.place), "tableJoinAs", "play", "buyinamount", chipsOf(seat.userId),
                    "deviceId", "stub", "playerLevel", "1"));
        }
    }

    /** get_table_details as the server answers it, for a tournament table. */
    private void tableDetails(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = mServer.getTable(m.get("table_id", ""));
        if (table == null) {
            c.reply(m, new TableDeatailResponse(), "code", "404", "tableId", m.get("table_id", null));
            return;
        }
        c.reply(m, new TableDeatailResponse(), "code", "200", "tableId", table.id, "tournamentTable", "yes",
                "timestamp", GameServer.now(), "tableDetails", fill(table.details(), "tournament_table", "yes"));
    }

    /** get_tournament_details (the levels, then the ranks) and get_level_timer (this level). */
    private synchronized void details(GameServer.Client c, GameServer.Msg m) throws Exception {
        String command = m.get("command", "");
        if (!id.equals(m.get("tournament_id", null))) {
            c.reply(m, new TournamentDetailsResponse(), "code", "404", "data", command);
        } else if (command.equals("get_tournament_details")) {
            List<Levels> levels = new ArrayList<>();
            for (int n = 1; n <= mLevels; n++) {
                levels.add(fill(new Levels(), "level", String.valueOf(n), "minimumchips", String.valueOf(minimum(n))));
            }
            c.reply(m, new TournamentDetailsResponse(), "code", "200", "data", command, "levels", levels);
            Entrant me = find(c);
            if (me != null) {
                send(me, ranks());
            }
        } else {
            c.reply(m, new TournamentDetailsResponse(), "code", "200", "data", command,
                    "leveldetails", "Level " + level, "entry", String.valueOf(mEntry),
                    "finalprize", String.valueOf(mEntry > 0), "prize", String.valueOf(mEntry * entrants.size() * 9 / 10),
                    "nextlevelrebuyin", String.valueOf(mEntry), "currentlevelminimumchips", String.valueOf(minimum(level)),
                    "nextlevelminchips", String.valueOf(minimum(Math.min(level + 1, mLevels))),
                    "leveltimer", String.valueOf(levelEnd));
        }
    }

    /** tournament_rebuyin: takes the open offer of the level and amount it names. */
    private synchronized void rebuy(GameServer.Client c, GameServer.Msg m) throws Exception {
        Entrant me = find(c);
        boolean ok = me != null && !me.out && me.offerLevel != null && me.offerLevel.equals(m.get("level", null))
                && rebuyAmount().equals(m.get("amount", null)) && id.equals(m.get("tournament_id", null));
        c.reply(m, new TournamentDetailsResponse(), "code", ok ? "200" : "400", "data", "tournament_rebuyin");
        if (ok) {
            me.offerTimeout.cancel(false);
            me.offerLevel = null;
            rebuyTaken(me);
            broadcast(ranks());
        }
    }

    /** leave_tournament: the user is out, ranked last of those still in. */
    private synchronized void leave(GameServer.Client c, GameServer.Msg m) throws Exception {
        Entrant me = find(c);
        boolean ok = me != null && !me.out && id.equals(m.get("tournament_id", null));
        c.reply(m, new JoinTableResponse(), "code", ok ? "200" : "404");
        if (ok) {
            takeOut(me);
            tableEvent(me.table, event("PLAYER_QUIT", me.table.id, "userId", Integer.parseInt(me.userId),
                    "nickName", me.nick, "tableJoinAs", "play"));
            afterLosing();
        }
    }

    // ---- the tournament's course (public for tests to run a step at a chosen moment) -------

    /** Ends the running level now (as its timer would). */
    public synchronized void endLevel() {
        if (ended) {
            return;
        }
        if (mLevelTimer != null) {
            mLevelTimer.cancel(false);
        }
        broadcast(event("level_end", null, "tournamentId", id));
        Random random = new Random(mSeed * 17 + level);
        for (Table table : tables()) {
            List<Entrant> in = activeAt(table);
            if (in.size() == 2 && in.get(0).client == null && in.get(1).client == null) {
                Entrant loser = in.get(random.nextInt(2));
                Entrant winner = in.get(0) == loser ? in.get(1) : in.get(0);
                int pot = Math.min(loser.chips, 1 + random.nextInt(mChips));
                loser.chips -= pot;
                winner.chips += pot;
                if (loser.chips == 0) {
                    eliminate(loser.userId);
                }
            }
        }
        if (ended) {
            return;
        }
        if (level >= mLevels || active().size() <= 1) {
            finish();
            return;
        }
        String next = String.valueOf(level + 1);
        for (Entrant e : active()) {
            if (e.chips >= minimum(level + 1)) {
                continue;
            }
            if (e.client == null) {
                rebuyTaken(e);
            } else {
                e.offerLevel = next;
                send(e, event("tournament_rebuyin", null, "tournamentId", id, "buyin_amount", String.valueOf(mEntry),
                        "meldTimeOut", String.valueOf(mRebuySecs), "value_rake", rebuyAmount(), "to_level", next));
                e.offerTimeout = mTimer.schedule(() -> offerExpired(e), mRebuySecs * 1000L + 2000, TimeUnit.MILLISECONDS);
            }
        }
        startLevel(level + 1);
        broadcast(event("level_start", null, "tournamentId", id));
        broadcast(ranks());
    }

    /** A player lost all their chips: PLAYER_ELIMINATE and PLAYER_QUIT at their table. */
    public synchronized void eliminate(String userId) {
        Entrant e = entrant(userId);
        if (e == null || e.out) {
            return;
        }
        e.chips = 0;
        takeOut(e);
        tableEvent(e.table, event("PLAYER_ELIMINATE", e.table.id, "userId", Integer.parseInt(e.userId), "nickName", e.nick));
        tableEvent(e.table, event("PLAYER_QUIT", e.table.id, "userId", Integer.parseInt(e.userId), "nickName", e.nick,
                "tableJoinAs", "play"));
        afterLosing();
    }

    /** A player did not keep the level's minimum (no rebuy): disqualified. */
    public synchronized void disqualify(String userId) {
        Entrant e = entrant(userId);
        if (e == null || e.out) {
            return;
        }
        takeOut(e);
        broadcast(event("disqualified", null, "tournamentId", id, "userId", Integer.parseInt(e.userId), "nickName", e.nick));
        afterLosing();
    }

    /** Moves a user left alone at a table to a new table with a robot of the fullest other table. */
    public synchronized void balance() {
        for (Entrant e : active()) {
            if (e.client == null || activeAt(e.table).size() > 1) {
                continue;
            }
            Table from = null;
            for (Table t : tables()) {
                if (t != e.table && (from == null || activeAt(t).size() > activeAt(from).size())) {
                    from = t;
                }
            }
            if (from == null || activeAt(from).isEmpty()) {
                continue;
            }
            Entrant other = activeAt(from).get(0);
            if (other.client != null) {
                continue;
            }
            remove(from, other);
            remove(e.table, e);
            Table table = newTable();
            seat(table, Arrays.asList(e, other));
            e.client.table = table;
            send(e, fill(new EngineRequest(), "command", "request_join_table", "tableId", table.id,
                    "msg_uuid", UUID.nameUUIDFromBytes((id + table.id).getBytes()).toString()));
        }
    }

    /** The tournament is over: tournament_result with every entrant's rank and chips, then end_tournament. */
    public synchronized void finish() {
        if (ended) {
            return;
        }
        ended = true;
        if (mLevelTimer != null) {
            mLevelTimer.cancel(false);
        }
        List<Entrant> in = active();
        in.sort((a, b) -> b.chips - a.chips);
        for (int i = 0; i < in.size(); i++) {
            in.get(i).rank = i + 1;
        }
        List<GamePlayer> results = new ArrayList<>();
        List<Entrant> all = new ArrayList<>(entrants);
        all.sort((a, b) -> a.rank - b.rank);
        for (Entrant e : all) {
            results.add(player(e));
        }
        broadcast(event("tournament_result", null, "tournamentId", id, "players", results));
        broadcast(event("end_tournament", null, "tournamentId", id));
    }

    public synchronized Entrant entrant(String userIdOrNick) {
        for (Entrant e : entrants) {
            if (e.userId.equals(userIdOrNick) || e.nick.equals(userIdOrNick)) {
                return e;
            }
        }
        return null;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void startLevel(int n) {
        level = n;
        levelEnd = System.currentTimeMillis() / 1000 + mLevelSecs;
        mLevelTimer = mTimer.schedule(this::endLevel, mLevelSecs, TimeUnit.SECONDS);
    }

    private synchronized void offerExpired(Entrant e) {
        if (e.offerLevel != null) {
            e.offerLevel = null;
            disqualify(e.userId);
        }
    }

    private void rebuyTaken(Entrant e) {
        e.rebuys++;
        e.chips += mChips;
        if (e.client != null) {
            sendBalance(e);
        }
    }

    /** Out now: ranked after everyone still in. */
    private void takeOut(Entrant e) {
        e.rank = active().size();
        e.out = true;
    }

    private void afterLosing() {
        if (!ended && active().size() <= 1) {
            finish();
        } else if (!ended) {
            balance();
            broadcast(ranks());
        }
    }

    private Table newTable() {
        Table table = new Table(String.valueOf(3001 + mTables++), "PR_JOKER", "FUNCHIPS_FUNCHIPS", 2);
        mServer.mTables.put(table.id, table);
        return table;
    }

    private void seat(Table table, List<Entrant> players) {
        for (Entrant e : players) {
            table.sit(e.client, e.userId, e.nick).chips = String.valueOf(e.chips); // the seat holds the tournament chips
            e.table = table;
        }
    }

    private static void remove(Table table, Entrant e) {
        synchronized (table) {
            table.seats.removeIf(s -> s.userId.equals(e.userId));
        }
    }

    private List<Table> tables() {
        List<Table> tables = new ArrayList<>();
        for (Entrant e : entrants) {
            if (!tables.contains(e.table)) {
                tables.add(e.table);
            }
        }
        return tables;
    }

    private List<Entrant> active() {
        List<Entrant> in = new ArrayList<>();
        for (Entrant e : entrants) {
            if (!e.out) {
                in.add(e);
            }
        }
        return in;
    }

    private List<Entrant> activeAt(Table table) {
        List<Entrant> in = new ArrayList<>();
        for (Entrant e : active()) {
            if (e.table == table) {
                in.add(e);
            }
        }
        return in;
    }

    private Entrant find(GameServer.Client c) {
        for (Entrant e : entrants) {
            if (e.client == c) {
                return e;
            }
        }
        return null;
    }

    private String chipsOf(String userId) {
        Entrant e = entrant(userId);
        return e == null ? "0" : String.valueOf(e.chips);
    }

    /** Minimum chips to play level n. */
    private static int minimum(int n) {
        return 100 * n * n;
    }

    /** The rebuy's price with the 10% rake. */
    private String rebuyAmount() {
        return String.valueOf(mEntry + mEntry / 10);
    }

    /** players_rank: those still in by chips, then those out by their rank. */
    private Event ranks() {
        List<Entrant> in = active();
        in.sort((a, b) -> b.chips - a.chips);
        for (int i = 0; i < in.size(); i++) {
            in.get(i).rank = i + 1;
        }
        List<GamePlayer> players = new ArrayList<>();
        for (Entrant e : entrants) {
            players.add(player(e));
        }
        return event("players_rank", null, "tournamentId", id, "players", players);
    }

    private static GamePlayer player(Entrant e) {
        return fill(new GamePlayer(), "user_id", e.userId, "nick_name", e.nick, "rank", String.valueOf(e.rank),
                "points", String.valueOf(e.chips));
    }

    private void sendBalance(Entrant e) {
        send(e, event("TOURNEY_BALANCE", null, "tourneys", new ArrayList<>(Arrays.asList(fill(
                new in.glg.rummy.models.Tourney(), "tournament_id", id, "tourney_inplay", String.valueOf(e.chips))))));
    }

    private void broadcast(Object message) {
        for (Entrant e : entrants) {
            send(e, message);
        }
    }

    private void tableEvent(Table table, Event event) {
        for (Entrant e : entrants) {
            if (e.table == table || (e.client != null && e.client.table == table)) {
                send(e, event);
            }
        }
    }

    private static void send(Entrant e, Object message) {
        if (e.client == null || !e.client.isOpen()) {
            return;
        }
        try {
            e.client.send(message);
        } catch (Exception ex) {
            System.err.println("GameServer: tourney send to " + e.nick + " failed: " + ex);
        }
    }
}
