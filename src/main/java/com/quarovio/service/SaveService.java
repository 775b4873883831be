package com.quarovio.service;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Business logic for saving orifice STEP files on the server filesystem.
 *
 * Files are stored under {@value #ORIFICE_SAVE_DIR} with a timestamped
 * name.
 */
public class SaveService {

    private static final String ORIFICE_SAVE_DIR = "/home/appuser/saves/cad/orifice";

    /**
     * Saves a STEP file geometry to the filesystem using atomic writes.
     *
     * @param stepBytes STEP file geometry as byte array
     * @param userId    owner user id
     * @param fileType  file extension (e.g. "STEP")
     * @return persisted file information (name and absolute path)
     */
    public SavedFile saveOrificeFile(byte[] stepBytes, int userId, String fileType) {
        // Rejects null or empty content before touching the filesystem.
        if (stepBytes == null || stepBytes.length == 0) {
            throw new IllegalArgumentException("STEP file content is empty.");
        }

        // The timestamp has one-second resolution, so a random UUID keeps names for the same user
        // in the same second distinct. A type of "STEP" becomes ".step".
        String fileName = "orifice_"
                + userId + "_"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))
                + "_" + UUID.randomUUID()
                + "." + fileType.toLowerCase();

        Path filePath = Paths.get(ORIFICE_SAVE_DIR, fileName);

        try {
            Files.createDirectories(filePath.getParent());

            // The temp file sits in the target directory, so the move stays on one filesystem, as
            // ATOMIC_MOVE needs. Readers never see a partly written file.
            Path tmp = Paths.get(ORIFICE_SAVE_DIR, fileName + ".tmp");
            Files.write(tmp, stepBytes);
            moveAtomic(tmp, filePath);

            return new SavedFile(fileName, filePath.toString());
        } catch (IOException ex) {
            throw new RuntimeException("Could not save STEP file: " + filePath, ex);
        }
    }

    /**
     * Moves {@code src} to {@code dst}, preferring an atomic filesystem move.
     *
     * Falls back to a replace-existing rename if atomic move is not supported.
     */
    private void moveAtomic(Path src, Path dst) {
        try {
            try {
                // With ATOMIC_MOVE, whether an existing target is replaced or an IOException is
                // thrown depends on the platform.
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Wrapped as unchecked, so it bypasses the IOException handler in saveOrificeFile and
            // reaches the caller without the path message.
            throw new RuntimeException(e);
        }
    }

    /**
     * An inner, non-static class, so every instance needs an enclosing SaveService.
     */
    public class SavedFile {

        private final String fileName;
        private final String filePath;

        public SavedFile(String fileName, String filePath) {
            this.fileName = fileName;
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }
    }

}
