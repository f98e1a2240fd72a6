/*
 * Stand-in for the operator's SMS billing SDK, which can't be had. It reads its values from the
 * MIDlet's JAD attributes (null where one is missing) and answers unpaid: no revive is ever bought.
 */
package pay.sms.sdk;

import javax.microedition.midlet.MIDlet;

public class BillingInfo {
    private static MIDlet midlet;

    public BillingInfo(MIDlet midlet) {
        BillingInfo.midlet = midlet;
    }

    private static String get(String name) {
        return midlet.getAppProperty("billing-" + name);
    }

    /** {code, number}, or null where the JAD lacks either. */
    private static String[] pair(String name) {
        String code = get(name + "-code");
        String number = get(name + "-number");
        return code == null || number == null ? null : new String[] { code, number };
    }

    public static String[] getOrderInfo(int type) {
        return pair("order" + type);
    }

    public static String[] getResultInfo() {
        return pair("result");
    }

    public static String getImei() {
        return get("imei");
    }

    public static String getImsi() {
        return get("imsi");
    }

    public static String getSubId() {
        return get("subid");
    }

    public static String getChannel() {
        return get("channel");
    }

    public static String getFuhuoCount() {
        return "0";
    }
}
