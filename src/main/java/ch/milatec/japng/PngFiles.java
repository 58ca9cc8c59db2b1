/*
 * Turns a byte stream into a PngImage and back. readPng checks the signature, then reads chunks
 * until IEND, verifying each CRC and building a typed chunk through createChunk. Every fdAT that
 * follows an fcTL is attached to that fcTL instead of the image's list. writePng reverses this by
 * writing each fcTL's fdAT chunks right after it, so a read followed by a write keeps the chunk
 * order.
 */
package ch.milatec.japng;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Reads and writes PNG files chunk by chunk. Each chunk is its 4-byte big-endian body length, the
 * 4 type bytes, the body and a CRC-32 over type and body.
 */
final class PngFiles {

	/**
	 * The fixed eight bytes every PNG starts with; readPng compares them before it reads any
	 * chunk.
	 */
	public static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
	
	
	/**
	 * Reads chunks up to and including IEND. Each fdAT is added to the fcTL before it.
	 */
	public static PngImage readPng(InputStream in) throws Exception {
		DataInputStream din = new DataInputStream(new BufferedInputStream(in));
		byte[] signature = new byte[PNG_SIGNATURE.length];
		din.readFully(signature);
		if (!Arrays.equals(signature, PNG_SIGNATURE)) {
			throw new PngException("not a PNG file: wrong signature");
		}
		List<Chunk> chunks = new ArrayList<Chunk>();
		FcTLChunk frameControl = null;
		Chunk chunk;
		do {
			// The length field comes first, so the body buffer is sized from it before the type is
			// read; the type is then read ahead of the body, as in the file layout.
			byte[] data = new byte[din.readInt()];
			byte[] type = new byte[4];
			din.readFully(type);
			din.readFully(data);
			// crc() casts the unsigned 32-bit value to int so it compares with readInt's signed
			// result: a stored 0xFFFFFFFF reads as -1, and (int) 4294967295L is also -1.
			if (din.readInt() != crc(type, data)) {
				throw new PngException("CRC mismatch in chunk " + TextCodec.decodeAscii(type));
			}
			chunk = createChunk(type, data);
			// An fdAT seen before any fcTL has nothing to attach to, so it stays in the list.
			if (chunk instanceof FdatChunk && frameControl != null) {
				frameControl.addChunk((FdatChunk) chunk);
			}
			else {
				chunks.add(chunk);
			}
			// frameControl is set after the chunk is stored, so the fcTL itself lands in the list
			// and only later fdAT chunks join it. It is never cleared, so fdATs attach to the most
			// recent fcTL even when other chunks come between.
			if (chunk instanceof FcTLChunk) {
				frameControl = (FcTLChunk) chunk;
			}
		} while (!(chunk instanceof IendChunk));
		return new PngImage(chunks);
	}
	
	
	/**
	 * Writes the signature and every chunk; an fcTL is followed by its own fdAT chunks. The stream
	 * is flushed, not closed.
	 */
	public static void writePng(PngImage png, OutputStream out) throws Exception {
		DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(out));
		dout.write(PNG_SIGNATURE);
		for (Chunk chunk : png.getChunks()) {
			writeChunk(chunk, dout);
			if (chunk instanceof FcTLChunk) {
				for (FdatChunk fdat : ((FcTLChunk) chunk).getChunks()) {
					writeChunk(fdat, dout);
				}
			}
		}
		// Needed because the buffered wrapper is never closed; without it the last bytes could
		// stay in the buffer.
		dout.flush();
	}
	
	
	private static void writeChunk(Chunk chunk, DataOutputStream out) throws Exception {
		// Serialized once, so the length, the body and the CRC all come from the same bytes.
		byte[] data = chunk.serialize();
		out.writeInt(data.length);
		out.write(chunk.getType());
		out.write(data);
		out.writeInt(crc(chunk.getType(), data));
	}
	
	
	private static int crc(byte[] type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type);
		crc.update(data);
		return (int) crc.getValue();
	}
	
	
	private static Chunk createChunk(byte[] type, byte[] data) throws Exception {
		ChunkType chunkType;
		try {
			// valueOf matches the enum constant names exactly, case included; a type with no
			// constant throws IllegalArgumentException and becomes UNKNOWN.
			chunkType = ChunkType.valueOf(TextCodec.decodeAscii(type));
		}
		catch (IllegalArgumentException e) {
			chunkType = ChunkType.UNKNOWN;
		}
		switch (chunkType) {
		case IHDR: return new IhdrChunk(data);
		case PLTE: return new PlteChunk(data);
		case IDAT: return new IdatChunk(data);
		case IEND: return new IendChunk(data);
		case tRNS: return new TrnsChunk(data);
		case cHRM: return new ChrmChunk(data);
		case gAMA: return new GamaChunk(data);
		case iCCP: return new IccpChunk(data);
		case sBIT: return new SbitChunk(data);
		case sRGB: return new SrgbChunk(data);
		case iTXt: return new ItxtChunk(data);
		case tEXt: return new TextChunk(data);
		case zTXt: return new ZtxtChunk(data);
		case bKGD: return new BkgdChunk(data);
		case hIST: return new HistChunk(data);
		case pHYs: return new PhysChunk(data);
		case sPLT: return new SpltChunk(data);
		case tIME: return new TimeChunk(data);
		case acTL: return new ActlChunk(data);
		case fcTL: return new FcTLChunk(data);
		case fdAT: return new FdatChunk(data);
		// Reached for UNKNOWN and for any constant without a case; GenericChunk is given the raw
		// type bytes as well as the body.
		default: return new GenericChunk(type, data);
		}
	}
}
