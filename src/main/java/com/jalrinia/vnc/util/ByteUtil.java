/*
 * Converts between bytes, hex text and 16- and 32-bit integers. Hex encoding calls byteToHex once
 * per byte, and decoding calls hexToByte and toDigit once per two-character pair. The integer
 * conversions wrap or allocate a ByteBuffer and set its order from the bigEndian flag; the
 * one-argument toInt keeps ByteBuffer's default big-endian order.
 */
package com.jalrinia.vnc.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ByteUtil {
    public static String byteToHex(final byte b) {
        var array = new char[2];
        // The shift is arithmetic, so masking with 0xF is what isolates the high nibble of a
        // negative byte; (byte)0xAB gives "ab", since forDigit yields lowercase.
        array[0] = Character.forDigit(b >> 4 & 0xF, 16);
        array[1] = Character.forDigit(b & 0xF, 16);
        return new String(array);
    }

    public static byte hexToByte(final String s) {
        // Reads only the first two characters, so "7f" and "7F" both give 0x7F.
        return (byte) ((toDigit(s.charAt(0)) << 4) + toDigit(s.charAt(1)));
    }

    public static String toHexString(final byte[] ary) {
        StringBuilder str = new StringBuilder();
        byte[] array;
        for (int length = (array = ary).length, i = 0; i < length; ++i) {
            final byte b = array[i];
            str.append(byteToHex(b));
        }
        return str.toString();
    }

    public static int toDigit(final char hexChar) {
        final int digit = Character.digit(hexChar, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Invalid Hexadecimal Character: " + hexChar);
        }
        return digit;
    }


    public static int toInt(byte[] b) {
        return ByteBuffer.wrap(b).getInt();
    }

    public static int toInt(byte[] b, boolean bigEndian) {
        return ByteBuffer.wrap(b).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static int toInt(byte[] origin, int position, int length, boolean bigEndian) {
        // Arrays.copyOfRange pads with zero bytes when the end passes origin's length, and getInt
        // reads the first four bytes of the copy.
        byte[] b = Arrays.copyOfRange(origin, position, position + length + 1);

        return ByteBuffer.wrap(b).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static byte[] fromInt16(int i, boolean bigEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Only the low 16 bits are kept, so 70000 is stored as 0x1170.
        buffer.putShort((short) i);

        return buffer.array();
    }

    public static byte[] fromInt(int i, boolean bigEndian) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(i);
        return buffer.array();
    }


    public static int toInt8(byte[] b) {
        // The mask makes the byte unsigned, so (byte)0xFF gives 255 rather than -1.
        return (0xFF & b[0]);
    }

    public static int toInt16(byte[] b, boolean bigEndian) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);

        int ret = 0;
        // An empty array returns 0, while a one-byte array makes getShort throw
        // BufferUnderflowException.
        if (buffer.hasRemaining()) {
            // The 0xFFFF mask reads the short as unsigned, so big-endian FF FE gives 65534.
            ret = (0xFFFF & buffer.getShort());
        }

        return ret;
    }

    public static int toInt16(byte[] origin, int position, int length, boolean bigEndian) {
        byte[] b = Arrays.copyOfRange(origin, position, position + length + 1);

        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);

        int ret = 0;
        if (buffer.hasRemaining()) {
            ret = (0xFFFF & buffer.getShort());
        }

        return ret;
    }


    public static String encodeHexString(byte[] ba) {
        StringBuilder str = new StringBuilder();

        for (int i = 0; i < ba.length; i++) {
            str.append(byteToHex(ba[i]));
        }

        return str.toString();
    }

    public static byte[] decodeHexString(String s) {
        // Odd lengths are rejected because each byte needs exactly two characters; non-hex
        // characters fail later in toDigit.
        if (s.length() % 2 == 1) {
            throw new IllegalArgumentException("Invalid hexadecimal String supplied.");
        }

        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i+= 2) {
            bytes[i / 2] = hexToByte(s.substring(i, i + 2));
        }

        return bytes;
    }
}
