package stubs.game;

import static stubs.game.GameServer.event;
import static stubs.game.GameServer.fill;

import in.glg.rummy.models.Event;
import in.glg.rummy.models.GameDetails;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.Stack;
import in.glg.rummy.models.TableDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One table of the stand-in game server: its seats (one app user plus robots) and the deal.
 * Once the user's table screen has loaded (its get_table_extra), the table schedules a game and
 * runs the opening of a deal, deterministic for the seed: GAME_SCHEDULE, TABLE_TOSS, SITTING_SEQ,
 * START_GAME, SEND_DEAL, SEND_STACK and the first TURN_UPDATE. Turns, the robot's play and
 * show/meld are not played yet.
 *
 * <p>Settings (System properties): rummy.game.seed (1), rummy.game.delay (seconds from
 * GAME_SCHEDULE to the toss, 5), rummy.game.step (milliseconds between the deal's events, 500),
 * rummy.game.autostart (true).
 */
public class Table {
    /** A seat; place is the seat number as the app user sees it (1 = the user). */
    public static class Seat {
        public final GameServer.Client client;
        public final String userId;
        public final String nick;
        public final int place;
        public final String chips = "1000";
        public final List<PlayingCard> hand = new ArrayList<>();

        Seat(GameServer.Client client, String userId, String nick, int place) {
            this.client = client;
            this.userId = userId;
            this.nick = nick;
            this.place = place;
        }
    }

    public final String id;
    public final String type;
    public final String cost;
    public final int maxPlayers;
    public final List<Seat> seats = new ArrayList<>();
    public final List<PlayingCard> faceDown = new ArrayList<>();
    public final List<PlayingCard> faceUp = new ArrayList<>();
    public PlayingCard joker;
    public String gameId;
    public String dealerId;
    public String startTime;
    public Seat turn;
    private final GameServer mServer;
    private final long mSeed = Long.getLong("rummy.game.seed", 1L);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameServer-table");
        t.setDaemon(true);
        return t;
    });
    private int mDeals;
    private boolean mScheduled;

    Table(GameServer server, String id, String type, String cost, int maxPlayers) {
        mServer = server;
        this.id = id;
        this.type = type;
        this.cost = cost;
        this.maxPlayers = maxPlayers == 6 ? 6 : 2;
    }

    /** Seats a user (client null = a robot) in the next free place. */
    public synchronized Seat sit(GameServer.Client client, String userId, String nick) {
        int place = seats.isEmpty() ? 1 : maxPlayers == 2 ? 4 : seats.size() + 1;
        Seat seat = new Seat(client, userId, nick, place);
        seats.add(seat);
        return seat;
    }

    /** The table as get_table_details describes it. */
    public synchronized TableDetails details() {
        List<GamePlayer> players = new ArrayList<>();
        for (Seat s : seats) {
            players.add(fill(new GamePlayer(), "user_id", s.userId, "nick_name", s.nick, "seat", String.valueOf(s.place),
                    "place", String.valueOf(s.place), "points", s.chips, "autoplay", "false", "autoplay_count", "0",
                    "totalScore", "0"));
        }
        boolean pr = type.startsWith("PR");
        return fill(new TableDetails(), "tableId", id, "tableType", type, "tableCost", cost,
                "bet", pr ? "5" : "100", "maxPlayer", String.valueOf(maxPlayers),
                "minimumbuyin", pr ? "400" : "100", "maximumbuyin", pr ? "4000" : "100", "meldTimeout", "30",
                "starttime", startTime, "gameStart", String.valueOf(gameId != null), "dealer_id", dealerId,
                "middlejoin", "False", "tournament_table", "no", "conversion", "1", "streamid", "1",
                "streamname", "stub", "gamesettingid", "1", "fun_chips", "10000", "players", players,
                "dropList", new ArrayList<GamePlayer>(), "gameDetails", gameId == null ? null
                        : fill(new GameDetails(), "gameId", gameId, "prizeMoney", prize()));
    }

    /** The app user's table screen has loaded: schedule the first game. */
    synchronized void opened(GameServer.Client client) {
        if (!mScheduled && Boolean.parseBoolean(System.getProperty("rummy.game.autostart", "true"))) {
            mScheduled = true;
            scheduleGame();
        }
    }

    synchronized void left(GameServer.Client client) {
        mTimer.shutdownNow();
    }

    /** Sends an event to every app user at the table. */
    public synchronized void broadcast(Event event) {
        for (Seat s : seats) {
            if (s.client != null && s.client.isOpen()) {
                try {
                    s.client.send(event);
                } catch (Exception e) {
                    System.err.println("GameServer: send to " + s.nick + " failed: " + e);
                }
            }
        }
    }

    /** Runs an action on the table's timer thread after delayMs, holding the table's lock. */
    public void later(long delayMs, Runnable action) {
        mTimer.schedule(() -> {
            synchronized (Table.this) {
                try {
                    action.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    // ---- the opening of a deal --------------------------------------------------------------

    public synchronized void scheduleGame() {
        long delay = Long.getLong("rummy.game.delay", 5L);
        long now = System.currentTimeMillis() / 1000;
        startTime = String.valueOf(now + delay);
        broadcast(event("GAME_SCHEDULE", id, "startTime", startTime, "timestamp", String.valueOf(now)));
        long step = Long.getLong("rummy.game.step", 500L);
        later(delay * 1000, this::toss);
        later(delay * 1000 + step, this::sittingSequence);
        later(delay * 1000 + 2 * step, this::deal);
        later(delay * 1000 + 3 * step, this::firstTurn);
    }

    /** Everyone draws a card; the highest face (ace high) plays first. */
    void toss() {
        List<PlayingCard> deck = deck(new Random(mSeed * 31 + mDeals));
        List<GamePlayer> players = new ArrayList<>();
        Seat winner = null;
        int best = -1;
        for (Seat s : seats) {
            PlayingCard card = deck.remove(deck.size() - 1);
            int rank = Integer.parseInt(card.getFace()) == 1 ? 14 : Integer.parseInt(card.getFace());
            if (rank > best) {
                best = rank;
                winner = s;
            }
            players.add(fill(new GamePlayer(), "user_id", s.userId, "nick_name", s.nick, "suit", card.getSuit(),
                    "face", card.getFace()));
        }
        turn = winner;
        broadcast(event("TABLE_TOSS", id, "tossWinner", winner.nick, "players", players));
    }

    /** Seats in play order from the toss winner; the dealer is the player before the winner. */
    void sittingSequence() {
        int first = seats.indexOf(turn);
        dealerId = seats.get((first + seats.size() - 1) % seats.size()).userId;
        for (Seat s : seats) {
            if (s.client == null) {
                continue;
            }
            List<GamePlayer> order = new ArrayList<>();
            int me = seats.indexOf(s);
            for (int i = 0; i < seats.size(); i++) {
                Seat o = seats.get((me + i) % seats.size());
                order.add(fill(new GamePlayer(), "user_id", o.userId, "nick_name", o.nick, "seat", String.valueOf(i + 1),
                        "points", o.chips, "minimumBuyin", o.chips));
            }
            send(s, event("SITTING_SEQ", id, "dealerId", dealerId, "player", order));
        }
    }

    /** START_GAME, then each user's 13 cards and the stacks with the joker. */
    void deal() {
        mDeals++;
        gameId = id + "-" + mDeals;
        List<PlayingCard> deck = deck(new Random(mSeed + mDeals));
        for (Seat s : seats) {
            s.hand.clear();
            for (int i = 0; i < 13; i++) {
                s.hand.add(deck.remove(deck.size() - 1));
            }
        }
        joker = deck.remove(deck.size() - 1);
        faceUp.clear();
        faceUp.add(deck.remove(deck.size() - 1));
        faceDown.clear();
        faceDown.addAll(deck);
        broadcast(event("START_GAME", id, "gameId", gameId, "prizeMoney", prize()));
        for (Seat s : seats) {
            send(s, event("SEND_DEAL", id, "playingCards", new ArrayList<>(s.hand)));
        }
        broadcast(event("SEND_STACK", id, "jocker", String.valueOf(!type.equals("PR_NOJOKER")),
                "face", joker.getFace(), "suit", joker.getSuit(), "faceDownStack", new ArrayList<>(faceDown),
                "faceUpStack", new ArrayList<>(faceUp)));
    }

    String prize() {
        return String.valueOf(seats.size() * (type.startsWith("PR") ? 5 : 100));
    }

    void firstTurn() {
        sendTurn(turn);
    }

    /** TURN_UPDATE for the seat whose turn it is, with the closed deck. */
    public void sendTurn(Seat seat) {
        turn = seat;
        broadcast(event("TURN_UPDATE", id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                "timeOut", "30", "turnUpdateStack", fill(new Stack(), "faceDownStack", new ArrayList<>(faceDown))));
    }

    private void send(Seat seat, Event event) {
        if (seat.client == null) {
            return;
        }
        try {
            seat.client.send(event);
        } catch (Exception e) {
            System.err.println("GameServer: send to " + seat.nick + " failed: " + e);
        }
    }

    /** One deck per two seats (52 cards each, no printed jokers), shuffled with the random. */
    List<PlayingCard> deck(Random random) {
        List<PlayingCard> deck = new ArrayList<>();
        for (int d = 0; d < (maxPlayers == 2 ? 1 : 2); d++) {
            for (String suit : new String[]{"s", "h", "d", "c"}) {
                for (int face = 1; face <= 13; face++) {
                    deck.add(new PlayingCard(suit, String.valueOf(face)));
                }
            }
        }
        Collections.shuffle(deck, random);
        return deck;
    }
}
