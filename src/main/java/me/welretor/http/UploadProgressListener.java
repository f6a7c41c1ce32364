package me.welretor.http;

/**
 * Told about each chunk of a request body as it is written.
 */
public interface UploadProgressListener {

    /**
     * @param bytesWritten size of the chunk just written
     */
    void onUploadTransferUpdate(long bytesWritten);
}
