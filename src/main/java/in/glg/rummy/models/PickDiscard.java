/*
 * Simple XML reads it from a pick_discard element, skipping unknown content; there are only
 * getters, and every attribute is optional text, so any may be null and userId must be parsed by
 * callers wanting a number.
 */
package in.glg.rummy.models;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** One pick ("pick", deck face_down/face_up) or discard ("discard") of the running deal. */
@Root(name = "pick_discard", strict = false)
public class PickDiscard {
    @Attribute(required = false)
    private String type;
    @Attribute(required = false)
    private String face;
    @Attribute(required = false)
    private String suit;
    @Attribute(required = false)
    private String nickName;
    @Attribute(required = false)
    private String userId;
    /**
     * Kept as raw text; callers compare it as a string.
     */
    @Attribute(required = false)
    private String autoPlay;
    @Attribute(required = false)
    private String deck;

    public String getType() { return type; }
    public String getFace() { return face; }
    public String getSuit() { return suit; }
    public String getNickName() { return nickName; }
    public String getUserId() { return userId; }
    public String getAutoPlay() { return autoPlay; }
    public String getDeck() { return deck; }
}
