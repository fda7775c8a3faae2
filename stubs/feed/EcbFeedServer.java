// Stand-in for the ECB daily reference rates feed (eurofxref-daily.xml) on a loopback port: not the real service.
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

public class EcbFeedServer {
    public static final String PATH = "/stats/eurofxref/eurofxref-daily.xml";
    private final HttpServer mServer;
    private volatile Map<String, ? extends Number> mRates;

    // Serves the document built from rates (currency code to units per euro) on 127.0.0.1, a free port.
    public EcbFeedServer(Map<String, ? extends Number> rates) throws IOException {
        mRates = rates;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = xml(mRates).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        // Started from a daemon thread, the server's own thread is a daemon too and does not keep the JVM alive.
        Thread starter = new Thread(mServer::start);
        starter.setDaemon(true);
        starter.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void setRates(Map<String, ? extends Number> rates) {
        mRates = rates;
    }

    // The feed's format, dated today, with no DOCTYPE.
    public static String xml(Map<String, ? extends Number> rates) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gesmes:Envelope xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\""
                + " xmlns=\"http://www.ecb.int/vocabulary/2002-08-01/eurofxref\">\n"
                + "\t<gesmes:subject>Reference rates</gesmes:subject>\n"
                + "\t<gesmes:Sender>\n\t\t<gesmes:name>European Central Bank</gesmes:name>\n\t</gesmes:Sender>\n"
                + "\t<Cube>\n\t\t<Cube time='" + LocalDate.now() + "'>\n");
        for (Map.Entry<String, ? extends Number> rate : rates.entrySet()) {
            sb.append("\t\t\t<Cube currency='").append(rate.getKey()).append("' rate='").append(rate.getValue()).append("'/>\n");
        }
        return sb.append("\t\t</Cube>\n\t</Cube>\n</gesmes:Envelope>\n").toString();
    }

    // The default table, from rates.txt beside this class.
    public static Map<String, Double> defaultRates() throws IOException {
        Map<String, Double> rates = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                EcbFeedServer.class.getResourceAsStream("rates.txt"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !line.startsWith("#")) {
                    rates.put(parts[0], Double.valueOf(parts[1]));
                }
            }
        }
        return rates;
    }
}
