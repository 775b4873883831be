package com.quarovio.onshape;

/**
 * Outcome of a file generation on the CAD service: whether it worked, a message for the user,
 * and the name and server path of the generated file.
 */
public class GeneratedFileResult {

    private final boolean success;
    private final String message;
    private final String fileName;
    private final String filePath;

    public GeneratedFileResult(boolean success, String message, String fileName, String filePath) {
        this.success = success;
        this.message = message;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
