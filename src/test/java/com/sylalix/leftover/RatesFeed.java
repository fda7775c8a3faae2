// Test helper: serves the exchange-rates stand-in (feed.EcbFeedServer) and sends requests for www.ecb.europa.eu to it.
package com.sylalix.leftover;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;

import feed.EcbFeedServer;

public class RatesFeed {
    private static final String HOST = "www.ecb.europa.eu";
    // A system property, since Robolectric may load this class once per sandbox while URL takes one factory per JVM.
    private static final String PORT_PROPERTY = "leftover.ratesfeed.port";
    private static EcbFeedServer server;

    // Serves rates (currency code to units per euro) from now on, as the feed of today.
    public static synchronized void start(Map<String, ? extends Number> rates) throws IOException {
        if (server == null) {
            server = new EcbFeedServer(rates);
            if (System.getProperty(PORT_PROPERTY) == null) {
                installFactory();
            }
        }
        server.setRates(rates);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    // From now on requests for the feed fail, as on a dropped connection: they go to a closed port.
    public static void drop() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(PORT_PROPERTY, String.valueOf(closed.getLocalPort()));
        }
    }

    // Serves the default table of stubs/feed/rates.txt.
    public static void start() throws IOException {
        start(EcbFeedServer.defaultRates());
    }

    private static void installFactory() throws IOException {
        // Made before the factory, these keep the JDK's handlers, and URLs made relative to them inherit those.
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(final String protocol) {
                if (!protocol.equals("http") && !protocol.equals("https")) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (HOST.equalsIgnoreCase(u.getHost())) {
                            return new URL(http, "http://127.0.0.1:" + System.getProperty(PORT_PROPERTY) + u.getFile()).openConnection();
                        }
                        return new URL(protocol.equals("http") ? http : https, u.toString()).openConnection();
                    }
                };
            }
        });
    }
}
