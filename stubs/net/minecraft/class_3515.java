// Stand-in for the game's class_3515 (NetworkEncryptionUtils) and its class_7426 (SecureRandomUtil); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3515 {
    public static class class_7426 {
        private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

        public static long method_43531() {
            long l;
            do l = RANDOM.nextLong(); while (l == 0L);
            return l;
        }
    }
}
