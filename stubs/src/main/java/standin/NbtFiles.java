// Stand-in for Minecraft's NbtIo (net.minecraft.nbt.NbtIo): gzipped binary NBT files.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.class_2479;
import net.minecraft.class_2481;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2494;
import net.minecraft.class_2495;
import net.minecraft.class_2497;
import net.minecraft.class_2499;
import net.minecraft.class_2501;
import net.minecraft.class_2503;
import net.minecraft.class_2514;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import org.jetbrains.annotations.Nullable;

/** Reads and writes a root compound in the vanilla binary NBT layout, gzipped; writes go through a temp file. */
final class NbtFiles {
	private static final byte SHORT_TYPE = 2;

	private NbtFiles() {
	}

	static void write(Path file, class_2487 root) throws IOException {
		Files.createDirectories(file.getParent());
		Path temp = file.resolveSibling(file.getFileName() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(temp))))) {
			out.writeByte(class_2520.COMPOUND_TYPE);
			out.writeUTF("");
			writePayload(out, root);
		}
		Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
	}

	/** The root compound of the file, or null when there is no such file. */
	@Nullable
	static class_2487 read(Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
			byte type = in.readByte();
			if (type != class_2520.COMPOUND_TYPE) {
				throw new IOException("Root tag of " + file + " is not a compound");
			}
			in.readUTF();
			return (class_2487) readPayload(in, type, 0);
		}
	}

	private static void writePayload(DataOutput out, class_2520 element) throws IOException {
		switch (element.getType()) {
			case class_2520.BYTE_TYPE -> out.writeByte(((class_2514) element).byteValue());
			case class_2520.INT_TYPE -> out.writeInt(((class_2514) element).intValue());
			case class_2520.LONG_TYPE -> out.writeLong(((class_2514) element).longValue());
			case class_2520.FLOAT_TYPE -> out.writeFloat(((class_2514) element).floatValue());
			case class_2520.DOUBLE_TYPE -> out.writeDouble(((class_2514) element).doubleValue());
			case class_2520.BYTE_ARRAY_TYPE -> {
				byte[] bytes = ((class_2479) element).getByteArray();
				out.writeInt(bytes.length);
				out.write(bytes);
			}
			case class_2520.STRING_TYPE -> out.writeUTF(element.asString());
			case class_2520.LIST_TYPE -> {
				class_2499 list = (class_2499) element;
				out.writeByte(list.isEmpty() ? class_2520.END_TYPE : list.getHeldType());
				out.writeInt(list.size());
				for (class_2520 item : list) {
					writePayload(out, item);
				}
			}
			case class_2520.COMPOUND_TYPE -> {
				class_2487 compound = (class_2487) element;
				for (String key : compound.getKeys()) {
					class_2520 value = compound.get(key);
					out.writeByte(value.getType());
					out.writeUTF(key);
					writePayload(out, value);
				}
				out.writeByte(class_2520.END_TYPE);
			}
			case class_2520.INT_ARRAY_TYPE -> {
				int[] ints = ((class_2495) element).getIntArray();
				out.writeInt(ints.length);
				for (int value : ints) {
					out.writeInt(value);
				}
			}
			case class_2520.LONG_ARRAY_TYPE -> {
				long[] longs = ((class_2501) element).getLongArray();
				out.writeInt(longs.length);
				for (long value : longs) {
					out.writeLong(value);
				}
			}
			default -> throw new IOException("Cannot write NBT type " + element.getType());
		}
	}

	private static class_2520 readPayload(DataInput in, byte type, int depth) throws IOException {
		if (depth > 512) {
			throw new IOException("NBT nested too deeply");
		}
		switch (type) {
			case class_2520.BYTE_TYPE:
				return class_2481.of(in.readByte());
			case SHORT_TYPE:
				// A short tag is read into the same int element (class_2497) as an int, and
				// writePayload has no short case, so such a value cannot be written back; the
				// game's NbtIo keeps a separate short element and writes it as a short.
				return class_2497.of(in.readShort());
			case class_2520.INT_TYPE:
				return class_2497.of(in.readInt());
			case class_2520.LONG_TYPE:
				return class_2503.of(in.readLong());
			case class_2520.FLOAT_TYPE:
				return class_2494.of(in.readFloat());
			case class_2520.DOUBLE_TYPE:
				return class_2489.of(in.readDouble());
			case class_2520.BYTE_ARRAY_TYPE: {
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				return new class_2479(bytes);
			}
			case class_2520.STRING_TYPE:
				return class_2519.method_23256(in.readUTF());
			case class_2520.LIST_TYPE: {
				byte held = in.readByte();
				int size = in.readInt();
				class_2499 list = new class_2499();
				for (int i = 0; i < size; i++) {
					list.add(readPayload(in, held, depth + 1));
				}
				return list;
			}
			case class_2520.COMPOUND_TYPE: {
				class_2487 compound = new class_2487();
				for (byte entryType = in.readByte(); entryType != class_2520.END_TYPE; entryType = in.readByte()) {
					String key = in.readUTF();
					compound.method_10566(key, readPayload(in, entryType, depth + 1));
				}
				return compound;
			}
			case class_2520.INT_ARRAY_TYPE: {
				int[] ints = new int[in.readInt()];
				for (int i = 0; i < ints.length; i++) {
					ints[i] = in.readInt();
				}
				return new class_2495(ints);
			}
			case class_2520.LONG_ARRAY_TYPE: {
				long[] longs = new long[in.readInt()];
				for (int i = 0; i < longs.length; i++) {
					longs[i] = in.readLong();
				}
				return new class_2501(longs);
			}
			default:
				throw new IOException("Unknown NBT type " + type);
		}
	}
}
