/*
 * Makes sure the client's saved server list holds a known entry for this server and puts it first.
 * On first client init it loads the list and finds the first entry whose host matches one of three
 * known hosts, ignoring case, whitespace and a numeric port. If none is found it adds a new entry
 * with the region's preferred host. It also moves an entry that uses the legacy host to the
 * preferred host, and it saves only when something changed. The region is Russia when the default
 * time zone is in a fixed set of zone ids, or when a zone id without '/' comes with the RU
 * format-locale country.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_641;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public final class ServerAddressResolver {
    public static final String MAIN_HOST = "server.example";
    public static final String MV_HOST = "mv.server.example";
    public static final String EU_HOST = "eu.server.example";
    private static final String MC_HOST = "mc.server.example";
    private static final String BRAND_NAME = "ExampleServer";

    private static final Set<String> RUSSIAN_ZONES = Set.of(
            "Europe/Kaliningrad", "Europe/Moscow", "Europe/Kirov", "Europe/Volgograd",
            "Europe/Astrakhan", "Europe/Saratov", "Europe/Ulyanovsk", "Europe/Samara",
            "W-SU",
            "Asia/Yekaterinburg", "Asia/Omsk", "Asia/Novosibirsk", "Asia/Barnaul",
            "Asia/Tomsk", "Asia/Novokuznetsk", "Asia/Krasnoyarsk", "Asia/Irkutsk",
            "Asia/Chita", "Asia/Yakutsk", "Asia/Khandyga", "Asia/Vladivostok",
            "Asia/Ust-Nera", "Asia/Magadan", "Asia/Sakhalin", "Asia/Srednekolymsk",
            "Asia/Kamchatka", "Asia/Anadyr");

    /**
     * Set before the attempt, so a failing first run is not retried.
     */
    private static boolean initialized;

    private ServerAddressResolver() {
    }

    public static void onClientInit(class_310 client) {
        if (initialized || client == null) {
            return;
        }

        initialized = true;

        try {
            class_641 serverList = new class_641(client);
            serverList.method_2981();

            class_642 entry = findKnownServer(serverList);
            boolean created = entry == null;

            if (created) {
                entry = new class_642(BRAND_NAME, getPreferredHost(), class_642.class_8678.field_45611);
                serverList.method_2988(entry, false);
            }

            boolean needsSave = promoteServer(serverList, entry);
            // Only existing entries on the legacy host are rewritten; a newly created entry
            // already uses the preferred host.
            boolean needsHostUpdate = !created
                    && normalizeHost(entry.field_3761).equals(normalizeHost(MC_HOST));

            // Legacy host entries are moved to the region-specific host
            if (needsHostUpdate) {
                entry.field_3761 = getPreferredHost();
            }

            // Nothing to persist when the entry existed, was already first and needed no host
            // change.
            if (!created && !needsSave && !needsHostUpdate) {
                return;
            }

            serverList.method_2987();
        } catch (Throwable ignored) {
        }
    }

    public static boolean isKnownHost(class_642 server) {
        return server != null && matchesKnownHost(server.field_3761);
    }

    public static boolean isRussianRegion() {
        String tzId = getTimeZoneId();
        if (RUSSIAN_ZONES.contains(tzId)) {
            return true;
        }

        // A region-style id outside the set, such as Europe/Berlin, decides "not Russia"; only ids
        // like UTC fall back to the locale's country.
        if (tzId.indexOf('/') >= 0) {
            return false;
        }

        return "RU".equals(getCountryCode());
    }

    public static String getPreferredHost() {
        return isRussianRegion() ? MV_HOST : EU_HOST;
    }

    /**
     * Trims, lowercases and strips a trailing all-digit port: " MV.Server.Example:25565" becomes
     * "mv.server.example"; "host:" and "host:abc" are returned unchanged, and null gives "".
     */
    public static String normalizeHost(String address) {
        if (address == null) {
            return "";
        }

        String value = address.trim().toLowerCase(Locale.ROOT);
        int separator = value.lastIndexOf(':');
        if (separator < 0 || separator == value.length() - 1) {
            return value;
        }

        for (int i = separator + 1; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (c < '0' || c > '9') {
                return value;
            }
        }

        return value.substring(0, separator);
    }

    public static boolean matchesKnownHost(String address) {
        String host = normalizeHost(address);
        if (host.isEmpty()) {
            return false;
        }

        return host.equals(normalizeHost(MV_HOST))
                || host.equals(normalizeHost(EU_HOST))
                || host.equals(normalizeHost(MC_HOST));
    }

    /**
     * Returns the first matching entry in list order, or null when none match.
     */
    private static class_642 findKnownServer(class_641 serverList) {
        for (int i = 0; i < serverList.method_2984(); ++i) {
            class_642 server = serverList.method_2982(i);
            if (isKnownHost(server)) {
                return server;
            }
        }

        return null;
    }

    /**
     * Reorders in memory only and reports whether the order changed; the caller saves.
     */
    public static boolean ensurePreferredServer(class_641 serverList) {
        if (serverList == null) {
            return false;
        }

        class_642 server = findKnownServer(serverList);
        return server != null && promoteServer(serverList, server);
    }

    /**
     * Moves server to index 0 and keeps the others in their relative order, so [A, B, S, C]
     * becomes [S, A, B, C]; returns false for an empty list or when server is already first.
     */
    private static boolean promoteServer(class_641 serverList, class_642 server) {
        int size = serverList.method_2984();
        if (size == 0 || serverList.method_2982(0) == server) {
            return false;
        }

        List<class_642> remaining = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            class_642 entry = serverList.method_2982(i);
            if (entry != server) {
                remaining.add(entry);
            }
        }

        serverList.method_2980(0, server);
        for (int i = 0; i < remaining.size(); ++i) {
            serverList.method_2980(i + 1, remaining.get(i));
        }

        return true;
    }

    private static String getTimeZoneId() {
        try {
            TimeZone tz = TimeZone.getDefault();
            return tz != null && tz.getID() != null ? tz.getID() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String getCountryCode() {
        try {
            return Locale.getDefault(Locale.Category.FORMAT).getCountry();
        } catch (Throwable ignored) {
            return "";
        }
    }
}
