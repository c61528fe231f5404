/*
 * A read-only model of one tourney entry. Both attributes arrive as text, are read through
 * getters, and are null when absent.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A tourney balance entry of a TOURNEY_BALANCE event. */
@Root(name = "tourney", strict = false)
public class Tourney {
    @Attribute(required = false)
    private String tournament_id;
    @Attribute(required = false)
    private String tourney_inplay;

    public String getTournament_id() { return tournament_id; }
    public String getTourney_inplay() { return tourney_inplay; }
}
