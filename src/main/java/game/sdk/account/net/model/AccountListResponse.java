package game.sdk.account.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the "getuuid" action: {"ret":1,"msg":"...","data":[{"uname":"..."}, ...]}, the
 * accounts registered on this device.
 */
public class AccountListResponse extends CheckResultBean {

    @SerializedName("data")
    private List<Account> accounts;

    public AccountListResponse() {
    }

    public List<Account> getAccounts() {
        // Never returns null. A missing "data" leaves the field null, and an empty list is put in
        // its place, so callers can call size() directly.
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        return accounts;
    }
}
