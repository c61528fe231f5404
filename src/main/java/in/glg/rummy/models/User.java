package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** One player's line in a scoreboard game: score of that deal, table_score the running total. */
@Root(name = "user", strict = false)
public class User {
    @Attribute(required = false)
    private String user_id;
    @Attribute(required = false)
    private String nick_name;
    @Attribute(required = false)
    private String score;
    @Attribute(required = false)
    private String tableScore;

    public String getUser_id() { return user_id; }
    public String getNick_name() { return nick_name; }
    public String getScore() { return score; }
    public String getTableScore() { return tableScore; }
}
