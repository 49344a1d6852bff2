// Stand-in for Minecraft's PacketByteBuf (net.minecraft.network.PacketByteBuf).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Growable big-endian byte buffer with separate reader and writer indices (netty-free). */
public class class_2540 {
	private byte[] data;
	private int readerIndex;
	private int writerIndex;

	public class_2540() {
		this.data = new byte[64];
	}

	/** A buffer holding the given bytes, ready to be read. */
	public class_2540(byte[] bytes) {
		this.data = bytes.clone();
		this.writerIndex = bytes.length;
	}

	public int readableBytes() {
		return this.writerIndex - this.readerIndex;
	}

	/** The unread bytes. */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(this.data, this.readerIndex, this.writerIndex);
	}

	private void ensureWritable(int count) {
		if (this.writerIndex + count > this.data.length) {
			this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.writerIndex + count));
		}
	}

	private void checkReadable(int count) {
		if (readableBytes() < count) {
			throw new IndexOutOfBoundsException("readerIndex(" + this.readerIndex + ") + length(" + count + ") exceeds writerIndex(" + this.writerIndex + ")");
		}
	}

	public class_2540 method_52997(int value) {
		ensureWritable(1);
		this.data[this.writerIndex++] = (byte) value;
		return this;
	}

	public byte readByte() {
		checkReadable(1);
		return this.data[this.readerIndex++];
	}

	public class_2540 method_52964(boolean value) {
		return method_52997(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public class_2540 method_53002(int value) {
		ensureWritable(4);
		for (int shift = 24; shift >= 0; shift -= 8) {
			this.data[this.writerIndex++] = (byte) (value >>> shift);
		}
		return this;
	}

	public int readInt() {
		checkReadable(4);
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = value << 8 | this.data[this.readerIndex++] & 0xFF;
		}
		return value;
	}

	public class_2540 method_52974(long value) {
		ensureWritable(8);
		for (int shift = 56; shift >= 0; shift -= 8) {
			this.data[this.writerIndex++] = (byte) (value >>> shift);
		}
		return this;
	}

	public long readLong() {
		checkReadable(8);
		long value = 0L;
		for (int i = 0; i < 8; i++) {
			value = value << 8 | this.data[this.readerIndex++] & 0xFFL;
		}
		return value;
	}

	public class_2540 method_52941(float value) {
		return method_53002(Float.floatToRawIntBits(value));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public class_2540 method_52940(double value) {
		return method_52974(Double.doubleToRawLongBits(value));
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	/** Vanilla VarInt: 7 bits per byte, low groups first, high bit = more. */
	public class_2540 method_10804(int value) {
		while ((value & -128) != 0) {
			method_52997(value & 127 | 128);
			value >>>= 7;
		}
		return method_52997(value);
	}

	public int method_10816() {
		int value = 0;
		int position = 0;
		byte current;
		do {
			current = readByte();
			value |= (current & 127) << position++ * 7;
			// Vanilla throws a plain RuntimeException with this message; IllegalStateException is
			// a subclass, so handlers catching RuntimeException still catch it.
			if (position > 5) {
				throw new IllegalStateException("VarInt too big");
			}
		} while ((current & 128) == 128);
		return value;
	}

	public class_2540 method_10788(String string, int maxLength) {
		// Oversize strings throw IllegalArgumentException here, while vanilla throws netty's
		// EncoderException for the same character and byte limits.
		if (string.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
		}
		byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
		int maxBytes = maxLength * 3;
		if (bytes.length > maxBytes) {
			throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
		}
		method_10804(bytes.length);
		ensureWritable(bytes.length);
		System.arraycopy(bytes, 0, this.data, this.writerIndex, bytes.length);
		this.writerIndex += bytes.length;
		return this;
	}

	public String method_10800(int maxLength) {
		int maxBytes = maxLength * 3;
		int length = method_10816();
		// Bad lengths throw IllegalStateException here, while vanilla throws netty's
		// DecoderException for the too-long, negative and over-long-string cases.
		if (length > maxBytes) {
			throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
		}
		if (length < 0) {
			throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		}
		checkReadable(length);
		String string = new String(this.data, this.readerIndex, length, StandardCharsets.UTF_8);
		this.readerIndex += length;
		if (string.length() > maxLength) {
			throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
		}
		return string;
	}
}
