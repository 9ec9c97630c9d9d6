/*
 * Serializable login-check answer whose info field carries the Session; getInfo returns null while
 * no info has been set.
 */
package sdk.model;

import sdk.game.entry.net.bean.CheckResultBean;

import java.io.Serializable;

public class LoginResult extends CheckResultBean implements Serializable
{

    public Session getInfo()
    {
        return info;
    }

    public LoginResult()
    {
    }

    private Session info;
}
