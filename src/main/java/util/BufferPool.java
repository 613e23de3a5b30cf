/*
 * Recycles heap ByteBuffers of one size. The constructor fills a concurrent queue with poolSize
 * buffers, acquireBuffer takes one or allocates a new one when the queue is empty, and
 * Buffer.release hands a buffer back to its pool. Returned buffers are queued only while fewer
 * than poolSize are free, so the pool grows under load and shrinks back to that cap as extras come
 * back.
 */
package util;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BufferPool {

    public static final int BUFFER_POOL_SIZE = 512;

    private static final String TAG = "BufferPool";

    private int poolSize;
    private int availableBuffers;
    private int totalBuffers;
    private int bufferSize;
    private final ConcurrentLinkedQueue<Buffer> freeBuffers = new ConcurrentLinkedQueue<>();
    private Object bufferUnderrunLock = new Object();

    /**
     * A negative bufferSize means Buffer.BUFFER_SIZE, so the default constructor preallocates 512
     * buffers of 1024 bytes, 512 KiB in all.
     */
    public BufferPool(int poolSize, int bufferSize) {
        this.poolSize = poolSize;
        this.bufferSize = bufferSize;
        availableBuffers = 0;
        for (int i = 0; i < poolSize; i++) {
            Buffer buf = new Buffer(this, bufferSize);
            freeBuffers.add(buf);
            availableBuffers++;
            totalBuffers++;
        }
    }

    public BufferPool() {
        this(BUFFER_POOL_SIZE, -1);
    }

    /**
     * Reports the counter kept beside the queue, not the queue's own size.
     */
    public int getNumFreeBuffers() {
        return availableBuffers;
    }

    public Buffer acquireBuffer() {
        Buffer returnBuffer = freeBuffers.poll();
        if (returnBuffer != null) {
            availableBuffers--;
        }
        else {
            Log.d(TAG, "buffer underrun");
            Buffer buf = new Buffer(this, bufferSize);
            totalBuffers++;
            Log.d(TAG, "buffer expanded pool   allocated buffers=" + totalBuffers);
            returnBuffer = buf;
        }
        return returnBuffer;
    }

    /**
     * Buffers are queued as they are, with no clear, so the next acquirer sees the old position,
     * limit and contents; releasing the same buffer twice queues it twice.
     */
    public void releaseBuffer(Buffer buf) {
        if (availableBuffers < poolSize) {
            freeBuffers.add(buf);
            availableBuffers++;
        }
        else {
            // Past the cap the buffer is not kept; only the allocation count drops and the object
            // is left for garbage collection.
            totalBuffers--;
        }
    }

    public static class Buffer {
        public static final int BUFFER_SIZE = 1024;

        private BufferPool pool;
        private ByteBuffer data;

        private Buffer(BufferPool pool) {
            this(pool, BUFFER_SIZE);
        }

        private Buffer(BufferPool pool, int bufferSize) {
            data = ByteBuffer.allocate(bufferSize < 0 ? BUFFER_SIZE : bufferSize);
            this.pool = pool;
        }

        public ByteBuffer getData() {
            return data;
        }

        public void release() {
            pool.releaseBuffer(this);
        }
    }
}
