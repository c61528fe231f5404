package in.glg.rummy.api.response;

import in.glg.rummy.models.Levels;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Reply to get_tournament_details (levels), get_level_timer (the level fields; leveltimer is the
 * level's end in seconds) and tournament_rebuyin. data repeats the command; code "200" is success.
 */
@Root(name = "reply", strict = false)
public class TournamentDetailsResponse extends Reply {
    @Attribute(required = false)
    private String data;
    @Attribute(required = false)
    private String leveldetails;
    @Attribute(required = false)
    private String entry;
    @Attribute(required = false)
    private String finalprize;
    @Attribute(required = false)
    private String prize;
    @Attribute(required = false)
    private String nextlevelrebuyin;
    @Attribute(required = false)
    private String currentlevelminimumchips;
    @Attribute(required = false)
    private String nextlevelminchips;
    @Attribute(required = false)
    private String leveltimer;
    @ElementList(required = false, entry = "level")
    private List<Levels> levels;

    public String getData() { return data; }
    public String getLeveldetails() { return leveldetails; }
    public String getEntry() { return entry; }
    public String getFinalprize() { return finalprize; }
    public String getPrize() { return prize; }
    public String getNextlevelrebuyin() { return nextlevelrebuyin; }
    public String getCurrentlevelminimumchips() { return currentlevelminimumchips; }
    public String getNextlevelminchips() { return nextlevelminchips; }
    public String getLeveltimer() { return leveltimer; }
    public List<Levels> getLevels() { return levels; }
}
