/*
 * Holds the 10-byte block that sits inside a packet header. Offsets 0 to 3 hold four single-byte
 * fields, offsets 4 and 5 a little-endian unsigned 16-bit buffer length, and offsets 6 to 9 a
 * little-endian 32-bit buffer checksum. The byte-array constructor and getBytes use the same
 * offsets, so parsing a block and then serializing it gives back the input bytes.
 */
package Converters.ComPortDevice.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PackData {
	private byte commandCode = 0x00;
	private byte dopDt = 0x00;
	private byte dopDt2 = 0x00;
	private byte reserve = 0x00;
 	/**
 	 * PackCommand reads this to size the payload that follows its 20-byte header.
 	 */
 	private char bufferLength = 0x00;
	private int	bufferCrc = 0x00;
	
	public PackData() {
        super();
        
		this.commandCode = 0x00;
		this.dopDt = 0x00;
		this.dopDt2 = 0x00;
		this.reserve = 0x00;
		this.bufferLength = 0x00;
		this.bufferCrc = 0x00;
	}
	
	public PackData(byte[] bytesArray) throws Exception {
		super();		
		
		// Exactly 10 bytes are required, matching the offsets 6 to 15 that PackCommand slices out
		// for this block.
		if (bytesArray.length != 10) {
			throw new Exception("The array length must be 10");
		} else {					
			this.commandCode = bytesArray[0];
			this.dopDt = bytesArray[1];
			this.dopDt2 = bytesArray[2];
			this.reserve = bytesArray[3];
			
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			byteBuffer.put(bytesArray[4]);
			byteBuffer.put(bytesArray[5]);
			// flip sets the limit to 2 and the position to 0, so getChar reads both bytes just
			// written; e.g. 0x00 0x01 gives 256.
			byteBuffer.flip();
			this.bufferLength = byteBuffer.getChar();
			
			byte[] crcSumBytes = new byte[4];
			System.arraycopy(bytesArray, 6 , crcSumBytes, 0, crcSumBytes.length);
			byteBuffer = ByteBuffer.wrap(crcSumBytes);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			this.bufferCrc = byteBuffer.getInt();
		}	
	}
	
	public byte[] getBytes() {
		byte[] bytesArray = new byte[10];
		bytesArray[0] = this.commandCode;
		bytesArray[1] = this.dopDt;
		bytesArray[2] = this.dopDt2;
		bytesArray[3] = this.reserve;
	
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        System.arraycopy(byteBuffer.putChar(this.bufferLength).array(), 0, bytesArray , 4, 2);
					
		byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        System.arraycopy(byteBuffer.putInt(this.bufferCrc).array(), 0, bytesArray , 6, 4);
		
		return bytesArray;
	}

	public byte getCommandCode() {
		return commandCode;
	}

	public void setCommandCode(byte commandCode) {
		this.commandCode = commandCode;
	}

	public byte getDopDt() {
		return dopDt;
	}

	public void setDopDt(byte dopDt) {
		this.dopDt = dopDt;
	}

	public byte getDopDt2() {
		return dopDt2;
	}

	public void setDopDt2(byte dtInfo) {
		this.dopDt2 = dtInfo;
	}

	public byte getReserve() {
		return reserve;
	}

	public void setReserve(byte reserve) {
		this.reserve = reserve;
	}

	public char getBufferLength() {
		return bufferLength;
	}

	public void setBufferLength(char bufferLength) {
		this.bufferLength = bufferLength;
	}

	public int getBufferCrc() {
		return bufferCrc;
	}

	public void setBufferCrc(int bufferCrc) {
		this.bufferCrc = bufferCrc;
	}
}
