package http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One file part of a multipart/form-data request.
 */
public interface Multipart {

    /**
     * The form field name of the part.
     */
    String getPartName();

    /**
     * The file name sent with the part; its extension decides the part's content type.
     */
    String getFileName();

    /**
     * Writes the part's content, without headers.
     */
    void writeTo(OutputStream out) throws IOException;
}
