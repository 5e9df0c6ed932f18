// Stand-in for the SMS gateway the shop's server sends verify codes through: each code is logged to
// stdout and kept so that a caller in the same JVM (a test) can read the last one sent to a mobile.
package shopstub;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsGateway {

    private static final Map<String, String> LAST = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SmsGateway() {
    }

    /** Makes a 6-digit code, "sends" it to the mobile and returns it. */
    static String send(String mobile, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        LAST.put(mobile, code);
        System.out.println("[SmsGateway] verify code " + code + " sent to " + mobile + " (type " + type + ")");
        return code;
    }

    /** The last code sent to this mobile, or null when none was sent. */
    public static String lastCode(String mobile) {
        return mobile == null ? null : LAST.get(mobile);
    }
}
