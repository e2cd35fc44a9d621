/*
 * Stand-in for the web security filter library (com.adventnet.iam.security): one file of a
 * multipart request, saved to a file on disk.
 */
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {
    private final String fieldName;
    private final String fileName;
    private final File uploadedFile;

    public UploadedFileItem(String fieldName, String fileName, File uploadedFile) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.uploadedFile = uploadedFile;
    }

    /**
     * Name of the form field the file came in.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * File name as sent by the client.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Where the content was saved.
     */
    public File getUploadedFile() {
        return uploadedFile;
    }
}
