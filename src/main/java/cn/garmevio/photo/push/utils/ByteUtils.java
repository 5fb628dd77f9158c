/*
 * Converts bytes to numbers. byteToInt reads the first four bytes, and byteToLong needs exactly
 * eight bytes, throwing otherwise.
 */
package cn.garmevio.photo.push.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtils {
	public static int byteToInt(byte res[]) {  
        //大端序：res[0]为最高字节
        return (res[0] << 24) & 0xff000000 | (res[1] << 16) & 0xff0000 | (res[2] << 8) & 0xff00 | (res[3] & 0xff);  
    } 
	
	public static long byteToLong(byte [] bytes){
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.put(bytes,0,bytes.length);
		((Buffer) bb).flip();
		return bb.getLong();
	}
}
