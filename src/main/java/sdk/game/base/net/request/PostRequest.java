/*
 * The Request type that RequestBuilder.build() creates; it passes the RequestParams on to
 * Request's constructor.
 */
package sdk.game.base.net.request;

import java.util.ArrayList;
import java.util.List;

public class PostRequest extends Request {

    public PostRequest(RequestParams requestParams, List<Object> interceptors) {
        super(requestParams);
        new ArrayList<>();
    }
}
