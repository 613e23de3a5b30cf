package service;

import threading.Task;

/**
 * Overloads differ by source, either a local path or in-memory bytes, and by whether a content
 * type is given.
 */
public interface Uploader {
    Task<String> uploadFile(final String localPath, final String targetPath, final String fileName);
    Task<String> uploadFile(final String localPath, final String targetPath, final String fileName, final String contentType);
    Task<String> uploadFile(final byte[] content, final String targetPath, final String fileName, final String contentType);
}
