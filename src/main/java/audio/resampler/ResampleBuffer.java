/*
 * Holds the input and output ByteBuffers a Resampler works on, plus the sample size and channel
 * count that define a frame. The setInput methods copy arrays in, leaving position 0 and limit at
 * the byte count, so remaining() covers exactly the data. prepareOutputBuffer readies output for
 * writing. Buffers grow by reallocation and never shrink.
 */
package audio.resampler;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ResampleBuffer {
    public final static int SHORT_SIZE_BYTES = 2;
    public final static int FLOAT_SIZE_BYTES = 4;

    private ByteBuffer inputBuffer;
    private ByteBuffer outputBuffer;
    private final int sampleSizeBytes;
    private final int numChannels;

    private ResampleBuffer(int sampleSizeBytes, int numChannels) {
        this.sampleSizeBytes = sampleSizeBytes;
        this.numChannels = numChannels;
        // Initial capacity is 1024 samples of bytes, not frames; for example, 2-byte samples give
        // 2048 bytes.
        this.inputBuffer = ByteBuffer.allocate(sampleSizeBytes * 1024);
        this.outputBuffer = ByteBuffer.allocate(sampleSizeBytes * 1024);
    }

    public static ResampleBuffer create(int sampleSizeBytes, int numChannels) {
        return new ResampleBuffer(sampleSizeBytes, numChannels);
    }

    public void setInputBytes(byte[] bytes) {
        setInputBytes(bytes, 0, bytes.length);
    }

    public void setInputBytes(byte[] bytes, int offset, int length) {
        ensureInputCapacity(length);
        ((Buffer) inputBuffer).rewind();
        ((Buffer) inputBuffer).limit(length);
        // The limit set above keeps remaining() to these bytes even in a larger buffer; the final
        // rewind returns position to 0.
        inputBuffer.put(bytes, offset, length);
        ((Buffer) inputBuffer).rewind();
    }

    public void setInputShorts(short[] shorts) {
        setInputShorts(shorts, 0, shorts.length);
    }

    public void setInputShorts(short[] shorts, int offset, int length) {
        int sizeBytes = length * SHORT_SIZE_BYTES;
        ensureInputCapacity(sizeBytes);
        ((Buffer) inputBuffer).rewind();
        ((Buffer) inputBuffer).limit(sizeBytes);
        // The short view starts at position 0 and uses the buffer's byte order, which is
        // big-endian for buffers this class allocates.
        inputBuffer.asShortBuffer().put(shorts, offset, length);
        ((Buffer) inputBuffer).rewind();
    }

    public void setInputFloats(float[] floats) {
        setInputFloats(floats, 0, floats.length);
    }

    public void setInputFloats(float[] floats, int offset, int length) {
        int sizeBytes = length * FLOAT_SIZE_BYTES;
        ensureInputCapacity(sizeBytes);
        ((Buffer) inputBuffer).rewind();
        ((Buffer) inputBuffer).limit(sizeBytes);
        inputBuffer.asFloatBuffer().put(floats, offset, length);
        ((Buffer) inputBuffer).rewind();
    }

    public void setOutputBytes(byte[] bytes) {
        setOutputBytes(bytes, 0, bytes.length);
    }

    public void setOutputBytes(byte[] bytes, int offset, int length) {
        ensureOutputCapacity(length);
        ((Buffer) outputBuffer).rewind();
        ((Buffer) outputBuffer).limit(length);
        outputBuffer.put(bytes, offset, length);
        ((Buffer) outputBuffer).rewind();
    }

    /**
     * Returns the shared output buffer at position 0 with limit at capacity, which may exceed
     * minSizeBytes; the resampler sets the final limit.
     */
    public ByteBuffer prepareOutputBuffer(int minSizeBytes) {
        ensureOutputCapacity(minSizeBytes);
        ((Buffer) outputBuffer).rewind();
        ((Buffer) outputBuffer).limit(outputBuffer.capacity());
        return outputBuffer;
    }

    /**
     * Stores the given buffer; its position and remaining bytes are what resample reads, and null
     * makes DownSampler return without output.
     */
    public void setInputBuffer(ByteBuffer inputBuffer) {
        this.inputBuffer = inputBuffer;
    }

    public void setOutputBuffer(ByteBuffer outputBuffer) {
        this.outputBuffer = outputBuffer;
    }

    public ByteBuffer getInputBuffer() {
        return inputBuffer;
    }

    public ByteBuffer getOutputBuffer() {
        return outputBuffer;
    }

    public int getSampleSizeBytes() {
        return sampleSizeBytes;
    }

    public int getNumChannels() {
        return numChannels;
    }

    protected void ensureInputCapacity(int sizeBytes) {
        // A null or too-small buffer is replaced by a new one of exactly sizeBytes, and its old
        // contents are dropped.
        if (inputBuffer == null || inputBuffer.capacity() < sizeBytes)
            inputBuffer = ByteBuffer.allocate(sizeBytes);
    }

    protected void ensureOutputCapacity(int sizeBytes) {
        if (outputBuffer == null || outputBuffer.capacity() < sizeBytes)
            outputBuffer = ByteBuffer.allocate(sizeBytes);
    }
}
