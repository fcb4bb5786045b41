/*
 * Writes bytes to a file by first writing a sibling ".tmp" file and then moving it over the
 * target. An atomic replacing move is tried first, and a plain replacing move is used if that
 * throws AtomicMoveNotSupportedException or AccessDeniedException. Mover lets the move step be
 * swapped; writeAtomically passes Files::move.
 */
package app.hud;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class FileIO {

    /**
     * Has the same shape as Files.move, so that method reference fits.
     */
    @FunctionalInterface
    public interface Mover {
        void move(Path from, Path to, CopyOption... options) throws IOException;
    }
    
    private FileIO() {}

    public static void writeAtomically(Path target, byte[] data) throws IOException {
        writeAtomicallyWith(target, data, Files::move);
    }
    
    public static void writeAtomicallyWith(Path target, byte[] data, Mover mover) throws IOException {
        Path parent = target.getParent();
        // getParent is null for a bare file name, and then no directories are created.
        if (parent != null) Files.createDirectories(parent);

        // For example "wardrobe.json" becomes "wardrobe.json.tmp" in the same directory.
        Path tempFile = target.resolveSibling(target.getFileName() + ".tmp");

        // The temp file is kept when the target is missing after a failed move, so the data is not lost.
        boolean keepTempFile = false; 

        try {
            Files.write(tempFile, data); 

            try {
                mover.move(tempFile, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException | AccessDeniedException atomicFallback) {
                try {
                    mover.move(tempFile, target, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ioe) {
                    // Only a failed fallback move can keep the temp file. Any other IOException,
                    // from the write or the atomic move, deletes it.
                    keepTempFile = !Files.exists(target);
                    throw ioe;
                }
            }
        } catch (IOException e) {
            if (!keepTempFile) {
                // A failed cleanup is ignored, so the original exception is the one rethrown.
                try { Files.deleteIfExists(tempFile); } catch (IOException ignored) {}
            }
            throw e;
        }
    }
}
