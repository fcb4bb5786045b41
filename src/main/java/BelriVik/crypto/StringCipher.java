package belrivik.crypto;

import com.zenrolio.runtime.NativeLibrary;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decodes Base64 text through NativeLibrary with a key hashed from the calling class, and caches
 * results by ciphertext.
 */
public final class StringCipher {

    private static final String ownerName;
    private static final boolean hasResourceMarker;
    private static final boolean cacheEnabled;
    private static final ConcurrentHashMap cache;
    private static volatile int counter = 0;

    private static int[] keyTable = new int[8];
    static {
        // Key table filled by repeated linear congruential steps.
        int seed = 2035193542;
        int mul = -1726386881;
        int add = -826183287;
        seed = seed * mul + add;
        keyTable[0] = seed;
        seed = seed * mul + add;
        keyTable[1] = seed;
        seed = seed * mul + add;
        keyTable[2] = seed;
        seed = seed * mul + add;
        keyTable[3] = seed;
        seed = seed * mul + add;
        keyTable[4] = seed;
        seed = seed * mul + add;
        keyTable[5] = seed;
        seed = seed * mul + add;
        keyTable[6] = seed;
        seed = seed * mul + add;
        keyTable[7] = seed;
        // ownerName lets deriveKey skip stack frames that belong to this class.
        ownerName = StringCipher.class.getName();
        hasResourceMarker = (StringCipher.class.getResourceAsStream("/jjzkyg/g") != null)
            ? ((keyTable[4] ^ 0x40D5E9C2) & 1) != 0 : ((keyTable[6] ^ 0x64EA6183) & 1) != 0;
        cacheEnabled = "on".equals("on");
        cache = cacheEnabled ? new ConcurrentHashMap(keyTable[7] ^ 0x40BF35C6) : null;
    }

    private StringCipher() {}

    public static String decrypt(String cipherText) {
        // n*(n+1) is always even, so this branch never throws. deriveKey has the same test.
        if ((keyTable[6] * (keyTable[6] + 1) & 1) != 0) {
            throw new RuntimeException();
        }
        if (cacheEnabled) {
            String cached = (String) cache.get(cipherText);
            if (cached != null) return cached;
        }
        long key = deriveKey();
        byte[] data = Base64.getDecoder().decode(cipherText);
        byte[] plain = NativeLibrary.decrypt(data, key, ownerName);
        String result = new String(plain, StandardCharsets.UTF_8);
        // Overwrites the decoded bytes once the String has been built from them.
        Arrays.fill(plain, (byte)(keyTable[4] ^ 0x40D5E9C3));
        // putIfAbsent keeps the first stored result when two threads decode the same text.
        if (cacheEnabled) cache.putIfAbsent(cipherText, result);
        return result;
    }

    // Hashes the name of the first caller outside this class.
    private static long deriveKey() {
        if ((keyTable[7] * (keyTable[7] + 1) & 1) != 0) {
            throw new RuntimeException();
        }
        String caller = "";
        // The key depends on which class called decrypt, so the same ciphertext reached from
        // another class gets a different key.
        StackTraceElement[] frames = new Throwable().getStackTrace();
        for (int i = keyTable[5] ^ 0x36F8FF86; i < frames.length; i++) {
            String cls = frames[i].getClassName();
            if (!cls.equals(ownerName)) {
                caller = cls;
                break;
            }
        }
        // If every frame belongs to this class, caller stays empty and the hash is just this start
        // value.
        long hash = keyTable[4] ^ 0xCBF29CE4C4F7CAE6L;
        for (int i = keyTable[3] ^ 0x5F842746; i < caller.length(); i++) {
            hash = (hash ^ caller.charAt(i)) * (keyTable[5] ^ 0x10036F8FE35L);
        }
        return hash;
    }

}
