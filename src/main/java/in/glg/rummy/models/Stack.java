package in.glg.rummy.models;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/** The closed deck sent with a TURN_UPDATE; the last card is the top. */
@Root(name = "stack", strict = false)
public class Stack {
    @ElementList(required = false, entry = "card")
    private List<PlayingCard> faceDownStack;

    public List<PlayingCard> getFaceDownStack() { return faceDownStack; }
}
