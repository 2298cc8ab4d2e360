package proxima.easymoney.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the server's replies: small XML documents with one element per value, where a list
 * repeats its elements in order.
 */
public class XML {

    private static final Pattern LEAF = Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>");

    /**
     * The text of the first element named tag, or "" when there is none.
     */
    public static String parseElement(String tag, String xml) {
        ArrayList<String> values = parseElements(tag, xml);
        return values.isEmpty() ? "" : values.get(0);
    }

    /**
     * The text of every element named tag, in document order.
     */
    public static ArrayList<String> parseElements(String tag, String xml) {
        ArrayList<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            values.add(unescape(m.group(1)));
        }
        return values;
    }

    /**
     * Every element that holds only text, by name. A repeated name keeps its last value.
     */
    public static LinkedHashMap<String, String> parseXMLNameValues(String xml) {
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        Matcher m = LEAF.matcher(xml);
        while (m.find()) {
            values.put(m.group(1), unescape(m.group(2)));
        }
        return values;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
