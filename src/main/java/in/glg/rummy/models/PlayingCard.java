package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One card: suit "s"/"h"/"d"/"c" (and "j" for a printed joker), face "1".."13" ("0" is the
 * printed joker). Its drawable is suit+face, e.g. "s10". Cards are equal when suit, face and
 * index are equal, so list.remove(card) finds a copy of a card held in the hand.
 */
@Root(name = "card", strict = false)
public class PlayingCard {
    @Attribute(required = false)
    private String face;
    @Attribute(required = false)
    private String suit;
    @Attribute(required = false)
    private String index;
    @Attribute(required = false)
    private String slot;

    public PlayingCard() {
    }

    public PlayingCard(String suit, String face) {
        this.suit = suit;
        this.face = face;
    }

    public String getFace() { return face; }
    public void setFace(String face) { this.face = face; }
    public String getSuit() { return suit; }
    public void setSuit(String suit) { this.suit = suit; }
    public String getIndex() { return index; }
    public void setIndex(String index) { this.index = index; }
    public String getSlot() { return slot; }
    public void setSlot(String slot) { this.slot = slot; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayingCard)) {
            return false;
        }
        PlayingCard other = (PlayingCard) o;
        return same(suit, other.suit) && same(face, other.face) && same(index, other.index);
    }

    @Override
    public int hashCode() {
        // Lower case, as equals ignores case.
        return (String.valueOf(suit) + face + "-" + index).toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return suit + face;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
