// Stand-in for the protector's native runtime (com.zenrolio.runtime.NativeLibrary); its library is not here, so only the native method StringCipher calls is declared.
package com.zenrolio.runtime;

public final class NativeLibrary {
    private NativeLibrary() {
    }

    public static native byte[] decrypt(byte[] data, long key, String owner);
}
