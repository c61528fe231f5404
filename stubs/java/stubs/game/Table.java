package stubs.game;

import static stubs.game.GameServer.event;
import static stubs.game.GameServer.fill;

import in.glg.rummy.api.Xml;
import in.glg.rummy.api.response.CheckMeldResponse;
import in.glg.rummy.api.response.JoinTableResponse;
import in.glg.rummy.api.response.ShowEventResponse;
import in.glg.rummy.models.Event;
import in.glg.rummy.models.GameDetails;
import in.glg.rummy.models.GamePlayer;
import in.glg.rummy.models.MeldBox;
import in.glg.rummy.models.MeldRequest;
import in.glg.rummy.models.PlayingCard;
import in.glg.rummy.models.Stack;
import in.glg.rummy.models.TableDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One table of the stand-in game server: its seats (one app user plus robots) and the deals,
 * deterministic for the seed. Once the user's table screen has loaded (its get_table_extra), the
 * table schedules a game ({@link #scheduleGame}): GAME_SCHEDULE, then TABLE_TOSS (everyone draws a
 * card, the highest face, ace high, plays first), SITTING_SEQ, START_GAME, SEND_DEAL (13 cards
 * each) and SEND_STACK from a shuffled pack of two decks (plus two printed jokers, face "0",
 * except on PR_NOJOKER); the card after the hands is the cut joker, the next one opens the open
 * pile, the rest is the closed deck.
 *
 * <p>Turns ({@link #sendTurn}, {@link #nextTurn}) go round the seats still in the deal (those
 * holding cards). The player's CARD_PICK (the top of the named pile; a joker may not be taken from
 * the open pile once a card has been picked in the deal) and CARD_DISCARD (a card of the hand, on
 * the player's turn, after a pick) are checked against the table's own piles and hands and
 * answered with code 200, or 406 when refused; the others see CARD_PICK and CARD_DISCARD. When
 * the closed deck runs out, the open pile but its top is shuffled into it (STACK_RESUFFLE).
 * A robot's turn, one step after its TURN_UPDATE: it takes the open card when that is no joker
 * and lies next to a card of its hand (same face, or same suit and a face one or two away),
 * otherwise the closed card; one step later it discards its loosest card: the card with the most
 * points that lies next to none of its other cards (the highest card if all do). It does not know
 * jokers from other cards.
 *
 * <p>Show: SHOW (the player's 14th card, on their turn after a pick) is answered and told to all
 * with meldTimeOut; check_meld is answered with the groups judged by {@link Rules} (score, valid,
 * each group's type and points); meld is judged the same way and must hold the player's 13 cards
 * and the show card. A valid one: VALID_SHOW, robots lay down their best arrangement, meld_sucess,
 * PRE_GAME_RESULT and the end of the deal with the shower as winner. An invalid one (or none
 * within the meld time): meld_fail, the card goes back on the open pile, the shower is out of the
 * deal with 80 points, and the turn passes on.
 *
 * <p>End of a deal ({@link #endDeal}): the last player in the deal, or the valid shower, wins it.
 * Points: the winner 0; a wrong show 80; a seat out of the deal with no penalty set (a drop) 20
 * before its first pick, 40 after; any other its declared groups, else its best arrangement
 * ({@link Rules#arrange}), at most 80. Chips: on points tables (PR_*) the losers pay points times
 * the bet to the winner, on BEST_OF tables points are chips. GAME_RESULT (points as score, running
 * totalScore, meldList), then after rummy.game.result ms GAME_END, then the next GAME_SCHEDULE. A
 * BEST_OF_n table is won after n deals by the lowest total: BEST_OF_WINNER (winnerId,
 * winnerNickName, prizeMoney, msg_uuid) before the next schedule, which starts a new match.
 *
 * <p>Settings (System properties): rummy.game.seed (1), rummy.game.delay (seconds from
 * GAME_SCHEDULE to the toss, 5), rummy.game.step (milliseconds between the deal's events and a
 * robot's moves, 500), rummy.game.autostart (true), rummy.meld.timeout (seconds to meld, 30),
 * rummy.game.result (milliseconds from GAME_RESULT to GAME_END and on to the next schedule, 3000).
 */
public class Table {
    /** A seat; place is the seat number as the app user sees it (1 = the user). */
    public static class Seat {
        public final GameServer.Client client;
        public final String userId;
        public final String nick;
        public final int place;
        public String chips = System.getProperty("rummy.player.inplay", "1000");
        public final List<PlayingCard> hand = new ArrayList<>();
        /** Points of this deal when set by the server (80 for a wrong show); -1 when not. */
        public int penalty = -1;
        /** The groups the seat laid down in this deal, or null. */
        public List<List<PlayingCard>> melded;
        /** Picks in this deal; the running points total of the match. */
        public int picks;
        public int total;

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
    /** Volatile: tests read it from their own thread. */
    public volatile Seat turn;
    private final long mSeed = Long.getLong("rummy.game.seed", 1L);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameServer-table");
        t.setDaemon(true);
        return t;
    });
    private int mDeals;
    private int mMatchDeals;
    private boolean mScheduled;
    /** PLAY while turns run, SHOW while a show is melded, MELD while the others lay down after a valid one, else no deal in play. */
    private String mPhase = "";
    private boolean mPicked;
    private int mDealPicks;
    private PlayingCard mShowCard;
    private Seat mShower;

    Table(String id, String type, String cost, int maxPlayers) {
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

    /**
     * The table as get_table_details describes it; a seat's autoplay_count is one less than its
     * TURN_UPDATE count, as the table screen's badge counts (the first turn played starts auto play).
     */
    public synchronized TableDetails details() {
        List<GamePlayer> players = new ArrayList<>();
        for (Seat s : seats) {
            Integer played = Actions.state(this).autoPlayed.get(s.userId);
            players.add(fill(new GamePlayer(), "user_id", s.userId, "nick_name", s.nick, "seat", String.valueOf(s.place),
                    "place", String.valueOf(s.place), "points", Pool.limit(this) > 0 ? null : s.chips,
                    "autoplay", String.valueOf(played != null), "autoplay_count", String.valueOf(played == null ? 0 : played - 1),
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
            send(s, event);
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
        long step = step();
        later(delay * 1000, this::toss);
        later(delay * 1000 + step, this::sittingSequence);
        later(delay * 1000 + 2 * step, this::deal);
        later(delay * 1000 + 3 * step, this::firstTurn);
    }

    static long step() {
        return Long.getLong("rummy.game.step", 500L);
    }

    /** True while the turns of a deal run. */
    public synchronized boolean playing() {
        return mPhase.equals("PLAY");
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
                        "points", Pool.limit(this) > 0 ? null : o.chips, "minimumBuyin", o.chips));
            }
            send(s, event("SITTING_SEQ", id, "dealerId", dealerId, "player", order));
        }
    }

    /** START_GAME, then each user's 13 cards and the stacks with the joker. */
    void deal() {
        mDeals++;
        mMatchDeals++;
        mPhase = "PLAY";
        mDealPicks = 0;
        mShowCard = null;
        mShower = null;
        gameId = id + "-" + mDeals;
        List<PlayingCard> deck = deck(new Random(mSeed + mDeals));
        for (Seat s : seats) {
            s.hand.clear();
            s.penalty = -1;
            s.melded = null;
            s.picks = 0;
            for (int i = 0; i < 13; i++) {
                s.hand.add(deck.remove(deck.size() - 1));
            }
        }
        Actions.dealt(this, deck);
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

    /**
     * TURN_UPDATE for the seat whose turn it is, with the closed deck, autoExtraTime "0" (no
     * automatic extra time: the player may ask for it) and the seat's auto play: autoPlay,
     * autoPlayCount (the turns the server has played for it) and totalCount (the limit).
     */
    public void sendTurn(Seat seat) {
        turn = seat;
        mPicked = false;
        if (seat.client == null && !Boolean.getBoolean("rummy.robot.away")) {
            String game = gameId;
            later(step(), () -> robotPick(seat, game));
        }
        int seconds = Integer.getInteger("rummy.turn.timeout", 30);
        Integer played = Actions.state(this).autoPlayed.get(seat.userId);
        broadcast(event("TURN_UPDATE", id, "userId", Integer.parseInt(seat.userId), "nickName", seat.nick,
                "timeOut", String.valueOf(seconds), "autoExtraTime", "0", "autoPlay", String.valueOf(played != null),
                "autoPlayCount", String.valueOf(played == null ? 0 : played), "totalCount", String.valueOf(Actions.autoPlayLimit()),
                "turnUpdateStack", fill(new Stack(), "faceDownStack", new ArrayList<>(faceDown))));
        Actions.turnStarted(this, seat, seconds);
    }

    // ---- turns, show and the end of a deal ---------------------------------------------------

    /** The cut joker as the rule sees it: none on PR_NOJOKER. */
    PlayingCard jokerRule() {
        return type.equals("PR_NOJOKER") ? null : joker;
    }

    Seat seatOf(GameServer.Client client) {
        for (Seat s : seats) {
            if (s.client == client) {
                return s;
            }
        }
        return null;
    }

    /** The seats still in the deal: those holding cards. */
    public synchronized List<Seat> inDeal() {
        List<Seat> in = new ArrayList<>();
        for (Seat s : seats) {
            if (!s.hand.isEmpty()) {
                in.add(s);
            }
        }
        return in;
    }

    /** The turn passes to the next seat in the deal; when one is left, it wins the deal. */
    public synchronized void nextTurn() {
        if (!mPhase.equals("PLAY")) {
            return;
        }
        List<Seat> in = inDeal();
        if (in.size() <= 1) {
            endDeal(in.isEmpty() ? turn : in.get(0));
            return;
        }
        int i = seats.indexOf(turn);
        Seat next;
        do {
            i = (i + 1) % seats.size();
            next = seats.get(i);
        } while (next.hand.isEmpty());
        refill();
        sendTurn(next);
    }

    /** An empty closed deck is made again from the open pile but its top card, shuffled (STACK_RESUFFLE). */
    void refill() {
        if (!faceDown.isEmpty() || faceUp.size() < 2) {
            return;
        }
        PlayingCard open = faceUp.remove(faceUp.size() - 1);
        faceDown.addAll(faceUp);
        Collections.shuffle(faceDown, new Random(mSeed + mDeals * 7L + mDealPicks));
        faceUp.clear();
        faceUp.add(open);
        broadcast(event("STACK_RESUFFLE", id, "faceDownStack", new ArrayList<>(faceDown),
                "faceUpStack", new ArrayList<>(faceUp)));
    }

    /** CARD_PICK from the player: the top of the named pile, on their turn, once. */
    synchronized void pick(GameServer.Client c, GameServer.Msg m) throws Exception {
        Seat s = seatOf(c);
        String stack = m.get("stack", "face_down");
        List<PlayingCard> pile = stack.equals("face_up") ? faceUp : faceDown;
        PlayingCard top = pile.isEmpty() ? null : pile.get(pile.size() - 1);
        boolean ok = mPhase.equals("PLAY") && s != null && s == turn && !mPicked && top != null
                && top.getSuit().equals(m.get("suit", "")) && top.getFace().equals(m.get("face", ""))
                && !(pile == faceUp && mDealPicks > 0 && Rules.isJoker(top, jokerRule()));
        if (!ok) {
            c.reply(m, new JoinTableResponse(), "code", "406", "tableId", id);
            return;
        }
        c.reply(m, new JoinTableResponse(), "code", "200", "tableId", id);
        picked(s, stack);
    }

    private void picked(Seat s, String stack) {
        List<PlayingCard> pile = stack.equals("face_up") ? faceUp : faceDown;
        s.hand.add(pile.remove(pile.size() - 1));
        s.picks++;
        mDealPicks++;
        mPicked = true;
        broadcast(event("CARD_PICK", id, "userId", Integer.parseInt(s.userId), "nickName", s.nick,
                "gameStack", stack, "autoPlay", "false"));
    }

    /** CARD_DISCARD from the player: a card of their hand after their pick; the turn passes. */
    synchronized void discard(GameServer.Client c, GameServer.Msg m) throws Exception {
        Seat s = seatOf(c);
        PlayingCard card = s == null ? null : find(s.hand, m.get("suit", ""), m.get("face", ""));
        if (!mPhase.equals("PLAY") || s != turn || !mPicked || card == null) {
            c.reply(m, new JoinTableResponse(), "code", "406", "tableId", id);
            return;
        }
        c.reply(m, new JoinTableResponse(), "code", "200", "tableId", id);
        discarded(s, card);
    }

    private void discarded(Seat s, PlayingCard card) {
        s.hand.remove(card);
        faceUp.add(card);
        Event e = event("CARD_DISCARD", id, "userId", Integer.parseInt(s.userId), "nickName", s.nick,
                "face", card.getFace(), "suit", card.getSuit(), "autoPlay", "false");
        for (Seat o : seats) {
            if (o != s) {
                send(o, e);
            }
        }
        nextTurn();
    }

    static PlayingCard find(List<PlayingCard> cards, String suit, String face) {
        for (PlayingCard c : cards) {
            if (c.getSuit().equals(suit) && c.getFace().equals(face)) {
                return c;
            }
        }
        return null;
    }

    /** The robot's pick (see the class comment), then its discard one step later. */
    void robotPick(Seat s, String game) {
        if (!mPhase.equals("PLAY") || turn != s || mPicked || !game.equals(gameId) || s.hand.isEmpty()) {
            return;
        }
        PlayingCard open = faceUp.isEmpty() ? null : faceUp.get(faceUp.size() - 1);
        boolean takeOpen = open != null && !(mDealPicks > 0 && Rules.isJoker(open, jokerRule()))
                && neighbours(open, s.hand) > 0;
        picked(s, takeOpen || faceDown.isEmpty() ? "face_up" : "face_down");
        later(step(), () -> robotDiscard(s, game));
    }

    void robotDiscard(Seat s, String game) {
        if (!mPhase.equals("PLAY") || turn != s || !mPicked || !game.equals(gameId) || Actions.robotShows(this, s)) {
            return;
        }
        PlayingCard out = null;
        int outKey = -1;
        for (PlayingCard c : s.hand) {
            int key = (neighbours(c, s.hand) == 0 ? 1000 : 0) + points(c) * 20 + Rules.face(c);
            if (key >= outKey) {
                out = c;
                outKey = key;
            }
        }
        discarded(s, out);
    }

    private static int points(PlayingCard c) {
        int f = Rules.face(c);
        return f == 1 || f > 10 ? 10 : f;
    }

    /** Cards of the hand (other than card itself) of the same face, or of its suit one or two away. */
    static int neighbours(PlayingCard card, List<PlayingCard> hand) {
        int n = 0;
        for (PlayingCard c : hand) {
            if (c == card) {
                continue;
            }
            int gap = Math.abs(Rules.face(c) - Rules.face(card));
            if (gap == 0 && !c.getSuit().equals(card.getSuit()) || c.getSuit().equals(card.getSuit()) && gap >= 1 && gap <= 2) {
                n++;
            }
        }
        return n;
    }

    /** SHOW from the player: their 14th card, on their turn after a pick. */
    synchronized void show(GameServer.Client c, GameServer.Msg m) throws Exception {
        Seat s = seatOf(c);
        PlayingCard card = s == null ? null : find(s.hand, m.get("suit", ""), m.get("face", ""));
        if (!mPhase.equals("PLAY") || s != turn || !mPicked || s.hand.size() != 14 || card == null) {
            c.reply(m, new ShowEventResponse(), "code", "406", "tableId", id);
            return;
        }
        c.reply(m, new ShowEventResponse(), "code", "200", "tableId", id);
        s.hand.remove(card);
        mShowCard = card;
        mShower = s;
        mPhase = "SHOW";
        int seconds = Integer.getInteger("rummy.meld.timeout", 30);
        broadcast(event("SHOW", id, "userId", Integer.parseInt(s.userId), "nickName", s.nick, "suit", card.getSuit(),
                "face", card.getFace(), "meldTimeOut", String.valueOf(seconds)));
        String game = gameId;
        later(seconds * 1000L, () -> {
            if (mPhase.equals("SHOW") && mShower == s && game.equals(gameId)) {
                failShow(s);
            }
        });
    }

    static List<List<PlayingCard>> groups(GameServer.Msg m) throws Exception {
        return groups(Xml.read(MeldRequest.class, m.xml).getMeldBoxes());
    }

    /** The non-empty groups of meld boxes (a meld or a meld reply). */
    static List<List<PlayingCard>> groups(List<MeldBox> boxes) {
        List<List<PlayingCard>> groups = new ArrayList<>();
        if (boxes != null) {
            for (MeldBox box : boxes) {
                if (box.getMeldBoxes() != null && !box.getMeldBoxes().isEmpty()) {
                    groups.add(new ArrayList<>(box.getMeldBoxes()));
                }
            }
        }
        return groups;
    }

    /** check_meld: the groups judged as they are (score, valid, each group's type and points). */
    synchronized void checkMeld(GameServer.Client c, GameServer.Msg m) throws Exception {
        List<List<PlayingCard>> groups = groups(m);
        Rules.Judgement j = Rules.judge(groups, jokerRule());
        c.reply(m, new CheckMeldResponse(), "code", "200", "tableId", id, "score", String.valueOf(j.points),
                "valid", String.valueOf(j.valid), "meldBoxes", Rules.boxes(groups, jokerRule()));
    }

    /** meld from the shower: valid when the groups declare and hold their cards (the show card apart). */
    synchronized void meld(GameServer.Client c, GameServer.Msg m) throws Exception {
        Seat s = seatOf(c);
        if (!mPhase.equals("SHOW") || s != mShower) {
            c.reply(m, new ShowEventResponse(), "code", "406", "tableId", id);
            return;
        }
        List<List<PlayingCard>> groups = groups(m);
        List<PlayingCard> rest = new ArrayList<>(s.hand);
        for (List<PlayingCard> g : groups) {
            for (PlayingCard card : g) {
                rest.remove(find(rest, card.getSuit(), card.getFace()));
            }
        }
        int cards = 0;
        for (List<PlayingCard> g : groups) {
            cards += g.size();
        }
        boolean valid = Rules.judge(groups, jokerRule()).valid && rest.isEmpty() && cards == s.hand.size()
                && mShowCard.getSuit().equals(m.get("suit", "")) && mShowCard.getFace().equals(m.get("face", ""));
        int seconds = Integer.getInteger("rummy.meld.timeout", 30);
        c.reply(m, new ShowEventResponse(), "code", valid ? "200" : "406", "tableId", id,
                "meldtimer", String.valueOf(seconds));
        if (valid) {
            s.melded = groups;
            validShow(s);
        } else {
            failShow(s);
        }
    }

    /** The show was wrong: the card goes back on the open pile and the shower is out with 80 points. */
    void failShow(Seat s) {
        faceUp.add(mShowCard);
        broadcast(event("meld_fail", id, "userId", Integer.parseInt(s.userId), "nickName", s.nick,
                "suit", mShowCard.getSuit(), "face", mShowCard.getFace()));
        mShowCard = null;
        mShower = null;
        s.penalty = Rules.MAX_POINTS;
        s.hand.clear();
        mPhase = "PLAY";
        nextTurn();
    }

    /** A valid show: the others lay down their cards (robots their best arrangement), then the results. */
    void validShow(Seat s) {
        mPhase = "MELD";
        broadcast(event("VALID_SHOW", id, "userId", Integer.parseInt(s.userId), "nickName", s.nick));
        for (Seat o : seats) {
            if (o != s && !o.hand.isEmpty() && o.melded == null) {
                o.melded = Rules.arrange(o.hand, jokerRule());
            }
        }
        String game = gameId;
        later(step(), () -> {
            if (game.equals(gameId)) {
                showMelded(s);
            }
        });
    }

    /** Everyone has laid down after the valid show: meld_sucess, PRE_GAME_RESULT and the deal's end. */
    public synchronized void showMelded(Seat shower) {
        broadcast(event("meld_sucess", id));
        List<GamePlayer> players = new ArrayList<>();
        for (Seat o : seats) {
            players.add(fill(new GamePlayer(), "user_id", o.userId, "nick_name", o.nick,
                    "meldList", o.melded == null ? null : Rules.boxes(o.melded, jokerRule())));
        }
        broadcast(event("PRE_GAME_RESULT", id, "gameId", gameId, "player", players));
        endDeal(shower);
    }

    /** Points of a seat at the end of the deal (see the class comment). */
    int dealPoints(Seat s, Seat winner) {
        if (s == winner) {
            return 0;
        }
        if (s.penalty >= 0) {
            return s.penalty;
        }
        if (s.hand.isEmpty()) {
            return s.picks == 0 ? 20 : 40;
        }
        if (s.melded != null) {
            return Rules.judge(s.melded, jokerRule()).points;
        }
        return Rules.bestPoints(s.hand, jokerRule());
    }

    /** Ends the deal with its winner: chips, GAME_RESULT, GAME_END and the next game (or the table's winner). */
    public synchronized void endDeal(Seat winner) {
        if (mPhase.isEmpty()) {
            return;
        }
        mPhase = "";
        turn = null;
        boolean pr = type.startsWith("PR");
        int bet = pr ? 5 : 1;
        int won = 0;
        List<GamePlayer> players = new ArrayList<>();
        for (Seat s : seats) {
            int points = dealPoints(s, winner);
            s.total += points;
            if (pr || type.startsWith("BEST_OF")) {
                int pay = Math.min(points * bet, Integer.parseInt(s.chips));
                s.chips = String.valueOf(Integer.parseInt(s.chips) - pay);
                won += pay;
            }
            List<List<PlayingCard>> shown = s.melded != null ? s.melded : s.hand.isEmpty() ? null : Rules.arrange(s.hand, jokerRule());
            players.add(fill(new GamePlayer(), "user_id", s.userId, "nick_name", s.nick,
                    "result", s == winner ? "winner" : s.hand.isEmpty() && s.penalty < 0 ? "dropped" : "lost",
                    "points", String.valueOf(points), "score", String.valueOf(points), "totalScore", String.valueOf(s.total),
                    "amount", s.chips, "meldList", shown == null ? null : Rules.boxes(shown, jokerRule())));
        }
        if (winner != null) {
            winner.chips = String.valueOf(Integer.parseInt(winner.chips) + won);
        }
        broadcast(event("GAME_RESULT", id, "gameId", gameId, "tableType", type, "player", players));
        long pause = Long.getLong("rummy.game.result", 3000L);
        String game = gameId;
        later(pause, () -> {
            if (!game.equals(gameId)) {
                return;
            }
            broadcast(event("GAME_END", id, "gameId", gameId));
            if (Pool.dealEnded(this)) {
                return;
            }
            Seat tableWinner = tableWinner();
            if (tableWinner != null) {
                broadcast(event("BEST_OF_WINNER", id, "winnerId", tableWinner.userId, "winnerNickName", tableWinner.nick,
                        "prizeMoney", prize(), "msg_uuid", UUID.randomUUID().toString()));
                mMatchDeals = 0;
                for (Seat s : seats) {
                    s.total = 0;
                }
            }
            later(pause, () -> {
                if (game.equals(gameId) && mPhase.isEmpty() && !mTimer.isShutdown()) {
                    scheduleGame();
                }
            });
        });
    }

    /** The seat that has won the table, or null: on BEST_OF_n after n deals, the lowest total. */
    Seat tableWinner() {
        if (!type.startsWith("BEST_OF_") || mMatchDeals < Integer.parseInt(type.substring(8))) {
            return null;
        }
        Seat best = seats.get(0);
        for (Seat s : seats) {
            best = s.total < best.total ? s : best;
        }
        return best;
    }

    /** The smallest buy-in of a table of this type. */
    static int buyIn(String type) {
        return type.startsWith("PR") ? 1000 : 100;
    }

    /** The app user leaves the table (for another one): the seat goes, and the table stops with no user left. */
    synchronized void leave(GameServer.Client client) {
        Seat s = seatOf(client);
        if (s != null) {
            seats.remove(s);
        }
        for (Seat o : seats) {
            if (o.client != null) {
                return;
            }
        }
        mTimer.shutdownNow();
    }

    /** True while an app user sits here. */
    synchronized boolean inUse() {
        for (Seat o : seats) {
            if (o.client != null && o.client.isOpen()) {
                return true;
            }
        }
        return false;
    }

    /** Sends an event or request to the seat's app user, if any is connected. */
    static void send(Seat seat, Object message) {
        if (seat.client == null || !seat.client.isOpen()) {
            return;
        }
        try {
            seat.client.send(message);
        } catch (Exception e) {
            System.err.println("GameServer: send to " + seat.nick + " failed: " + e);
        }
    }

    /** Two decks of 52 and, but on PR_NOJOKER, two printed jokers ("j", "0"), shuffled with the random. */
    List<PlayingCard> deck(Random random) {
        List<PlayingCard> deck = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            for (String suit : new String[]{"s", "h", "d", "c"}) {
                for (int face = 1; face <= 13; face++) {
                    deck.add(new PlayingCard(suit, String.valueOf(face)));
                }
            }
            if (!type.equals("PR_NOJOKER")) {
                deck.add(new PlayingCard("j", "0"));
            }
        }
        Collections.shuffle(deck, random);
        return deck;
    }
}
