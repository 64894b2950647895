/*
 * Creates a request object for a URL: a PlainApiRequest, or the CommonApiRequest that ApiExecutor
 * uses.
 */
package unnamed;

public class RequestFactory {

    public static PlainApiRequest newPlainRequest(String url) {
        return new PlainApiRequest(url);
    }

    public static CommonApiRequest newApiRequest(String url) {
        return new CommonApiRequest(url);
    }
}
