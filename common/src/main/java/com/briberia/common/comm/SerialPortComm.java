package com.briberia.common.comm;

public class SerialPortComm
{
	/**
	 * 8-bit sum of the first length bytes, e.g. 0xFF + 0x02 gives 0x01.
	 */
	public static byte checksum(byte[] data, int length)
	{
		int result = 0;

		if (length == -1)//if length == -1, calculate the whole array
			length = data.length;

		for(int i = 0; i < length; i++)
			result += data[i];

		return (byte)result;
	}
}
