/*
 * Sends one back-office event as an HTTP GET and hands the outcome to an optional
 * ResponseListener. sendGet puts EVENTS_URL in front of the event, lets addParamCurrentTime append
 * a numbered bo_ClientTime parameter, then makes the request on the calling thread and blocks
 * until the server answers. The listener gets the body with code 200, null with any other status
 * code, and null with -2 when anything throws, such as a malformed URL or a network failure.
 */
package play.war.backoffice.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import play.war.backoffice.utilities.Log;

public class HTTPRequest {

    private final static String USER_AGENT = "Mozilla/5.0";

    /**
     * The back-office server's address, in front of each event's query; a setting.
     */
    public static String EVENTS_URL = "https://events.example/HandleEvent.php?";

    public static void sendGet(String event, final ResponseListener listener) {
        try {
            // A null or empty event is not sent; the listener, if any, gets (null, -1).
            if (event != null && !event.isEmpty()) {
                String url = EVENTS_URL + addParamCurrentTime(event);

                Log.log("[HTTPRequest]  send get = " + url);

                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                //add request header
                con.setRequestProperty("User-Agent", USER_AGENT);

                // getResponseCode is where the connection is actually made, so network failures
                // surface here and end in the catch below.
                int responseCode = con.getResponseCode();

                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    // readLine drops line terminators, so a multi-line body reaches the listener
                    // joined into one string.
                    StringBuffer response = new StringBuffer();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    if (listener != null)
                        listener.response(response.toString(), responseCode);
                } else {
                    Log.log("Something wrong, Responce code = " + responseCode);
                    if (listener != null)
                        listener.response(null, responseCode);
                }
            }
            else if (listener != null)
                listener.response(null, -1);
        } catch (Exception e) {
            if (listener != null)
                listener.response(null, -2);
            Log.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        }
    }

    /**
     * Appends the current client time (in seconds) to the event as the next numbered parameter.
     */
    private static String addParamCurrentTime(String event) {
        // Numbered parameters have the form pNname=, pNtype=, pNvalue=; the digits between the
        // last "name=" and the 'p' before it give the highest N. For
        // "p1name=a&p1type=String&p1value=x&p2name=b" the scan reads '2', meets 'p', and appends
        // p3name=bo_ClientTime&p3type=Integer&p3value=<seconds>.
        int lastIndex = event.lastIndexOf("name=");

        // A "name=" at index 0, or none at all (-1), leaves nothing to scan, so the event is
        // returned unchanged.
        if (lastIndex > 0) {
            StringBuilder builderNum = new StringBuilder();
            for (int i = lastIndex - 1; i >= 0; i--) {
                char selectChar = event.charAt(i);
                // Characters are prepended because the scan moves from right to left.
                if (selectChar != 'p')
                    builderNum.insert(0, selectChar);
                else {
                    int parameterCount = 0;
                    try {
                        parameterCount = Integer.parseInt(builderNum.toString());
                    } catch (Exception e) {
                    }
                    // If the text before a 'p' does not parse to a positive number, the scan keeps
                    // going left; if no 'p' yields one, the event is returned unchanged.
                    if (parameterCount > 0) {
                        parameterCount++;

                        StringBuilder builder = new StringBuilder(event);
                        int time = (int) (System.currentTimeMillis() / 1000L);

                        builder.append("&").append('p').append(parameterCount).append("name").append("=").append("bo_ClientTime");
                        builder.append("&").append('p').append(parameterCount).append("type").append("=").append("Integer");
                        builder.append("&").append('p').append(parameterCount).append("value").append("=").append(time);

                        event = builder.toString();
                        break;
                    }
                }
            }
        }
        return event;
    }

}
