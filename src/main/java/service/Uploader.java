package service;

import threading.Task;

/**
 * Overloads differ by source, either a local path or in-memory bytes, and by whether a file name
 * is given (without one, the local file's name is used). targetPath is the folder prefix the file
 * is stored under.
 */
public interface Uploader {
    Task<String> uploadFile(final String localPath, final String targetPath, final String contentType);
    Task<String> uploadFile(final String localPath, final String fileName, final String targetPath, final String contentType);
    Task<String> uploadFile(final byte[] content, final String fileName, final String targetPath, final String contentType);
}
