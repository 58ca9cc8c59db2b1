/*
 * Lists chunk types by their four-letter codes. getBytes turns a constant's name into its type
 * bytes through TextCodec.encodeAscii.
 */
package ch.milatec.japng;

enum ChunkType {
	IHDR,
	PLTE,
	IDAT,
	IEND,
	tRNS,
	cHRM,
	gAMA,
	iCCP,
	sBIT,
	sRGB,
	iTXt,
	tEXt,
	zTXt,
	bKGD,
	hIST,
	pHYs,
	sPLT,
	tIME,
	acTL,
	fcTL,
	fdAT,
	UNKNOWN,
	;
	
	public final byte[] getBytes() {
		return TextCodec.encodeAscii( toString() );
	}
}
