/*
 * Filled by the Xml codec from the server's <reply> to login; the reply's snake_case attributes
 * map back to these fields, so user_id fills userId and fun_in_play fills funInPlay. The lenient
 * read skips attributes that have no field here.
 */
package in.glg.rummy.api.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Reply to login: the user (numeric user_id), chips in the account (fun_chips/real_chips) and
 * chips on tables (fun_in_play/real_in_play), all as decimal strings.
 */
@Root(name = "reply", strict = false)
public class LoginResponse extends Reply {
    @Attribute(required = false)
    private String userId;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String funChips;
    @Attribute(required = false)
    private String realChips;
    @Attribute(required = false)
    private String funInPlay;
    @Attribute(required = false)
    private String realInPlay;
    /**
     * A primitive flag: when the reply carries no middle_join attribute it stays false, and
     * setMiddleJoin lets the app change it after parsing.
     */
    @Attribute(required = false)
    private boolean middleJoin;

    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getFunChips() { return funChips; }
    public String getRealChips() { return realChips; }
    public String getFunInPlay() { return funInPlay; }
    public String getRealInPlay() { return realInPlay; }
    public boolean isMiddleJoin() { return middleJoin; }
    public void setMiddleJoin(boolean middleJoin) { this.middleJoin = middleJoin; }
}
