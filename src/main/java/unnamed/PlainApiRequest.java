/*
 * Thin subclass whose only constructor passes its URL to the superclass.
 */
package unnamed;

import com.zhouyou.http.request.f;

public class PlainApiRequest extends f {

    public PlainApiRequest(String url) {
        super(url);
    }
}
