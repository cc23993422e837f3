/*
 * Stand-in for the bank's API server, which can't be had here. On localhost it keeps a balance for
 * each userid, from the opening balance: profile_details.php answers it; withdraw.php takes a whole
 * amount above 0 and within it off (code 200), else answers another code and why.
 * Run: java stubs/BankApiStub.java [port, default 8080] [opening balance, default 1500]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankApiStub {

    private static final Map<String, Long> balances = new HashMap<>();
    private static long openingBalance;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        openingBalance = args.length > 1 ? Long.parseLong(args[1]) : 1500;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/profile_details.php", BankApiStub::answer);
        server.createContext("/withdraw.php", BankApiStub::answer);
        server.start();
        System.out.println("Bank API stand-in on http://localhost:" + port + "/");
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String userId = field(body, "userid");
        long balance = balances.computeIfAbsent(userId, id -> openingBalance);
        String json = "{\"balance\":\"\u20b9" + balance + "\"}";
        if (exchange.getRequestURI().getPath().endsWith("withdraw.php")) {
            long amount;
            try {
                amount = Long.parseLong(field(body, "amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                json = "{\"code\":400,\"msg\":\"The amount must be a whole number above 0.\"}";
            } else if (amount > balance) {
                json = "{\"code\":402,\"msg\":\"The amount is above your balance of \u20b9" + balance + ".\"}";
            } else {
                balances.put(userId, balance - amount);
                json = "{\"code\":200,\"msg\":\"Withdrawal of \u20b9" + amount + " requested.\"}";
            }
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return matcher.find() ? matcher.group(1).trim() : "";
    }
}
