package stubpay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Part of the pay stand-ins (PayTask, WXAPIFactory): the pay platform's notice to the merchant
 * server that an order was paid, posted to the order's notify address. Call it off the main thread.
 */
public final class PayNotice {

    private PayNotice() {
    }

    /** Posts out_trade_no to notifyUrl; a notice that does not arrive is only logged. */
    public static void send(String notifyUrl, String outTradeNo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8")).getBytes("UTF-8"));
            }
            System.out.println("[pay] notice for " + outTradeNo + ": " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            System.out.println("[pay] notice for " + outTradeNo + " not sent: " + e);
        }
    }
}
