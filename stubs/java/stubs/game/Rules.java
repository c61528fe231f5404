package stubs.game;

import in.glg.rummy.models.MeldBox;
import in.glg.rummy.models.PlayingCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubs.game.GameServer.fill;

/**
 * The rummy rule the stand-in game server judges by (13-card Indian rummy).
 *
 * <ul>
 * <li>Jokers: a printed joker (face "0"), every card with the face of the cut joker, and, when the
 * cut joker is a printed joker, every ace. A joker counts 0 points. With no cut joker
 * (PR_NOJOKER) only printed jokers are wild.</li>
 * <li>A group is a pure sequence (3 or more cards of one suit in a row, the ace low (A-2-3) or high
 * (Q-K-A); jokers in their natural place count as natural), an impure sequence (the same with
 * jokers standing in for missing cards), a set (3 or 4 cards of one face in different suits,
 * jokers allowed) or invalid.</li>
 * <li>A declaration is valid when its groups hold 13 cards, every group is valid, and they include
 * two sequences, one of them pure.</li>
 * <li>Points: ace, jack, queen and king 10, other cards their face, jokers 0. Without a pure
 * sequence and a second sequence every card counts; with them, the cards of invalid groups count.
 * At most 80.</li>
 * </ul>
 */
public final class Rules {
    public static final int MAX_POINTS = 80;
    public static final String PURE = "pure";
    public static final String IMPURE = "impure";
    public static final String SET = "set";
    public static final String INVALID = "invalid";

    private Rules() {
    }

    /** True when the card is wild with this cut joker (null: no cut joker). */
    public static boolean isJoker(PlayingCard card, PlayingCard joker) {
        String face = card.getFace();
        if ("0".equals(face)) {
            return true;
        }
        if (joker == null) {
            return false;
        }
        return face.equals(joker.getFace()) || ("0".equals(joker.getFace()) && "1".equals(face));
    }

    public static int points(PlayingCard card, PlayingCard joker) {
        if (isJoker(card, joker)) {
            return 0;
        }
        int face = face(card);
        return face == 1 || face > 10 ? 10 : face;
    }

    public static int points(List<PlayingCard> cards, PlayingCard joker) {
        int sum = 0;
        for (PlayingCard c : cards) {
            sum += points(c, joker);
        }
        return sum;
    }

    /** The kind of one group: PURE, IMPURE, SET or INVALID. */
    public static String kind(List<PlayingCard> cards, PlayingCard joker) {
        if (cards == null || cards.size() < 3) {
            return INVALID;
        }
        if (isRun(cards, 0)) {
            return PURE;
        }
        List<PlayingCard> naturals = new ArrayList<>();
        for (PlayingCard c : cards) {
            if (!isJoker(c, joker)) {
                naturals.add(c);
            }
        }
        int jokers = cards.size() - naturals.size();
        if (naturals.isEmpty() || isRun(naturals, jokers)) {
            return IMPURE;
        }
        return isSet(naturals, cards.size()) ? SET : INVALID;
    }

    /** Result of judging a declaration: each group's kind, the points and whether it declares. */
    public static class Judgement {
        public final List<String> kinds = new ArrayList<>();
        public int points;
        public boolean valid;
    }

    /** Judges groups as the player arranged them (the 13 cards, without the show card). */
    public static Judgement judge(List<List<PlayingCard>> groups, PlayingCard joker) {
        Judgement j = new Judgement();
        int pure = 0;
        int sequences = 0;
        int cards = 0;
        int all = 0;
        int loose = 0;
        for (List<PlayingCard> g : groups) {
            String kind = kind(g, joker);
            j.kinds.add(kind);
            pure += PURE.equals(kind) ? 1 : 0;
            sequences += PURE.equals(kind) || IMPURE.equals(kind) ? 1 : 0;
            cards += g.size();
            all += points(g, joker);
            loose += INVALID.equals(kind) ? points(g, joker) : 0;
        }
        boolean structure = pure >= 1 && sequences >= 2;
        j.points = Math.min(MAX_POINTS, structure ? loose : all);
        j.valid = structure && loose == 0 && !j.kinds.contains(INVALID) && cards == 13;
        return j;
    }

    /** Judged groups as the protocol's meld boxes, with each group's kind and points. */
    public static List<MeldBox> boxes(List<List<PlayingCard>> groups, PlayingCard joker) {
        Judgement j = judge(groups, joker);
        List<MeldBox> boxes = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            boxes.add(fill(new MeldBox(), "type", j.kinds.get(i), "points",
                    String.valueOf(INVALID.equals(j.kinds.get(i)) ? points(groups.get(i), joker) : 0),
                    "meldBoxes", new ArrayList<>(groups.get(i))));
        }
        return boxes;
    }

    /**
     * The arrangement of a hand with the fewest points (groups of 3 to 5 cards, the rest loose in
     * the last group). With 14 cards, one card may be left out: it is returned first, alone.
     */
    public static List<List<PlayingCard>> arrange(List<PlayingCard> hand, PlayingCard joker) {
        int n = hand.size();
        List<int[]> melds = new ArrayList<>();
        List<List<PlayingCard>> meldCards = new ArrayList<>();
        List<Boolean> meldPure = new ArrayList<>();
        List<Boolean> meldSeq = new ArrayList<>();
        for (int mask = 1; mask < (1 << n); mask++) {
            int size = Integer.bitCount(mask);
            if (size < 3 || size > 5) {
                continue;
            }
            List<PlayingCard> cards = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if ((mask & (1 << i)) != 0) {
                    cards.add(hand.get(i));
                }
            }
            String kind = kind(cards, joker);
            if (!INVALID.equals(kind)) {
                melds.add(new int[] {mask});
                meldCards.add(cards);
                meldPure.add(PURE.equals(kind));
                meldSeq.add(!SET.equals(kind));
            }
        }
        int[] value = new int[n];
        for (int i = 0; i < n; i++) {
            value[i] = points(hand.get(i), joker);
        }
        Search s = new Search(n, value, melds, meldPure, meldSeq);
        int full = (1 << n) - 1;
        int best = s.best(full, 1, 2, n == 14 ? 1 : 0);
        List<List<PlayingCard>> groups = new ArrayList<>();
        List<PlayingCard> loose = new ArrayList<>();
        PlayingCard out = null;
        if (best >= Search.INF) {
            loose.addAll(hand);
            if (n == 14) {
                out = highest(loose, joker);
                loose.remove(out);
            }
        } else {
            int mask = full;
            int needPure = 1;
            int needSeq = 2;
            int free = n == 14 ? 1 : 0;
            while (mask != 0) {
                int[] step = s.choice(mask, needPure, needSeq, free);
                int low = Integer.numberOfTrailingZeros(mask);
                if (step[0] == -1) {
                    loose.add(hand.get(low));
                    mask &= ~(1 << low);
                } else if (step[0] == -2) {
                    out = hand.get(low);
                    mask &= ~(1 << low);
                    free = 0;
                } else {
                    groups.add(meldCards.get(step[0]));
                    mask &= ~melds.get(step[0])[0];
                    needPure = meldPure.get(step[0]) ? 0 : needPure;
                    needSeq = meldSeq.get(step[0]) ? Math.max(0, needSeq - 1) : needSeq;
                }
            }
        }
        List<List<PlayingCard>> result = new ArrayList<>();
        if (out != null) {
            result.add(new ArrayList<>(Arrays.asList(out)));
        }
        result.addAll(groups);
        if (!loose.isEmpty()) {
            result.add(loose);
        }
        return result;
    }

    /** Points of a hand at its best arrangement (13 cards). */
    public static int bestPoints(List<PlayingCard> hand, PlayingCard joker) {
        return judge(arrange(hand, joker), joker).points;
    }

    /** The non-joker card with the most points (the last such card on ties); a joker if all are. */
    static PlayingCard highest(List<PlayingCard> cards, PlayingCard joker) {
        PlayingCard best = cards.get(0);
        for (PlayingCard c : cards) {
            if (points(c, joker) >= points(best, joker)) {
                best = c;
            }
        }
        return best;
    }

    static int face(PlayingCard card) {
        return Integer.parseInt(card.getFace());
    }

    /** One suit, distinct faces, and the gaps (ace low or high) no more than the jokers. */
    private static boolean isRun(List<PlayingCard> cards, int jokers) {
        String suit = cards.get(0).getSuit();
        boolean[] seen = new boolean[15];
        for (PlayingCard c : cards) {
            int f = face(c);
            if (!c.getSuit().equals(suit) || f < 1 || f > 13 || seen[f]) {
                return false;
            }
            seen[f] = true;
        }
        return fits(cards, jokers, false) || fits(cards, jokers, true);
    }

    private static boolean fits(List<PlayingCard> cards, int jokers, boolean aceHigh) {
        int min = 99;
        int max = 0;
        for (PlayingCard c : cards) {
            int f = face(c) == 1 && aceHigh ? 14 : face(c);
            min = Math.min(min, f);
            max = Math.max(max, f);
        }
        int span = max - min + 1;
        return span - cards.size() <= jokers && cards.size() + jokers <= 14;
    }

    private static boolean isSet(List<PlayingCard> naturals, int size) {
        if (size > 4) {
            return false;
        }
        List<String> suits = new ArrayList<>();
        for (PlayingCard c : naturals) {
            if (!c.getFace().equals(naturals.get(0).getFace()) || suits.contains(c.getSuit())) {
                return false;
            }
            suits.add(c.getSuit());
        }
        return true;
    }

    /** Memoised search: the fewest loose points for the cards in mask, given what is still needed. */
    private static class Search {
        static final int INF = 1 << 20;
        final int[] value;
        final List<int[]> melds;
        final List<Boolean> pure;
        final List<Boolean> seq;
        final int[] memo;

        Search(int n, int[] value, List<int[]> melds, List<Boolean> pure, List<Boolean> seq) {
            this.value = value;
            this.melds = melds;
            this.pure = pure;
            this.seq = seq;
            memo = new int[(1 << n) * 12];
            Arrays.fill(memo, -1);
        }

        int best(int mask, int needPure, int needSeq, int free) {
            if (mask == 0) {
                return needPure == 0 && needSeq == 0 ? 0 : INF;
            }
            int key = (mask * 12) + needPure * 6 + needSeq * 2 + free;
            if (memo[key] >= 0) {
                return memo[key];
            }
            int[] choice = choice(mask, needPure, needSeq, free);
            memo[key] = choice[1];
            return choice[1];
        }

        /** {meld index, or -1 to leave the lowest card loose, -2 to leave it out; its value}. */
        int[] choice(int mask, int needPure, int needSeq, int free) {
            int low = Integer.numberOfTrailingZeros(mask);
            int rest = mask & ~(1 << low);
            int bestIndex = -1;
            int best = Math.min(INF, value[low] + best(rest, needPure, needSeq, free));
            if (free == 1) {
                int out = best(rest, needPure, needSeq, 0);
                if (out < best) {
                    best = out;
                    bestIndex = -2;
                }
            }
            for (int i = 0; i < melds.size(); i++) {
                int m = melds.get(i)[0];
                if ((m & (1 << low)) == 0 || (m & mask) != m) {
                    continue;
                }
                int v = best(mask & ~m, pure.get(i) ? 0 : needPure, seq.get(i) ? Math.max(0, needSeq - 1) : needSeq, free);
                if (v < best) {
                    best = v;
                    bestIndex = i;
                }
            }
            return new int[] {bestIndex, best};
        }
    }
}
