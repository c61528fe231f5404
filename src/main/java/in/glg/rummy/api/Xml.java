package in.glg.rummy.api;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.strategy.VisitorStrategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;
import org.simpleframework.xml.stream.Style;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * The game protocol's XML codec, shared by the app and the stand-in game server: simple-xml with
 * no indent and no prolog, and a style that writes every attribute and element name as the
 * snake_case of its Java field name (tableId -> table_id, DEVICE_ID -> device_id). A list is an
 * element named after its field holding one element per item, e.g.
 * {@code <playing_cards><card face="3" suit="s"/></playing_cards>}.
 */
public final class Xml {
    /** camelCase -> snake_case; names that are already snake_case are kept. */
    public static final Style SNAKE_CASE = new Style() {
        @Override
        public String getAttribute(String name) {
            return snake(name);
        }

        @Override
        public String getElement(String name) {
            return snake(name);
        }
    };

    /** Leaves out simple-xml's class="java.util.ArrayList" hints; lists are read as ArrayList. */
    private static final Visitor NO_CLASS_HINTS = new Visitor() {
        @Override
        public void read(Type type, NodeMap<InputNode> node) {
            node.remove("class");
        }

        @Override
        public void write(Type type, NodeMap<OutputNode> node) {
            node.remove("class");
        }
    };

    private static final Serializer PERSISTER = new Persister(new VisitorStrategy(NO_CLASS_HINTS),
            new Format(0, null, SNAKE_CASE));

    private Xml() {
    }

    /** Serialises a protocol object to one compact line of XML. */
    public static String write(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        PERSISTER.write(object, writer);
        return writer.toString();
    }

    /** Parses leniently: unknown attributes and elements are ignored. */
    public static <T> T read(Class<? extends T> type, String xml) throws Exception {
        return PERSISTER.read(type, xml, false);
    }

    /** Takes each message of the stream. */
    public interface FrameHandler {
        void onFrame(String xml);
    }

    /** Reads NUL-ended UTF-8 messages until the stream ends, handing each on in turn. */
    public static void readFrames(InputStream stream, FrameHandler handler) throws IOException {
        InputStream in = new BufferedInputStream(stream);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b != 0) {
                frame.write(b);
            } else if (frame.size() > 0) {
                String xml = new String(frame.toByteArray(), StandardCharsets.UTF_8);
                frame.reset();
                handler.onFrame(xml);
            }
        }
    }

    static String snake(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(name.length() + 4);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                char prev = i > 0 ? name.charAt(i - 1) : '_';
                if (Character.isLowerCase(prev) || Character.isDigit(prev)) {
                    out.append('_');
                }
                out.append(Character.toLowerCase(c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
