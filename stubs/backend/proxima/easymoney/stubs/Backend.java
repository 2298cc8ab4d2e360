/*
 * Serves the app's HTTP endpoints from memory on 127.0.0.1. Each request is answered by picture(),
 * which returns a solid-colour PNG for an image path named in the OFFERS or MERCHANTS tables, or
 * else by answer(). answer() reads the URL-encoded form, picks a handler by the last path segment
 * and runs it while holding the Backend's lock, then returns the reply as a flat XML document.
 * Customers are created by SC_Device and found by CUSTOMER_ID. The public synchronized methods let
 * code in the same process read or change a customer directly.
 */
package proxima.easymoney.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's backend (Server.BASE_URL, endpoints /SC_*), which can't be had here. A
 * small working replacement: it listens on 127.0.0.1, keeps customers, balances, clicks and payouts
 * in memory, and answers the endpoints the app's jobs call from the fields it receives, as small
 * XML documents with one element per value. Offers, merchants and rates come from the tables
 * below; it also serves the offers' and merchants' pictures that its replies name, each a small PNG
 * in one solid colour. Start: java stubs/backend/proxima/easymoney/stubs/Backend.java PORT
 */
public class Backend implements HttpHandler {

    /** OFFERID, TITLE, LINK, PHOTOURL (a picture served here), ACTION, PAYOUT, ADNETWORK, picture colour */
    static final String[][] OFFERS = {
            {"101", "Word Quest", "https://offers.example/word-quest", "/img/word-quest.png", "Reach level 10", "250", "native", "2E7D32"},
            {"102", "Farm Days", "https://offers.example/farm-days", "/img/farm-days.png", "Install and open", "80", "native", "F9A825"},
            {"103", "Budget Planner", "https://offers.example/budget-planner", "/img/budget-planner.png", "Start a free trial", "400", "native", "6A1B9A"},
    };

    /** NAME, LOGO (a picture served here), LINK, FIELDNUMBER, FIELDTYPES, FIELDVALIDATION, currencies paid, smallest tier, logo colour */
    static final String[][] MERCHANTS = {
            {"PayPal", "/img/paypal.png", "https://www.paypal.com/signup", "1", "PayPal email", "email", "USD,GBP,EUR", "5", "1565C0"},
            {"Amazon", "/img/amazon.png", "https://www.amazon.com", "2", "email,full name", "email,name", "USD,GBP,EUR", "5", "EF6C00"},
            {"Venmo", "/img/venmo.png", "https://venmo.com", "1", "Venmo username or phone", "namenumber", "USD", "5", "00ACC1"},
            {"Bitcoin", "/img/bitcoin.png", "https://bitcoin.org/en/choose-your-wallet", "1", "Bitcoin address", "bitcoin", "USD,GBP,EUR", "10", "C62828"},
    };

    static final int[] TIERS = {5, 10, 20, 50};
    /** Credits that one unit of each currency costs. */
    static final Map<String, Integer> CREDITS_PER_UNIT = Map.of("USD", 100, "GBP", 130, "EUR", 110);
    /** Price of one bitcoin in each currency, and the network fee taken from a payout. */
    static final Map<String, BigDecimal> BTC_PRICE = Map.of("USD", new BigDecimal("40000"), "GBP", new BigDecimal("32000"), "EUR", new BigDecimal("37000"));
    static final BigDecimal BTC_FEE = new BigDecimal("0.00002000");
    static final Set<String> EURO_COUNTRIES = new HashSet<>(Arrays.asList("AT", "BE", "CY", "DE", "EE", "ES", "FI", "FR", "GR", "HR", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PT", "SI", "SK"));

    static final int CHECK_IN_REWARD = 50;
    static final int EMAIL_TASK_REWARD = 20;
    static final int REFERRAL_REWARD = 100;
    static final int REFERRAL_THRESHOLD = 30;

    public static class Customer {
        String id, uniqueId, referalCode, currency, firebaseToken = "";
        int balance;
        Customer referrer;
        boolean referred, suspended, emailTaskDone;
        LocalDate lastCheckIn;
        final Set<String> clicked = new HashSet<>();
        final List<Map<String, String>> payouts = new ArrayList<>();
    }

    private final Map<String, Customer> customers = new HashMap<>();
    private HttpServer server;
    private String address;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new Backend().start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/EASYMONEY_CONTROL");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + port;
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Credits a customer as an ad network's completed offer would. */
    public synchronized void credit(String customerId, int credits) {
        customers.get(customerId).balance += credits;
    }

    public synchronized void suspend(String customerId) {
        customers.get(customerId).suspended = true;
    }

    public synchronized Customer customer(String customerId) {
        return customers.get(customerId);
    }

    public synchronized int balance(String customerId) {
        return customers.get(customerId).balance;
    }

    public synchronized String firebaseToken(String customerId) {
        return customers.get(customerId).firebaseToken;
    }

    public synchronized boolean clicked(String customerId, String offerId) {
        return customers.get(customerId).clicked.contains(offerId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] picture = picture(path);
        if (picture != null) {
            send(exchange, 200, "image/png", picture);
            return;
        }
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String body;
        synchronized (this) {
            body = answer(endpoint, form);
        }
        send(exchange, body.isEmpty() ? 404 : 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small PNG in one solid colour for a picture that the tables name, or null. */
    static byte[] picture(String path) throws IOException {
        String colour = null;
        for (String[] o : OFFERS) {
            if (o[3].equals(path)) colour = o[7];
        }
        for (String[] m : MERCHANTS) {
            if (m[1].equals(path)) colour = m[8];
        }
        if (colour == null) return null;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(colour, 16)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The reply to one request, or "" for an endpoint this stand-in doesn't know. */
    String answer(String endpoint, Map<String, String> form) {
        if (endpoint.equals("SC_Device")) return device(form);
        if (endpoint.equals("SC_Currency")) return currency(form.getOrDefault("CURRENCY", ""));
        if (endpoint.equals("SC_ListOfMerchants")) return merchants(form.getOrDefault("AMOUNT", ""), form.getOrDefault("CURRENCY", ""));
        if (!Arrays.asList("SC_Balance", "SC_CheckInDay", "SC_CheckInDayEmail", "SC_CheckGoodRef", "SC_PopularOfferAndroid", "SC_ClicksAndroid",
                "SC_OfferwallTest", "SC_GenericMerchantReq", "SC_BtcCreditReq", "SC_PaymentsHistoryAllMerchants", "SC_SaveFirebaseToken").contains(endpoint)) {
            return "";
        }
        Customer c = customers.get(form.getOrDefault("CUSTOMER_ID", ""));
        if (c == null) return reply("DESCRIPTION", "");
        switch (endpoint) {
            case "SC_Balance":
                return state(c);
            case "SC_CheckInDay":
                if (LocalDate.now().equals(c.lastCheckIn)) return reply("DESCRIPTION", "FAILYou have already checked in today. Come back tomorrow!");
                c.lastCheckIn = LocalDate.now();
                c.balance += CHECK_IN_REWARD;
                return reply("DESCRIPTION", "GOOD", "USC_BALANCE", String.valueOf(c.balance));
            case "SC_CheckInDayEmail":
                if (c.emailTaskDone) return reply("DESCRIPTION", "DONE");
                c.emailTaskDone = true;
                c.balance += EMAIL_TASK_REWARD;
                return reply("DESCRIPTION", "GOOD");
            case "SC_CheckGoodRef":
                if (c.referred && c.balance > REFERRAL_THRESHOLD) {
                    c.referred = false;
                    c.referrer.balance += REFERRAL_REWARD;
                    return reply("DESCRIPTION", "GOOD", "REFERRED", "NO", "USC_BALANCE", String.valueOf(c.balance));
                }
                return reply("DESCRIPTION", "NOTYET", "REFERRED", c.referred ? "YES" : "NO", "USC_BALANCE", String.valueOf(c.balance));
            case "SC_PopularOfferAndroid":
                for (String[] o : OFFERS) {
                    if (!c.clicked.contains(o[0])) {
                        return reply("DESCRIPTION", "POPULAR", "CARRUSELOFFERID", o[0], "CARRUSELTITLE", o[1], "CARRUSELLINK", o[2], "CARRUSELPHOTOURL", address + o[3],
                                "CARRUSELACTION", o[4], "CARRUSELPAYOUT", o[5], "CARRUSELADNETWORK", o[6]);
                    }
                }
                return reply("DESCRIPTION", "");
            case "SC_ClicksAndroid":
                c.clicked.add(form.getOrDefault("OFFERID", ""));
                return reply("DESCRIPTION", "GOOD");
            case "SC_OfferwallTest":
                List<String> list = new ArrayList<>(Arrays.asList("DESCRIPTION", "OFFERS"));
                for (String[] o : OFFERS) {
                    list.addAll(Arrays.asList("TITLE", o[1], "OFFERID", o[0], "LINK", o[2], "PHOTOURL", address + o[3], "ACTION", o[4], "PAYOUT", o[5], "ADNETWORK", o[6]));
                }
                return reply(list.toArray(new String[0]));
            case "SC_GenericMerchantReq":
                return payout(c, form, form.getOrDefault("MERCHANT", ""), form.getOrDefault("FIRSTBOX", ""), form.getOrDefault("SECONDBOX", ""));
            case "SC_BtcCreditReq":
                return payout(c, form, "Bitcoin", form.getOrDefault("BTCADDRESS", ""), form.getOrDefault("BTCREMAININGAMOUNT", "") + " BTC");
            case "SC_PaymentsHistoryAllMerchants":
                List<String> history = new ArrayList<>(Arrays.asList("DESCRIPTION", c.payouts.isEmpty() ? "" : "PAYOUTS"));
                for (int i = c.payouts.size() - 1; i >= 0; i--) {
                    for (Map.Entry<String, String> e : c.payouts.get(i).entrySet()) {
                        history.add(e.getKey());
                        history.add(e.getValue());
                    }
                }
                return reply(history.toArray(new String[0]));
            default: // SC_SaveFirebaseToken
                c.firebaseToken = form.getOrDefault("FIREBASETOKEN", "");
                return reply("DESCRIPTION", "GOOD");
        }
    }

    private String device(Map<String, String> form) {
        String uniqueId = form.getOrDefault("UNIQUE_ID", "");
        if (uniqueId.isEmpty()) return reply("DESCRIPTION", "");
        for (Customer c : customers.values()) {
            if (c.uniqueId.equals(uniqueId)) return state(c);
        }
        Customer c = new Customer();
        c.id = String.valueOf(10001 + customers.size());
        c.uniqueId = uniqueId;
        c.referalCode = "EM" + c.id;
        String country = form.getOrDefault("COUNTRY", "").toUpperCase();
        c.currency = country.equals("GB") ? "GBP" : EURO_COUNTRIES.contains(country) ? "EUR" : "USD";
        c.firebaseToken = form.getOrDefault("FIREBASETOKEN", "");
        String code = form.getOrDefault("REFERAL_CODE", "");
        for (Customer other : customers.values()) {
            if (other.referalCode.equalsIgnoreCase(code)) {
                c.referrer = other;
                c.referred = true;
            }
        }
        customers.put(c.id, c);
        return state(c);
    }

    private String state(Customer c) {
        return reply("DESCRIPTION", "GOOD", "CUSTOMER_ID", c.id, "REFERAL_CODE", c.referalCode, "CURRENCY", c.currency,
                "USC_BALANCE", String.valueOf(c.balance), "REFERRED", c.referred ? "YES" : "NO", "SUSPENDED", String.valueOf(c.suspended));
    }

    private static String currencyOf(String currency) {
        return CREDITS_PER_UNIT.containsKey(currency) ? currency : "USD";
    }

    private String currency(String currency) {
        currency = currencyOf(currency);
        List<String> list = new ArrayList<>(Arrays.asList("DESCRIPTION", "TIERS"));
        for (int tier : TIERS) {
            list.addAll(Arrays.asList("CREDITS", String.valueOf(tier * CREDITS_PER_UNIT.get(currency)), "AMOUNT", String.valueOf(tier), "NAME", currency));
        }
        return reply(list.toArray(new String[0]));
    }

    private String merchants(String amount, String currency) {
        currency = currencyOf(currency);
        int tier;
        try {
            tier = Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return reply("DESCRIPTION", "");
        }
        List<String> list = new ArrayList<>(Arrays.asList("DESCRIPTION", ""));
        for (String[] m : MERCHANTS) {
            if (!Arrays.asList(m[6].split(",")).contains(currency) || tier < Integer.parseInt(m[7])) continue;
            String payAmount = amount, fee = "0", resultant = amount;
            if (m[0].equals("Bitcoin")) {
                BigDecimal btc = new BigDecimal(tier).divide(BTC_PRICE.get(currency), 8, RoundingMode.DOWN);
                payAmount = btc.toPlainString();
                fee = BTC_FEE.toPlainString();
                resultant = btc.subtract(BTC_FEE).toPlainString();
            }
            list.addAll(Arrays.asList("NAME", m[0], "ICON", address + m[1], "LOGO", address + m[1], "LINK", m[2], "AMOUNT", payAmount, "CURRENCY", currency,
                    "FEE", fee, "RESULTANT", resultant, "FIELDNUMBER", m[3], "FIELDTYPES", m[4], "FIELDVALIDATION", m[5]));
            list.set(1, "MERCHANTS");
        }
        return reply(list.toArray(new String[0]));
    }

    /** Deducts the tier's cost, worked out here from AMOUNT and CURRENCY, and records a pending payout. */
    private String payout(Customer c, Map<String, String> form, String merchant, String destination, String secondary) {
        String currency = currencyOf(form.getOrDefault("CURRENCY", ""));
        String amount = form.getOrDefault("AMOUNT", "");
        if (Arrays.stream(TIERS).noneMatch(t -> String.valueOf(t).equals(amount))) return reply("DESCRIPTION", "FAILThis payout amount is not offered.");
        if (c.suspended) return reply("DESCRIPTION", "FAILYour account is suspended.");
        if (destination.isEmpty()) return reply("DESCRIPTION", "FAILPlease enter where to send the payout.");
        int tier = Integer.parseInt(amount);
        int cost = tier * CREDITS_PER_UNIT.get(currency);
        if (c.balance < cost) return reply("DESCRIPTION", "FAILYou need " + cost + " credits for this payout.");
        c.balance -= cost;
        Map<String, String> p = new LinkedHashMap<>();
        p.put("TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        p.put("AMOUNT", String.valueOf(tier));
        p.put("PENDING", "YES");
        p.put("STATUS", "0");
        p.put("CURRENCY", currency);
        p.put("EMAIL", destination);
        String logo = "";
        for (String[] m : MERCHANTS) {
            if (m[0].equalsIgnoreCase(merchant)) logo = address + m[1];
        }
        p.put("LOGO", logo);
        p.put("SECONDARY", merchant.equals("Bitcoin") ? secondary : merchant);
        c.payouts.add(p);
        return reply("DESCRIPTION", "GOOD");
    }

    /** Name/value pairs in order, as one XML document. */
    static String reply(String... nameValues) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>");
        for (int i = 0; i < nameValues.length; i += 2) {
            xml.append('<').append(nameValues[i]).append('>').append(escape(nameValues[i + 1])).append("</").append(nameValues[i]).append('>');
        }
        return xml.append("</RESPONSE>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
