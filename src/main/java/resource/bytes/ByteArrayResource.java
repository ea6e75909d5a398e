package resource.bytes;

import e2.k_2;

import l1.v_2;

/**
 * Wraps one byte array; its size is the array length and recycling frees nothing.
 */
public class ByteArrayResource implements v_2<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = k_2.d(data);
    }

    @Override
    public Class<byte[]> c() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int b() {
        return data.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
