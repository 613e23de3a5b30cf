/*
 * Keeps a file part's field name, file name and content in memory; MultipartUtil.addPart writes
 * headers from the names, then calls writeTo.
 */
package http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A file part whose content is held in memory.
 */
public class MultipartByteArray implements Multipart {

    private final String partName;
    private final String fileName;
    private final byte[] data;

    /**
     * The array is kept as passed, not copied, so changes to it before the part is written reach
     * the request.
     */
    public MultipartByteArray(String partName, String fileName, byte[] data) {
        this.partName = partName;
        this.fileName = fileName;
        this.data = data;
    }

    @Override
    public String getPartName() {
        return partName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }
}
