/*
 * Builds a short identifier for the machine and caches it for the life of the process. The inputs
 * are the Windows volume serial, physical MAC addresses, the processor description with core
 * count, and the host name. get builds it lazily and only once. buildFingerprint collects each
 * available input as a tagged string, joins them with "|" and hashes the result with SHA-256.
 * Every helper turns errors and missing data into an empty string, so a missing input is just left
 * out. The result is "" only when no input is found or hashing fails.
 */
package app.hud;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(value=EnvType.CLIENT)
public final class HardwareId {
    /**
     * volatile lets get return an already built value without taking the lock.
     */
    private static volatile String cached;
    private static final long PROCESS_TIMEOUT_MS = 1500L;

    private HardwareId() {
    }

    private static String buildFingerprint() {
        String string;
        // The inputs are added in a fixed order (vol, mac, cpu, host), so the same data always
        // hashes to the same value.
        List<String> arrayList = new ArrayList<String>(4);
        String string2 = HardwareId.volumeSerial();
        if (!string2.isEmpty()) {
            arrayList.add("vol=" + string2);
        }
        if (!(string = HardwareId.macAddresses()).isEmpty()) {
            arrayList.add("mac=" + string);
        }
        // Falls back to os.arch when PROCESSOR_IDENTIFIER is unset, and appends the core count, as
        // in "cpu=amd64x8".
        if ((string = HardwareId.getEnv("PROCESSOR_IDENTIFIER")).isEmpty()) {
            string = System.getProperty("os.arch", "");
        }
        if (!string.isEmpty()) {
            arrayList.add("cpu=" + string + "x" + Runtime.getRuntime().availableProcessors());
        }
        // The host name comes from COMPUTERNAME, or from HOSTNAME when that is empty.
        if ((string = HardwareId.getEnv("COMPUTERNAME")).isEmpty()) {
            string = HardwareId.getEnv("HOSTNAME");
        }
        if (!string.isEmpty()) {
            arrayList.add("host=" + string);
        }
        if (arrayList.isEmpty()) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(String.join((CharSequence)"|", arrayList).getBytes(StandardCharsets.UTF_8));
            byte[] byArray = messageDigest.digest();
            // Keeps only the first 8 of the 32 digest bytes, which gives 16 lowercase hex
            // characters.
            byte[] byArray2 = new byte[8];
            System.arraycopy(byArray, 0, byArray2, 0, 8);
            return HexFormat.of().formatHex(byArray2);
        }
        catch (Exception exception) {
            return "";
        }
    }

    private static String getEnv(String string) {
        try {
            String string2 = System.getenv(string);
            return string2 == null ? "" : string2.trim();
        }
        catch (Exception exception) {
            return "";
        }
    }

    public static String get() {
        String string = cached;
        if (string != null) {
            return string;
        }
        // The second null test inside the lock keeps two threads from both building. An empty
        // result is cached too, since only null triggers a build.
        synchronized (HardwareId.class) {
            if (cached == null) {
                cached = HardwareId.buildFingerprint();
            }
            return cached;
        }
    }

    private static String macAddresses() {
        List<String> arrayList = new ArrayList<String>(4);
        try {
            byte[] byArray;
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            if (enumeration == null) {
                return "";
            }
            // An error on one interface skips only that interface, while an error while
            // enumerating drops all MAC data.
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                try {
                    // only physical, globally administered 6-byte addresses
                    if (networkInterface.isLoopback() || networkInterface.isVirtual() || networkInterface.isPointToPoint() || (byArray = networkInterface.getHardwareAddress()) == null || byArray.length != 6 || (byArray[0] & 2) != 0) continue;
                    arrayList.add(HexFormat.of().formatHex(byArray));
                }
                catch (Exception ignored) {
                }
            }
        }
        catch (Exception exception) {
            return "";
        }
        // Sorting makes the joined list independent of the order in which interfaces are reported.
        Collections.sort(arrayList);
        return String.join((CharSequence)",", arrayList);
    }

    private static String volumeSerial() {
        String string3;
        // Only Windows gets a serial, read from the output of cmd's vol; elsewhere this input is
        // empty.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            return "";
        }
        Process process = null;
        try {
            String string;
            process = new ProcessBuilder(new String[]{"cmd", "/c", "vol"}).redirectErrorStream(true).start();
            // ISO_8859_1 maps every byte to one character, so any output decodes without error.
            try (InputStream inputStream = process.getInputStream();){
                string = new String(inputStream.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            // If the process has not exited within 1500 ms, it is killed and no serial is used.
            if (!process.waitFor(1500L, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                String arrstring = "";
                return arrstring;
            }
            // Lines are tested in order, and the first whose last space-separated word fits the
            // pattern is returned upper-cased.
            String[] stringArray = string.split("\\R");
            int n = stringArray.length;
            int n2 = 0;
            while (n2 < n) {
                String string2;
                int n3;
                String string4 = stringArray[n2];
                int n4 = n3 = string4.lastIndexOf(32);
                // the serial is the last word of its line, as in XXXX-XXXX
                if (n3 >= 0 && (n3 = (string2 = string4.substring(n4 + 1).trim()).matches("[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}") ? 1 : 0) != 0) {
                    string3 = string2.toUpperCase(Locale.ROOT);
                    String string5 = string3;
                    return string5;
                }
                ++n2;
            }
            string3 = "";
        }
        catch (Exception exception) {
            String string5 = "";
            return string5;
        }
        finally {
            // Kills the process on every exit path if it is still running.
            if (process != null && process.isAlive()) {
                process.destroyForcibly();
            }
        }
        return string3;
    }
}
