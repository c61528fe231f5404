package in.glg.rummy.models;

import java.util.ArrayList;

/** What the meld screen shows: the groups (lists of PlayingCard), the discard and the joker. */
public class MeldCard {
    public String msgUuid;
    public String tableId;
    public ArrayList meldGroup;
    public PlayingCard dicardCard;
    public boolean isValidShow;
    public PlayingCard jokerCard;
}
