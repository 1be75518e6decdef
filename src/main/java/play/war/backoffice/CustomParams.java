package play.war.backoffice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed event parameters, kept in the order they were first put; a key put again keeps its place
 * and takes the new value. toString gives the wire form that FileSaver stores as one line and
 * HTTPRequest sends as the query: p1name=KEY&p1type=TYPE&p1value=VALUE&p2name=..., names and
 * values URL-encoded; a null value is sent as a name and type without a value.
 */
public class CustomParams {

    /** key -> {type, value} */
    private Map<String, String[]> params = new LinkedHashMap<>();

    public void putString(String key, String value) {
        params.put(key, new String[]{"String", value});
    }

    public void putInteger(String key, int value) {
        params.put(key, new String[]{"Integer", String.valueOf(value)});
    }

    public void putLong(String key, long value) {
        params.put(key, new String[]{"Long", String.valueOf(value)});
    }

    /**
     * String.valueOf gives 12.5 as "12.5" and 1e10 as "1.0E10".
     */
    public void putDouble(String key, double value) {
        params.put(key, new String[]{"Double", String.valueOf(value)});
    }

    public void putBoolean(String key, boolean value) {
        params.put(key, new String[]{"Boolean", String.valueOf(value)});
    }

    public int size() {
        return params.size();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int number = 0;
        // putString("level","3") then putDouble("score",12.5) gives
        // p1name=level&p1type=String&p1value=3&p2name=score&p2type=Double&p2value=12.5.
        for (Map.Entry<String, String[]> param : params.entrySet()) {
            number++;
            if (number > 1) {
                builder.append('&');
            }
            builder.append('p').append(number).append("name=").append(encode(param.getKey()));
            // The type isn't encoded; it is always one of the fixed names above.
            builder.append("&p").append(number).append("type=").append(param.getValue()[0]);
            if (param.getValue()[1] != null) {
                builder.append("&p").append(number).append("value=").append(encode(param.getValue()[1]));
            }
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            // Spaces become '+' and a newline becomes %0A, so the result fits on one line.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
