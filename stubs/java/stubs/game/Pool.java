package stubs.game;

import static stubs.game.GameServer.event;
import static stubs.game.GameServer.fill;

import in.glg.rummy.api.response.LoginResponse;
import in.glg.rummy.api.response.RebuyResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.Middle;
import in.glg.rummy.models.TableDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * What the stand-in game server does for pool tables (101_POOL, 201_POOL) and PR tables besides
 * the deal. Registered by {@link GameServer}'s constructor; the deal calls {@link #dealEnded}
 * after each GAME_END.
 *
 * <ul>
 * <li>Pool scores are the seats' running totals across deals (Table, sent as totalScore in
 * GAME_RESULT). A total at or above the limit (101 or 201) puts the player out.</li>
 * <li>After a deal: a player just put out gets the EngineRequest rejoin (msg_uuid, timeout) while
 * the highest total still in is below the limit less 21; "+OK" brings the player back with that
 * total plus one (the event rejoin: userId, rejoinScore to all), anything else or no answer keeps
 * the player out (robots never rejoin). With one player left the table ends: POOL_WINNER
 * (winnerId, winnerNickName, prizeMoney, msg_uuid), then TABLE_CLOSED; otherwise the players
 * out leave the table (PLAYER_QUIT to all, themselves included).</li>
 * <li>Split: when two or three players are left and each has at least the limit less 41 points,
 * every app player gets SPLIT_STATUS split="True" and the next game waits rummy.pool.timeout
 * seconds for a split request; a robot whose total is the highest asks itself. A split request
 * (reply code 200, 406 when no split is open) gets GAME_DESCHEDULE (reason "Split requested by
 * nick") to all and the EngineRequest split (requester, msg_uuid, timeout) to the other app
 * players; a robot agrees when its total is at least the requester's. All agreed: SPLIT_RESULT
 * (splitter: each player's share of the prize, larger the further from the limit) then
 * TABLE_CLOSED; otherwise SPLIT_FALSE (split: the rejecters' nicknames) and the next game.</li>
 * <li>PR rebuy: each logged-in user has a balance (rummy.player.chips; 5000 real, 10000 fun),
 * reported at login with the in-play chips a seat starts with (rummy.player.inplay, 1000); the
 * table screen offers a rebuy at GAME_SCHEDULE when those are below the table's minimum buy-in.
 * rebuyin on a PR table moves a whole amount within the minimum and maximum buy-in and the balance
 * from the balance to the seat's chips, and answers RebuyResponse code 200 with table_ammount, the
 * seat's chips now; otherwise 406 (out of the buy-in range, or not a PR table) or 402 (above the
 * balance), chips unchanged.</li>
 * </ul>
 *
 * <p>Settings (System properties): rummy.pool.timeout (seconds to answer a split or rejoin, and
 * the split offer's wait, 15), rummy.game.step (milliseconds before a robot asks to split, 500).
 */
public final class Pool {
    private static final String TAG = Pool.class.getSimpleName();

    /** A user's balance of real and of fun chips. */
    static final class Account {
        int real;
        int fun;
    }

    /** Per-table state of what this class does. */
    static final class State {
        final Set<String> out = new HashSet<>();
        /** Seat -> "+OK"/"-ERR" of the running split vote; null when none runs. */
        Map<Table.Seat, String> votes;
        boolean splitOpen;
        int pendingRejoins;
        int round;
        boolean closed;
    }

    private static final Map<Table, State> STATES = new WeakHashMap<>();
    private static final Map<GameServer.Client, Account> ACCOUNTS = new WeakHashMap<>();

    private Pool() {
    }

    /** Adds this class's handlers to the server. */
    public static void register(GameServer server) {
        server.on("split", Pool::splitRequest);
        server.on("rebuyin", Pool::rebuy);
    }

    static synchronized State state(Table table) {
        return STATES.computeIfAbsent(table, t -> new State());
    }

    /** The pool limit of the table: 101, 201, or 0 when it is not a pool table. */
    public static int limit(Table table) {
        return table.type.contains("201_POOL") ? 201 : table.type.contains("101_POOL") ? 101 : 0;
    }

    // ---- after a deal -----------------------------------------------------------------------

    /**
     * Called when a deal has ended (after GAME_END). On a pool table puts out the players at the
     * limit, then offers rejoins, a split, ends the table or schedules the next game; returns
     * false on other tables, where the caller schedules the next game.
     */
    public static boolean dealEnded(Table table) {
        int limit = limit(table);
        if (limit == 0) {
            return false;
        }
        synchronized (table) {
            State st = state(table);
            if (st.closed) {
                return true;
            }
            st.round++;
            List<Table.Seat> newlyOut = new ArrayList<>();
            for (Table.Seat s : table.seats) {
                if (!st.out.contains(s.userId) && s.total >= limit) {
                    st.out.add(s.userId);
                    newlyOut.add(s);
                }
            }
            int highest = highestIn(table);
            for (Table.Seat s : newlyOut) {
                if (s.client != null && remaining(table).size() > 0 && highest < limit - 21) {
                    offerRejoin(table, s, highest + 1);
                }
            }
            if (st.pendingRejoins == 0) {
                carryOn(table);
            }
            return true;
        }
    }

    /** The seats still in the pool. */
    static List<Table.Seat> remaining(Table table) {
        List<Table.Seat> in = new ArrayList<>();
        for (Table.Seat s : table.seats) {
            if (!state(table).out.contains(s.userId)) {
                in.add(s);
            }
        }
        return in;
    }

    private static int highestIn(Table table) {
        int highest = 0;
        for (Table.Seat s : remaining(table)) {
            highest = Math.max(highest, s.total);
        }
        return highest;
    }

    /**
     * No answers pending: with one player left the table ends; otherwise the players out leave
     * the table (PLAYER_QUIT) and a split is offered or the next game scheduled.
     */
    private static void carryOn(Table table) {
        State st = state(table);
        List<Table.Seat> in = remaining(table);
        if (in.size() <= 1) {
            close(table, in.isEmpty() ? null : in.get(0));
            return;
        }
        for (Table.Seat s : new ArrayList<>(table.seats)) {
            if (st.out.contains(s.userId)) {
                table.broadcast(Actions.quitEvent(table, s));
                table.seats.remove(s);
            }
        }
        if (maySplit(table)) {
            offerSplit(table);
        } else {
            table.scheduleGame();
        }
    }

    private static void close(Table table, Table.Seat winner) {
        State st = state(table);
        st.closed = true;
        st.round++;
        if (winner != null) {
            table.broadcast(event("POOL_WINNER", table.id, "winnerId", winner.userId, "winnerNickName", winner.nick,
                    "prizeMoney", table.prize(), "msg_uuid", UUID.randomUUID().toString()));
        }
        table.broadcast(event("TABLE_CLOSED", table.id));
    }

    // ---- rejoin -----------------------------------------------------------------------------

    private static void offerRejoin(Table table, Table.Seat seat, int rejoinScore) {
        State st = state(table);
        st.pendingRejoins++;
        final boolean[] answered = {false};
        GameServer.Handler answer = (c, m) -> {
            synchronized (table) {
                if (answered[0]) {
                    return;
                }
                answered[0] = true;
                String type = m == null ? "-ERR" : m.get("type", "-ERR");
                if (type.equals("+OK") && table.seats.contains(seat)) {
                    st.out.remove(seat.userId);
                    seat.total = rejoinScore;
                    table.broadcast(event("rejoin", table.id, "userId", Integer.parseInt(seat.userId),
                            "nickName", seat.nick, "rejoinScore", String.valueOf(rejoinScore)));
                }
                if (--st.pendingRejoins == 0 && !st.closed) {
                    carryOn(table);
                }
            }
        };
        int timeout = timeout();
        Actions.ask(table, seat, "rejoin", answer, "timeout", String.valueOf(timeout));
        table.later(timeout * 1000L + 2000, () -> {
            try {
                answer.handle(null, null);
            } catch (Exception e) {
                System.err.println(TAG + ": rejoin timeout failed: " + e);
            }
        });
    }

    // ---- split ------------------------------------------------------------------------------

    /** Two or three players left, each with at least the limit less 41 points. */
    static boolean maySplit(Table table) {
        List<Table.Seat> in = remaining(table);
        if (in.size() < 2 || in.size() > 3) {
            return false;
        }
        for (Table.Seat s : in) {
            if (s.total < limit(table) - 41) {
                return false;
            }
        }
        return true;
    }

    private static void offerSplit(Table table) {
        State st = state(table);
        st.splitOpen = true;
        int round = st.round;
        Table.Seat highest = null;
        boolean tie = false;
        for (Table.Seat s : remaining(table)) {
            Table.send(s, event("SPLIT_STATUS", table.id, "split", "True"));
            if (highest == null || s.total > highest.total) {
                highest = s;
                tie = false;
            } else if (s.total == highest.total) {
                tie = true;
            }
        }
        if (highest.client == null && !tie) {
            Table.Seat robot = highest;
            table.later(Table.step(), () -> split(table, robot));
        }
        table.later(timeout() * 1000L, () -> {
            if (st.round == round && st.splitOpen && st.votes == null) {
                st.splitOpen = false;
                table.scheduleGame();
            }
        });
    }

    /** The split request of a client; the reply says whether a split vote started. */
    private static void splitRequest(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        boolean started = false;
        if (table != null) {
            synchronized (table) {
                Table.Seat seat = Actions.seatOf(table, c);
                started = seat != null && split(table, seat);
            }
        }
        c.reply(m, new ShowEventResponse(), "code", started ? "200" : "406",
                "tableId", table == null ? null : table.id);
    }

    /**
     * A player asks the others to split the prize: starts the vote while a split is open to
     * them. Returns whether the vote started.
     */
    public static boolean split(Table table, Table.Seat requester) {
        synchronized (table) {
            State st = state(table);
            if (!st.splitOpen || st.votes != null || st.closed || st.out.contains(requester.userId)
                    || !maySplit(table)) {
                return false;
            }
            st.votes = new LinkedHashMap<>();
            int round = ++st.round;
            table.broadcast(event("GAME_DESCHEDULE", table.id, "reason", "Split requested by " + requester.nick));
            int timeout = timeout();
            for (Table.Seat s : remaining(table)) {
                if (s == requester) {
                    st.votes.put(s, "+OK");
                } else if (s.client == null) {
                    st.votes.put(s, s.total >= requester.total ? "+OK" : "-ERR");
                } else {
                    Actions.ask(table, s, "split", (c, m) -> vote(table, round, s, m.get("type", "-ERR")),
                            "requester", requester.nick, "timeout", String.valueOf(timeout));
                }
            }
            table.later(timeout * 1000L + 2000, () -> {
                for (Table.Seat s : remaining(table)) {
                    vote(table, round, s, "-ERR");
                }
            });
            countVotes(table);
            return true;
        }
    }

    private static void vote(Table table, int round, Table.Seat seat, String type) {
        synchronized (table) {
            State st = state(table);
            if (st.round != round || st.votes == null || st.votes.containsKey(seat)) {
                return;
            }
            st.votes.put(seat, type);
            countVotes(table);
        }
    }

    /** Once every player still in has voted: the split result, or the rejection and the next game. */
    private static void countVotes(Table table) {
        State st = state(table);
        List<Table.Seat> in = remaining(table);
        for (Table.Seat s : in) {
            if (!st.votes.containsKey(s)) {
                return;
            }
        }
        List<String> rejecters = new ArrayList<>();
        for (Table.Seat s : in) {
            if (!"+OK".equals(st.votes.get(s))) {
                rejecters.add(s.nick);
            }
        }
        st.votes = null;
        st.splitOpen = false;
        if (rejecters.isEmpty()) {
            table.broadcast(event("SPLIT_RESULT", table.id, "split", "True",
                    "splitter", fill(new Middle(), "player", shares(table, in))));
            close(table, null);
        } else {
            st.round++;
            table.broadcast(event("SPLIT_FALSE", table.id, "split", String.join(",", rejecters)));
            table.scheduleGame();
        }
    }

    /** The prize shared by the points each player is short of the limit. */
    private static List<GamePlayer> shares(Table table, List<Table.Seat> in) {
        int limit = limit(table);
        float prize = Float.parseFloat(table.prize());
        int margins = 0;
        for (Table.Seat s : in) {
            margins += limit - s.total;
        }
        DecimalFormat money = new DecimalFormat("0.##");
        List<GamePlayer> players = new ArrayList<>();
        for (Table.Seat s : in) {
            float share = prize * (limit - s.total) / margins;
            players.add(fill(new GamePlayer(), "user_id", s.userId, "nick_name", s.nick,
                    "totalScore", String.valueOf(s.total), "amount", money.format(share)));
        }
        return players;
    }

    // ---- PR rebuy ---------------------------------------------------------------------------

    /**
     * The user's account, made at login from the settings: the balance, and the in-play chips a
     * seat starts with (Table.Seat.chips). Fills the login reply's chips.
     */
    public static LoginResponse account(GameServer.Client c, LoginResponse login) {
        Account account = new Account();
        String chips = System.getProperty("rummy.player.chips");
        account.real = Integer.parseInt(chips != null ? chips : "5000");
        account.fun = Integer.parseInt(chips != null ? chips : "10000");
        synchronized (ACCOUNTS) {
            ACCOUNTS.put(c, account);
        }
        String inPlay = System.getProperty("rummy.player.inplay", "1000");
        return fill(login, "funChips", String.valueOf(account.fun), "realChips", String.valueOf(account.real),
                "funInPlay", inPlay, "realInPlay", inPlay);
    }

    /** rebuyin: chips from the balance to the user's seat on a PR table (see the class comment). */
    private static void rebuy(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        Account account;
        synchronized (ACCOUNTS) {
            account = ACCOUNTS.get(c);
        }
        Table.Seat seat = table == null || !table.id.equals(m.get("table_id", "")) ? null : Actions.seatOf(table, c);
        if (seat == null || account == null) {
            c.reply(m, new RebuyResponse(), "code", "404", "tableId", m.get("table_id", null));
            return;
        }
        String code;
        String onTable;
        synchronized (table) {
            boolean real = table.cost.equals("CASH_CASH");
            TableDetails details = table.details();
            int amount;
            try {
                float asked = Float.parseFloat(m.get("rebuyinamt", ""));
                amount = asked == (int) asked ? (int) asked : -1;
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (!table.type.startsWith("PR") || amount < Integer.parseInt(details.getMinimumbuyin())
                    || amount > Integer.parseInt(details.getMaximumbuyin())) {
                code = "406";
            } else if (amount > (real ? account.real : account.fun)) {
                code = "402";
            } else {
                code = "200";
                if (real) {
                    account.real -= amount;
                } else {
                    account.fun -= amount;
                }
                seat.chips = String.valueOf(Integer.parseInt(seat.chips) + amount);
            }
            onTable = seat.chips;
        }
        c.reply(m, new RebuyResponse(), "code", code, "tableId", table.id, "table_ammount", onTable);
    }

    private static int timeout() {
        return Integer.getInteger("rummy.pool.timeout", 15);
    }
}
