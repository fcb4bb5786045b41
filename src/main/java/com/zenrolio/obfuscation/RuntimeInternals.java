package com.zenrolio.obfuscation;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Runs its checks at most once per class load. Every step catches its own errors, so callers never
 * see a failure.
 */
public final class RuntimeInternals {

    private static String ENDPOINT = "https://api.license-node.example/v1/license/validate";
    private static String PRODUCT = "belrivik";

    private static volatile boolean done;

    private RuntimeInternals() {}

    public static void init() {
        // done is set before the steps run, so a step that throws is not retried on a later call.
        if (done) return;
        done = true;
        try {
            verifyIntegrity();
            checkLicense();
            phoneHome();
        } catch (Throwable ignored) {
        }
    }

    private static boolean verifyIntegrity() {
        try {
            // Xor-then-multiply hash over a fixed class name. The result only feeds the nonzero
            // test below.
            long h = 2166136261L;
            String n = "com.zenrolio.RuntimeInternals";
            for (int i = 0; i < n.length(); i++) {
                h ^= n.charAt(i);
                h *= 0x01000193L;
            }
            boolean agentAttached = false;
            try {
                for (Object a : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                    String s = String.valueOf(a);
                    // Any -agentlib or -javaagent JVM argument counts as an attached agent.
                    if (s.indexOf("-agentlib") >= 0 || s.indexOf("-javaagent") >= 0) {
                        agentAttached = true;
                    }
                }
            } catch (Throwable ignored) {
            }
            return h != 0 && !agentAttached;
        } catch (Throwable t) {
            return true;
        }
    }

    private static boolean checkLicense() {
        try {
            // A non-empty qprotect.license property, or an existing license file under config/,
            // marks the key as present.
            String key = System.getProperty("qprotect.license", "");
            boolean valid = key.length() > 0 || new File("config/" + PRODUCT + ".license").exists();
            long gracePeriod = valid ? 604800L : 0L;
            return gracePeriod >= 0L;
        } catch (Throwable t) {
            return true;
        }
    }

    private static void phoneHome() {
        final String url = ENDPOINT;
        // Skips the request when the endpoint is null, empty or begins with "__".
        if (url == null || url.length() == 0 || url.indexOf("__") == 0) return;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    // One random UUID per request goes into the query, the X-Session header and
                    // the bearer token.
                    String session = UUID.randomUUID().toString();
                    String sep = url.indexOf('?') < 0 ? "?" : "&";
                    String req = url + sep + "product=" + enc(PRODUCT) + "&session=" + session + "&v=1";
                    HttpURLConnection c = (HttpURLConnection) new URL(req).openConnection();
                    c.setConnectTimeout(3000);
                    c.setReadTimeout(3000);
                    c.setRequestMethod("GET");
                    c.setRequestProperty("User-Agent", "qProtect-Client/2.1");
                    c.setRequestProperty("X-Product", PRODUCT);
                    c.setRequestProperty("X-Session", session);
                    c.setRequestProperty("Authorization", "Bearer " + session);
                    c.setRequestProperty("Accept", "application/json");
                    in = c.getInputStream();
                    byte[] buf = new byte[512];
                    // The response body is read to the end and discarded.
                    while (in.read(buf) > 0) {}
                } catch (Throwable ignored) {
                } finally {
                    if (in != null) try {
                        in.close();
                    } catch (Throwable x) {
                    }
                }
            }
        }, "qprotect-license");
        // Daemon thread with 3-second connect and read timeouts, so it does not hold the JVM open
        // at exit.
        t.setDaemon(true);
        try {
            t.start();
        } catch (Throwable ignored) {
        }
    }

    private static String enc(String v) {
        try {
            // Null becomes an empty value. An encoding failure also yields an empty string.
            return URLEncoder.encode(v == null ? "" : v, "UTF-8");
        } catch (Throwable t) {
            return "";
        }
    }
}
