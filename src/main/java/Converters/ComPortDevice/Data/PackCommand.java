/*
 * Represents one framed packet: a fixed 20-byte header followed by a payload whose size comes from
 * the embedded PackData's buffer length. The byte-array constructor parses a received frame into
 * these fields. The two getBytes methods rebuild a header from the fields, and one of them also
 * appends a payload the caller supplies. Multi-byte fields are little-endian both ways, and the
 * 10-byte PackData block sits at offsets 6 to 15.
 */
package Converters.ComPortDevice.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PackCommand {
    private byte kind = 0x00;
	/**
	 * Both getBytes methods write this at offsets 2 and 3; the parsing constructor skips those two
	 * bytes.
	 */
	public static final byte[] marker = new byte[]{0x37, 0x48};
	private byte command = 0x00;
	/**
	 * Two-byte unsigned value held as a char, e.g. header bytes 0x10 0x00 read as 16.
	 */
	private char length = 0x00;
	private PackData packData = new PackData();
	private int crcSum = 0x00;
	private byte[] data = new byte[0];

	public PackCommand() {
		super();
	}

	public PackCommand(byte[] bytesArray) throws Exception {

		// Shorter arrays are rejected before any field is read; bytes past 20 plus the buffer
		// length are ignored.
		if (bytesArray.length < 20) {
			throw new Exception("The array length must be 20 and more");
		} else {
            this.kind = bytesArray[0]; 
			this.command = bytesArray[1];
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(bytesArray[4]);
			byteBuffer.put(bytesArray[5]);
			byteBuffer.flip();
			this.length = byteBuffer.getChar();
			byte[] packDataBytes = new byte[10];
			System.arraycopy(bytesArray, 6, packDataBytes, 0, packDataBytes.length);
			
			this.packData = new PackData(packDataBytes);
			byte[] crcSumBytes = new byte[4];
			System.arraycopy(bytesArray, 16, crcSumBytes, 0, crcSumBytes.length);
			byteBuffer = ByteBuffer.wrap(crcSumBytes);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			this.crcSum = byteBuffer.getInt();
			// The payload size comes from PackData, not from the length field, e.g. a buffer
			// length of 8 with a 24-byte input needs bytes 20 to 27, so the copy throws.
			this.data = new byte[this.packData.getBufferLength()];
			try {
				System.arraycopy(bytesArray, 20, this.data, 0, this.data.length);
			} catch (ArrayIndexOutOfBoundsException ex) {
				System.out.println("PackCommand ArrayIndexOutOfBoundsException");
				throw ex;
			}
		}
	}

	public byte[] getBytes() {
		// Header-only form: the payload held in data is not appended.
		byte[] bytesArray = new byte[20];
		bytesArray[0] = this.kind;
		bytesArray[1] = this.command;
        System.arraycopy(this.marker, 0, bytesArray, 2, this.marker.length);		
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // putChar on a fresh 2-byte buffer fills it exactly, so array() yields both bytes in
        // little-endian order.
        System.arraycopy(byteBuffer.putChar(this.length).array(), 0, bytesArray, 4, 2);
		
		byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		System.arraycopy(this.packData.getBytes(), 0, bytesArray, 6, 10);
	
        System.arraycopy(byteBuffer.putInt(this.crcSum).array(), 0, bytesArray , 16, 4);
		return bytesArray;
	}
	public byte[] getBytes(byte[] data) {
		// Same header layout as getBytes(), with the given array copied from offset 20; length and
		// PackData are written as currently set, whatever data.length is.
		byte[] bytesArray = new byte[20 + data.length];
		bytesArray[0] = this.kind;
		bytesArray[1] = this.command;
        System.arraycopy(this.marker, 0, bytesArray, 2, this.marker.length);		
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        System.arraycopy(byteBuffer.putChar(this.length).array(), 0, bytesArray, 4, 2);
		
		byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		System.arraycopy(this.packData.getBytes(), 0, bytesArray, 6, 10);
	
        System.arraycopy(byteBuffer.putInt(this.crcSum).array(), 0, bytesArray , 16, 4);
		System.arraycopy(data, 0, bytesArray , 20, data.length);
		return bytesArray;
	}


	public byte[] getData() {
		return this.data;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

    public byte getKind() {
		return kind;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}
	
	public char getLength() {
		return length;
	}

	public void setLength(char length) {
		this.length = length;
	}

	public PackData getPackData() {
		return packData;
	}

	public void setPackData(PackData packData) {
		this.packData = packData;
	}

	public int getCrcSum() {
		return this.crcSum;
	}

	public void setCrcSum(int crcSum) {
		this.crcSum = crcSum;
	}

}
