/*
 * A serializable holder that exposes one token string through a getter.
 */
package sdk.core;

import java.io.Serializable;

public class Token implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
