/*
 * Checks that the opened table shows the id, type and bet of the table the game server seated the
 * player at, plus both seats' names and the opponent's points.
 */
package in.glg.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableScreenTest extends TableHarness {

    @Test
    public void opensTheTableTheServerSeatedThePlayerAt() {
        String tableId = activity.getActiveTableId();
        assertEquals("#" + tableId, text(R.id.table_id_tv));
        assertEquals("Points Rummy", text(R.id.table_type_tv));
        assertTrue(text(R.id.bet_tv), text(R.id.bet_tv).startsWith("5"));
        // The opponent's seat is filled after the header, so it is awaited before the seat checks.
        waitFor(() -> seatName(R.id.player_4_box).length() > 0);
        assertEquals("player1", seatName(R.id.user_details_layout));
        assertEquals("Robo", seatName(R.id.player_4_box));
        assertEquals("1000", text(R.id.player_4_box, R.id.player_points_tv));
    }
}
