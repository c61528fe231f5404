package in.glg.rummy.utils;

import in.glg.rummy.models.GamePlayer;

import java.util.Comparator;

/**
 * Orders players by their place (seat number) at the table, lowest first. A missing or
 * non-numeric place sorts last.
 */
public class PlayerComparator implements Comparator<GamePlayer> {

    @Override
    public int compare(GamePlayer first, GamePlayer second) {
        return Integer.compare(placeOf(first), placeOf(second));
    }

    private static int placeOf(GamePlayer player) {
        try {
            return Integer.parseInt(String.valueOf(player.getPlace()).trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
