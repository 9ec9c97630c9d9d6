/*
 * Gson fills this answer: the JSON key "lists" becomes domains, and each entry's keys fill one
 * Domain through its @SerializedName values. Java field names can change freely, but an annotation
 * value must match the server's key exactly, or that field stays null. Domain compares entries by
 * the content of all eight host strings, so lists of entries can be searched and deduplicated by
 * value.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sdk.game.entry.net.bean.CheckResultBean;

/**
 * Answer of the backup-domain action, also kept as JSON in the pref BACKUPDOMAIN:
 * {"ret":1,"msg":"...","lists":[{"apisdk":..,"pay":..,"gdtapi":..,"www":..,"msdk":..,
 * "api_sdk":..,"payapi":..,"userlg":..}]}. Each entry is one set of hosts.
 */
public class BindResult extends CheckResultBean {

    /**
     * Without this name Gson would look for the key "domains" and leave the list null.
     */
    @SerializedName("lists")
    private List<Domain> domains;

    public BindResult() {
    }

    /**
     * Gson leaves a field unset when its key is absent, so this is null when the answer has no
     * "lists".
     */
    public List<Domain> getDomains() {
        return domains;
    }

    public static class Domain implements Serializable {

        @SerializedName("apisdk")
        private String apiSdk;

        @SerializedName("pay")
        private String pay;

        @SerializedName("gdtapi")
        private String gdt;

        @SerializedName("www")
        private String www;

        @SerializedName("msdk")
        private String msdk;

        /**
         * The payload has both "apisdk" and "api_sdk"; only the underscore differs, and the
         * underscore key fills this second field.
         */
        @SerializedName("api_sdk")
        private String apiSdkBackup;

        @SerializedName("payapi")
        private String payBackup;

        @SerializedName("userlg")
        private String log;

        /**
         * The no-argument constructor lets Gson build an entry before it sets the fields.
         */
        public Domain() {
        }

        public String getApiSdk() {
            return apiSdk;
        }

        public String getPay() {
            return pay;
        }

        public String getGdt() {
            return gdt;
        }

        public String getWww() {
            return www;
        }

        public String getMsdk() {
            return msdk;
        }

        public String getApiSdkBackup() {
            return apiSdkBackup;
        }

        public String getPayBackup() {
            return payBackup;
        }

        public String getLog() {
            return log;
        }

        /** Two entries are equal when all their hosts are, so a saved list takes each set once. */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Domain)) {
                return false;
            }
            Domain other = (Domain) o;
            // Each field goes through same(), so a null host never throws. For example, two
            // entries that both lack "gdtapi" and share the other seven hosts are equal.
            return same(apiSdk, other.apiSdk) && same(pay, other.pay) && same(gdt, other.gdt)
                    && same(www, other.www) && same(msdk, other.msdk)
                    && same(apiSdkBackup, other.apiSdkBackup) && same(payBackup, other.payBackup)
                    && same(log, other.log);
        }

        @Override
        public int hashCode() {
            // Hashes the same eight fields that equals() compares, so equal entries get equal
            // hashes, as HashSet and HashMap need. Arrays.hashCode counts a null element as 0.
            return java.util.Arrays.hashCode(new Object[]{apiSdk, pay, gdt, www, msdk, apiSdkBackup, payBackup, log});
        }

        private static boolean same(String a, String b) {
            // A null string equals only another null.
            return a == null ? b == null : a.equals(b);
        }
    }
}
