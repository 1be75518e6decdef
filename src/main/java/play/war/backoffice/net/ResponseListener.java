package play.war.backoffice.net;

/**
 * Receives the outcome of one HTTPRequest: the body and code of a 200, else null and the code.
 */
public interface ResponseListener {
    /**
     * code is the HTTP status. response is null for any code but 200.
     */
    void response(String response, int code);
}
