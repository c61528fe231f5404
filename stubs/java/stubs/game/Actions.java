package stubs.game;

import static stubs.game.GameServer.event;
import static stubs.game.GameServer.fill;

import in.glg.rummy.api.Xml;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.models.EngineRequest;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.MeldReply;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.Stack;
import in.glg.rummy.models.TableCards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * What the stand-in game server does to a running table besides the deal itself: the turn's
 * options and what the server may do to a seat. Registered by {@link GameServer}'s constructor.
 *
 * <ul>
 * <li>extratime: in the asker's own turn, once a turn, grants rummy.turn.extratime seconds (15)
 * more: the reply has code 200 and timeOut (the seconds now left), the others get
 * TURN_EXTRATIME. A second ask in the same turn gets 429 (ALREADY_REQUESTED_EXTRATIME), an ask out
 * of turn 406. With rummy.robot.extratime=true a robot asks for it at the start of each turn.</li>
 * <li>PLAYER_DROP: the player leaves the deal (PLAYER_DROP to all); the turn passes on, and when
 * one player is left in the deal they win it ({@link Table#endDeal}) one rummy.game.step later.</li>
 * <li>A turn that runs out (its timeOut plus any extra time): the server plays it (picks from the
 * closed deck when the hand has 13 cards, and discards the card picked: CARD_PICK and
 * CARD_DISCARD with autoPlay "true", to all), the seat being on auto play (autoplaystatus status
 * "true" when it starts) for up to rummy.autoplay.limit turns (5). Past that the seat times out:
 * TURN_TIMEOUT, it is out of the deal, and when it was on auto play it is taken off the table
 * (PLAYER_QUIT to all, the player included). With rummy.robot.away=true robots never play.</li>
 * <li>quit_table: reply code 200 (404 when not seated), PLAYER_QUIT to the others; a seat in the
 * deal leaves it as a drop would, then the seat is freed.</li>
 * <li>card_slots: keeps the player's last card order. autoplaystatus from a seated player during
 * a deal (the table screen opening again: the player coming back) ends their auto play; after
 * the table details that screen asks for next, the player gets SEND_SLOTS, the hand in that
 * order with the cards since picked at the end, and TURN_EXTRATIME_RECONNECT with the turn's
 * seconds left.</li>
 * <li>With rummy.robot.show=true a robot is dealt a hand of valid melds; on its turn it picks as
 * robots do and shows a card whose leaving makes the rest declare (SHOW, then VALID_SHOW); every
 * app player gets the EngineRequest meld (msg_uuid, sucess_user_id, sucess_user_name, timeout).
 * A MeldReply to it is answered (ShowEventResponse code 200) and its groups scored; if the same
 * cards grouped as the server would give fewer points, EngineRequest wrong_meld_correction
 * (msg_uuid, game_id, the better meld_boxes) offers them; SmartCorrectionRequest agree 1 takes
 * them, 0 keeps the player's own. Then the results follow.</li>
 * <li>Answers to the server's requests (MeldReply, SmartCorrectionRequest, the pool's
 * RejoinRequest and split votes) all come as root reply: one router sends each to the handler
 * that {@link #ask} registered for its msg_uuid.</li>
 * </ul>
 */
public final class Actions {
    /** Per-table state of what this class does. */
    static final class State {
        int turnNo;
        Table.Seat turnSeat;
        long turnEndsAt;
        boolean extraGranted;
        final Map<String, Integer> autoPlayed = new HashMap<>();
        final Map<String, List<PlayingCard>> slots = new HashMap<>();
        /** Server request msg_uuid -> what answers its reply. */
        final Map<String, GameServer.Handler> pending = new HashMap<>();
        /** App players still to meld after another's valid show; deals whose show is done. */
        final Set<String> melding = new HashSet<>();
        final Set<String> shown = new HashSet<>();
        /** Players back at the table, to get their hand and the turn after their table details. */
        final Set<String> returning = new HashSet<>();
    }

    private static final Map<Table, State> STATES = new WeakHashMap<>();

    private Actions() {
    }

    /** Adds this class's handlers to the server. */
    public static void register(GameServer server) {
        server.on("extratime", Actions::extraTime);
        server.on("PLAYER_DROP", Actions::drop);
        server.on("quit_table", Actions::quit);
        server.on("card_slots", Actions::cardSlots);
        server.on("autoplaystatus", Actions::autoPlayStatus);
        server.on("reply", Actions::reply);
    }

    static synchronized State state(Table table) {
        return STATES.computeIfAbsent(table, t -> new State());
    }

    static Table.Seat seatOf(Table table, GameServer.Client c) {
        for (Table.Seat s : table.seats) {
            if (s.client == c || (c.userId != null && c.userId.equals(s.userId))) {
                return s;
            }
        }
        return null;
    }

    // ---- requests ------------------------------------------------------------------------------

    private static void extraTime(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        if (table == null) {
            c.reply(m, new JoinTableResponse(), "code", "404");
            return;
        }
        synchronized (table) {
            State st = state(table);
            Table.Seat seat = seatOf(table, c);
            if (seat == null || st.turnSeat != seat) {
                c.reply(m, new JoinTableResponse(), "code", "406", "tableId", table.id);
            } else if (st.extraGranted) {
                c.reply(m, new JoinTableResponse(), "code", "429", "tableId", table.id);
            } else {
                String left = grantExtraTime(table, seat);
                c.reply(m, new JoinTableResponse(), "code", "200", "tableId", table.id, "timeOut", left);
            }
        }
    }

    /** Adds the extra seconds to the running turn; tells the others. Returns the seconds now left. */
    private static String grantExtraTime(Table table, Table.Seat seat) {
        State st = state(table);
        st.extraGranted = true;
        long now = System.currentTimeMillis();
        st.turnEndsAt = Math.max(st.turnEndsAt, now) + Long.getLong("rummy.turn.extratime", 15L) * 1000;
        String left = String.valueOf((st.turnEndsAt - now + 999) / 1000);
        scheduleTimeout(table, st.turnNo, st.turnEndsAt - now);
        for (Table.Seat s : table.seats) {
            if (s != seat) {
                Table.send(s, event("TURN_EXTRATIME", table.id, "userId", Integer.parseInt(seat.userId),
                        "nickName", seat.nick, "timeOut", left));
            }
        }
        return left;
    }

    private static void drop(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        if (table == null) {
            c.reply(m, new JoinTableResponse(), "code", "404");
            return;
        }
        synchronized (table) {
            Table.Seat seat = seatOf(table, c);
            if (seat == null || !table.playing() || seat.hand.isEmpty()) {
                c.reply(m, new JoinTableResponse(), "code", "406", "tableId", table.id);
                return;
            }
            c.reply(m, new JoinTableResponse(), "code", "200", "tableId", table.id);
            dropSeat(table, seat, "PLAYER_DROP");
        }
    }

    /** Takes the seat out of the deal with the event given (PLAYER_DROP or TURN_TIMEOUT). */
    static void dropSeat(Table table, Table.Seat seat, String eventName) {
        seat.hand.clear();
        table.broadcast(event(eventName, table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick));
        afterLeavingDeal(table, seat);
    }

    /** The turn passes on from a seat out of the deal; a deal with one player left ends. */
    private static void afterLeavingDeal(Table table, Table.Seat seat) {
        List<Table.Seat> in = table.inDeal();
        if (in.size() == 1) {
            // one player left: they win the deal, a step later
            Table.Seat winner = in.get(0);
            String game = table.gameId;
            state(table).turnNo++;
            table.later(Table.step(), () -> {
                if (game.equals(table.gameId) && table.playing()) {
                    table.endDeal(winner);
                }
            });
        } else if (table.turn == seat) {
            table.nextTurn();
        }
    }

    private static void quit(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        if (table == null) {
            c.reply(m, new JoinTableResponse(), "code", "404");
            return;
        }
        synchronized (table) {
            Table.Seat seat = seatOf(table, c);
            if (seat == null) {
                c.reply(m, new JoinTableResponse(), "code", "404", "tableId", table.id);
                return;
            }
            removeSeat(table, seat, false);
            table.leave(c);
            // answered once the seat is gone, so the player sees the table as it now is
            c.reply(m, new JoinTableResponse(), "code", "200", "tableId", table.id);
        }
    }

    /**
     * PLAYER_QUIT to the others (and to the player when told); a seat in the deal leaves it as a
     * drop would. The caller frees the seat.
     */
    static void removeSeat(Table table, Table.Seat seat, boolean tellThePlayer) {
        boolean inDeal = table.playing() && !seat.hand.isEmpty();
        for (Table.Seat s : new ArrayList<>(table.seats)) {
            if (s != seat || tellThePlayer) {
                Table.send(s, quitEvent(table, seat));
            }
        }
        if (inDeal) {
            seat.hand.clear();
            afterLeavingDeal(table, seat);
        }
    }

    /** PLAYER_QUIT of the seat: it has left the table. */
    static Event quitEvent(Table table, Table.Seat seat) {
        return event("PLAYER_QUIT", table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                "tableJoinAs", "play");
    }

    private static void cardSlots(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        if (table != null) {
            TableCards cards = Xml.read(TableCards.class, m.xml);
            synchronized (table) {
                Table.Seat seat = seatOf(table, c);
                if (seat != null && cards.getCards() != null) {
                    state(table).slots.put(seat.userId, new ArrayList<>(cards.getCards()));
                }
            }
        }
        c.reply(m, new JoinTableResponse(), "code", "200");
    }

    /**
     * The table screen asks for the player's auto play status when it opens. In a running deal it
     * is the player coming back: their auto play ends, and once the screen has the table details
     * (which it asks for on this reply) they get the hand and the turn's time.
     */
    private static void autoPlayStatus(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        if (table != null) {
            synchronized (table) {
                Table.Seat seat = seatOf(table, c);
                State st = state(table);
                if (seat != null && table.playing() && !seat.hand.isEmpty()) {
                    st.returning.add(seat.userId);
                    if (st.autoPlayed.remove(seat.userId) != null) {
                        table.broadcast(event("autoplaystatus", table.id, "userId", Integer.parseInt(seat.userId),
                                "status", "false"));
                    }
                }
            }
        }
        c.reply(m, new JoinTableResponse(), "code", "200");
    }

    /** Called by the server after it sent get_table_details: a returning player gets their hand and the turn. */
    static void detailsSent(GameServer.Client c, Table table) {
        synchronized (table) {
            Table.Seat seat = seatOf(table, c);
            State st = state(table);
            if (seat == null || !st.returning.remove(seat.userId) || !table.playing() || seat.hand.isEmpty()) {
                return;
            }
            Table.send(seat, event("SEND_SLOTS", table.id, "tableCards", fill(new TableCards(), "tableId", table.id,
                    "cards", slotted(seat.hand, st.slots.get(seat.userId)))));
            if (st.turnSeat != null) {
                long left = Math.max(0, (st.turnEndsAt - System.currentTimeMillis() + 999) / 1000);
                Table.send(seat, event("TURN_EXTRATIME_RECONNECT", table.id, "userId", Integer.parseInt(st.turnSeat.userId),
                        "nickName", st.turnSeat.nick, "timeOut", String.valueOf(left),
                        "turnUpdateStack", fill(new Stack(), "faceDownStack", new ArrayList<>(table.faceDown))));
            }
        }
    }

    /**
     * The hand with slots: the cards in the player's last order (a gap between groups kept), then
     * a gap and the cards that came since.
     */
    static ArrayList<PlayingCard> slotted(List<PlayingCard> hand, List<PlayingCard> order) {
        List<PlayingCard> rest = new ArrayList<>(hand);
        ArrayList<PlayingCard> out = new ArrayList<>();
        int slot = 0;
        if (order != null) {
            List<PlayingCard> sorted = new ArrayList<>(order);
            Collections.sort(sorted, (a, b) -> Integer.compare(parse(a.getSlot()), parse(b.getSlot())));
            int last = -1;
            for (PlayingCard card : sorted) {
                PlayingCard held = take(rest, card);
                if (held == null) {
                    continue;
                }
                int cardSlot = parse(card.getSlot());
                if (last >= 0 && cardSlot > last + 1) {
                    slot++;
                }
                last = cardSlot;
                out.add(withSlot(held, slot++));
            }
            slot++;
        }
        for (PlayingCard card : rest) {
            out.add(withSlot(card, slot++));
        }
        return out;
    }

    private static PlayingCard take(List<PlayingCard> cards, PlayingCard like) {
        for (PlayingCard c : cards) {
            if (c.getSuit().equalsIgnoreCase(like.getSuit()) && c.getFace().equals(like.getFace())) {
                cards.remove(c);
                return c;
            }
        }
        return null;
    }

    private static PlayingCard withSlot(PlayingCard card, int slot) {
        PlayingCard copy = new PlayingCard(card.getSuit(), card.getFace());
        copy.setSlot(String.valueOf(slot));
        return copy;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Answers to the server's requests, routed by their uuid (the request's msg_uuid). */
    private static void reply(GameServer.Client c, GameServer.Msg m) throws Exception {
        Table table = c.tableOf(m);
        String uuid = m.get("uuid", "");
        GameServer.Handler handler = null;
        if (table != null) {
            synchronized (table) {
                handler = state(table).pending.remove(uuid);
            }
        }
        if (handler != null) {
            handler.handle(c, m);
        }
    }

    /** Sends a request that needs an answer; the answer goes to handler. */
    static void ask(Table table, Table.Seat seat, String command, GameServer.Handler handler, Object... fields) {
        String uuid = UUID.randomUUID().toString();
        state(table).pending.put(uuid, handler);
        Object[] all = new Object[fields.length + 6];
        System.arraycopy(fields, 0, all, 6, fields.length);
        all[0] = "command";
        all[1] = command;
        all[2] = "tableId";
        all[3] = table.id;
        all[4] = "msg_uuid";
        all[5] = uuid;
        Table.send(seat, fill(new EngineRequest(), all));
    }

    // ---- turns ---------------------------------------------------------------------------------

    /** Called by the table when a turn starts (its TURN_UPDATE is out). */
    static void turnStarted(Table table, Table.Seat seat, int seconds) {
        State st = state(table);
        st.turnNo++;
        st.turnSeat = seat;
        st.extraGranted = false;
        st.turnEndsAt = System.currentTimeMillis() + seconds * 1000L;
        scheduleTimeout(table, st.turnNo, seconds * 1000L);
        if (seat.client == null && Boolean.getBoolean("rummy.robot.extratime")) {
            int turnNo = st.turnNo;
            table.later(Table.step(), () -> {
                if (state(table).turnNo == turnNo && !state(table).extraGranted) {
                    grantExtraTime(table, seat);
                }
            });
        }
    }

    private static void scheduleTimeout(Table table, int turnNo, long delayMs) {
        table.later(delayMs, () -> {
            State st = state(table);
            if (st.turnNo == turnNo && st.turnSeat != null && table.playing() && table.turn == st.turnSeat
                    && System.currentTimeMillis() + 100 >= st.turnEndsAt) {
                turnRanOut(table, st.turnSeat);
            }
        });
    }

    /** The turns the server plays for a seat before it times the seat out. */
    static int autoPlayLimit() {
        return Integer.getInteger("rummy.autoplay.limit", 5);
    }

    /** The turn's time is up: the server plays it, or past the auto play limit times the seat out. */
    static void turnRanOut(Table table, Table.Seat seat) {
        State st = state(table);
        Integer played = st.autoPlayed.get(seat.userId);
        int limit = autoPlayLimit();
        if (played != null && played >= limit || limit == 0) {
            st.autoPlayed.remove(seat.userId);
            dropSeat(table, seat, "TURN_TIMEOUT");
            if (played != null) {
                // the auto play limit is used up: the seat is taken off the table, then all are told
                List<Table.Seat> seated = new ArrayList<>(table.seats);
                if (seat.client != null) {
                    table.leave(seat.client);
                } else {
                    table.seats.remove(seat);
                }
                for (Table.Seat s : seated) {
                    Table.send(s, quitEvent(table, seat));
                }
            }
            return;
        }
        if (played == null) {
            table.broadcast(event("autoplaystatus", table.id, "userId", Integer.parseInt(seat.userId), "status", "true"));
            played = 0;
        }
        st.autoPlayed.put(seat.userId, played + 1);
        autoPlay(table, seat);
        table.nextTurn();
    }

    /**
     * Plays the seat's turn: with 13 cards the top of the closed deck is picked and discarded;
     * with 14 (picked already) the card picked last is discarded.
     */
    private static void autoPlay(Table table, Table.Seat seat) {
        PlayingCard card;
        if (seat.hand.size() > 13) {
            card = seat.hand.remove(seat.hand.size() - 1);
        } else if (!table.faceDown.isEmpty()) {
            card = table.faceDown.remove(table.faceDown.size() - 1);
            table.broadcast(event("CARD_PICK", table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                    "gameStack", "face_down", "autoPlay", "true"));
        } else {
            return;
        }
        table.faceUp.add(card);
        table.broadcast(event("CARD_DISCARD", table.id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                "face", card.getFace(), "suit", card.getSuit(), "autoPlay", "true"));
    }

    // ---- the robot's valid show ---------------------------------------------------------------

    /**
     * Called by the table once the hands are dealt, before the joker and piles are taken from the
     * deck: with rummy.robot.show=true the first robot's hand becomes one of valid melds (a pure
     * sequence of four, two of three and a set of queens, in the suits from its first card on),
     * the cards it needs taken from the deck, its own cards put at the deck's bottom.
     */
    static void dealt(Table table, List<PlayingCard> deck) {
        if (!Boolean.getBoolean("rummy.robot.show")) {
            return;
        }
        Table.Seat robot = null;
        for (Table.Seat s : table.seats) {
            if (s.client == null) {
                robot = s;
                break;
            }
        }
        if (robot == null || robot.hand.isEmpty()) {
            return;
        }
        String[] suits = {"s", "h", "d", "c"};
        int first = Math.max(0, Arrays.asList(suits).indexOf(robot.hand.get(0).getSuit()));
        int[][] wanted = {{0, 2}, {0, 3}, {0, 4}, {0, 5}, {1, 6}, {1, 7}, {1, 8}, {2, 9}, {2, 10}, {2, 11},
                {0, 12}, {1, 12}, {2, 12}};
        List<PlayingCard> hand = new ArrayList<>();
        List<PlayingCard> old = new ArrayList<>(robot.hand);
        for (int[] w : wanted) {
            PlayingCard like = new PlayingCard(suits[(first + w[0]) % 4], String.valueOf(w[1]));
            PlayingCard card = take(old, like);
            if (card == null) {
                card = take(deck, like);
            }
            if (card != null) {
                hand.add(card);
            }
        }
        while (hand.size() < 13 && !old.isEmpty()) {
            hand.add(old.remove(0));
        }
        deck.addAll(0, old);
        robot.hand.clear();
        robot.hand.addAll(hand);
    }

    /**
     * Called by the table when a robot that has picked is about to discard: with rummy.robot.show
     * and a card whose leaving makes the rest a valid declaration, the robot shows that card
     * instead. Returns true when it did.
     */
    static boolean robotShows(Table table, Table.Seat robot) {
        if (!Boolean.getBoolean("rummy.robot.show") || robot.hand.size() != 14) {
            return false;
        }
        for (PlayingCard card : new ArrayList<>(robot.hand)) {
            List<PlayingCard> rest = new ArrayList<>(robot.hand);
            rest.remove(card);
            List<List<PlayingCard>> groups = Rules.arrange(rest, table.jokerRule());
            if (Rules.judge(groups, table.jokerRule()).valid) {
                validShow(table, robot, card, rest, groups);
                return true;
            }
        }
        return false;
    }

    /** SHOW and VALID_SHOW of the seat; each other player in the deal is asked for their meld. */
    private static void validShow(Table table, Table.Seat shower, PlayingCard card, List<PlayingCard> rest,
                                  List<List<PlayingCard>> groups) {
        State st = state(table);
        st.turnNo++;
        st.turnSeat = null;
        shower.hand.clear();
        shower.hand.addAll(rest);
        shower.melded = groups;
        String meldTimeout = String.valueOf(Integer.getInteger("rummy.meld.timeout", 30));
        table.broadcast(event("SHOW", table.id, "userId", Integer.parseInt(shower.userId), "nickName", shower.nick,
                "suit", card.getSuit(), "face", card.getFace(), "meldTimeOut", meldTimeout));
        table.broadcast(event("VALID_SHOW", table.id, "userId", Integer.parseInt(shower.userId), "nickName", shower.nick));
        String game = table.gameId;
        for (Table.Seat s : table.seats) {
            if (s == shower || s.hand.isEmpty()) {
                continue;
            }
            if (s.client == null) {
                s.melded = Rules.arrange(s.hand, table.jokerRule());
                continue;
            }
            st.melding.add(s.userId);
            ask(table, s, "meld", (c, m) -> meldReply(table, s, shower, c, m), "sucessUserId", shower.userId,
                    "sucessUserName", shower.nick, "timeout", meldTimeout);
        }
        if (st.melding.isEmpty()) {
            table.later(Table.step(), () -> showDone(table, shower, game));
        } else {
            table.later(Long.parseLong(meldTimeout) * 1000, () -> showDone(table, shower, game));
        }
    }

    /**
     * A player's declared groups after another's valid show. When the server can group the same
     * cards for fewer points, it offers that first (wrong_meld_correction).
     */
    private static void meldReply(Table table, Table.Seat seat, Table.Seat shower, GameServer.Client c,
                                  GameServer.Msg m) throws Exception {
        c.reply(m, new ShowEventResponse(), "code", "200", "tableId", table.id);
        List<List<PlayingCard>> declared = Table.groups(
                Xml.read(MeldReply.class, m.xml).getMeldBoxes());
        synchronized (table) {
            State st = state(table);
            String game = table.gameId;
            seat.melded = declared.isEmpty() ? null : declared;
            List<List<PlayingCard>> best = Rules.arrange(seat.hand, table.jokerRule());
            int declaredPoints = declared.isEmpty() ? Rules.MAX_POINTS : Rules.judge(declared, table.jokerRule()).points;
            if (Rules.judge(best, table.jokerRule()).points < declaredPoints) {
                ask(table, seat, "wrong_meld_correction", (client, answer) -> {
                    synchronized (table) {
                        if ("1".equals(answer.get("agree", "0"))) {
                            seat.melded = best;
                        }
                        melded(table, seat, shower, game);
                    }
                }, "gameId", game, "timeout", String.valueOf(Integer.getInteger("rummy.meld.timeout", 30)),
                        "meldBoxes", Rules.boxes(best, table.jokerRule()));
            } else {
                melded(table, seat, shower, game);
            }
        }
    }

    private static void melded(Table table, Table.Seat seat, Table.Seat shower, String game) {
        State st = state(table);
        st.melding.remove(seat.userId);
        if (st.melding.isEmpty()) {
            showDone(table, shower, game);
        }
    }

    /** All melds are in (or the meld time is up): the deal ends with the shower as its winner. */
    private static void showDone(Table table, Table.Seat shower, String game) {
        State st = state(table);
        if (game == null || !game.equals(table.gameId) || st.shown.contains(game)) {
            return;
        }
        st.shown.add(game);
        st.melding.clear();
        table.showMelded(shower);
    }
}
