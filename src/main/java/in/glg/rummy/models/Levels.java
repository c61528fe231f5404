package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** One level of a tournament: its number and the chips a player needs to stay in. */
@Root(name = "level", strict = false)
public class Levels {
    @Attribute(required = false)
    private String level;
    @Attribute(required = false)
    private String minimumchips;

    public String getLevel() { return level; }
    public String getMinimumchips() { return minimumchips; }
}
