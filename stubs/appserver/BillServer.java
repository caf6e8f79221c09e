// Stand-in for the bill server (https://appserver.example/android/php/), which can't be had here.
// It answers quick.php and full.php from a plain data file: a header line naming the fields, then
// one bill a line, the reference first. Start it with a port and that file:
//   java -cp target/classes appserver.BillServer 8080 stubs/appserver/bills.csv
// and point the app at it with -Dappserver=http://127.0.0.1:8080.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillServer {
    private final String[] fields;
    private final Map<String, String[]> bills = new HashMap<>();
    private final HttpServer server;

    public BillServer(int port, Path billsFile) throws IOException {
        List<String> lines = Files.readAllLines(billsFile, StandardCharsets.UTF_8);
        fields = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) {
                String[] bill = line.split(",");
                bills.put(bill[0], bill);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The quick answer is "flag&html": 1 and the bill for a known reference, 0 and a message
        // otherwise. QuickBill splits it on '&', so the HTML holds none.
        server.createContext("/android/php/quick.php", exchange -> {
            String reference = reference(exchange);
            String[] bill = bills.get(reference);
            answer(exchange, 200, bill != null ? "1&" + table(bill) : "0&" + notFound(reference));
        });
        server.createContext("/android/php/full.php", exchange -> {
            String reference = reference(exchange);
            String[] bill = bills.get(reference);
            answer(exchange, bill != null ? 200 : 404, "<!DOCTYPE html><html><head><title>Bill " + reference
                    + "</title></head><body>" + (bill != null ? "<h1>Electricity bill</h1>" + table(bill) : notFound(reference))
                    + "</body></html>");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String reference(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("reference=")) {
                return pair.substring("reference=".length());
            }
        }
        return "";
    }

    private String table(String[] bill) {
        StringBuilder html = new StringBuilder("<table>");
        for (int i = 0; i < fields.length; i++) {
            html.append("<tr><th>").append(fields[i]).append("</th><td>").append(bill[i]).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static String notFound(String reference) {
        return "<p>No bill found for reference " + reference + ".</p>";
    }

    private static void answer(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BillServer server = new BillServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Bill server on http://127.0.0.1:" + server.port());
    }
}
