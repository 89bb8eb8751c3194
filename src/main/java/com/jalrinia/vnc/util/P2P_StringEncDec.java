/*
 * Encodes bytes into letter pairs with a 16-byte key and decodes them back. Encoding picks a
 * random starting value and writes it as the first pair. It then chains each source byte with the
 * previous value and a key byte, chosen from that value and the index. Decoding reads the header
 * pair and replays the same chain, so both sides need the same key.
 */
package com.jalrinia.vnc.util;

import java.util.Arrays;
import java.util.Random;

public class P2P_StringEncDec {

    public static int iPN_StringEnc(byte[] pu8Key, byte[] pu8Src, byte[] pu8Dst, int iDstMaxLen) {
        String strTmp = new String(pu8Src);

        int[] key = new int[17];
        int i = 0;

        int iSrcLen = pu8Src.length;
        if (iDstMaxLen < iSrcLen * 2 + 3)
            return -1;
        for (i = 0; i < 16; i++) {
            key[i] = pu8Key[i];
        }
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        int iMax = 256;
        int iRand = (rand.nextInt() & 0x7FFFFFFF) % iMax;
        Arrays.fill(pu8Dst, (byte) 0);

        // Each value is written as two letters, 'A' plus the high nibble and 'a' plus the low
        // nibble, so 0x5C becomes "Fm".
        pu8Dst[0] = (byte) (65 + ((iRand & 0xF0) >> 4)); //rand_h>>4;
        pu8Dst[1] = (byte) (97 + (iRand & 0xF));         //rand_l;
        for (i = 0; i < iSrcLen; i++) {
            iRand = iRand ^ key[(i + (iRand % 23) * (iRand)) % 16] ^ pu8Src[i];
            pu8Dst[2 + i * 2] = (byte) (65 + ((iRand & 0xF0) >> 4));    //rand_h>>4;
            pu8Dst[2 + i * 2 + 1] = (byte) (97 + (iRand & 0xF));        //rand_l;
        }
        strTmp = new String(pu8Dst);

        return 0;
    }

    public static int iPN_StringDnc(byte[] pu8Key, byte[] pu8Src, byte[] pu8Dst, int iDstMaxLen) {
        String strTmp = new String(pu8Src);

        int[] key = new int[17];
        int i = 0;
        int iSrcLen = 0;

        for (i = 0; i < pu8Src.length && pu8Src[i] != 0; i++) {
            iSrcLen++;
        }
        // Length is counted up to the first zero byte; an odd count cannot be letter pairs and
        // returns -1.
        if (iDstMaxLen < iSrcLen / 2 || iSrcLen % 2 == 1)
            return -1;
        iSrcLen = iSrcLen / 2;
        for (i = 0; i < 16; i++) {
            key[i] = pu8Key[i];
        }
        Arrays.fill(pu8Dst, (byte) 0);
        int iRand_h = 0;
        int iRand_l = 0;
        int iRand = (pu8Src[0] - 65) * 16 + (pu8Src[1] - 97);
        for (i = 0; i < iSrcLen - 1; i++) {
            iRand_h = (pu8Src[2 + i * 2] - 65) * 16;
            iRand_l = (pu8Src[2 + i * 2 + 1] - 97);
            iRand_l = iRand_h + iRand_l;
            pu8Dst[i] = (byte) (iRand ^ (iRand_l ^ key[(i + (iRand % 23) * (iRand)) % 16]));
            // Java bytes are signed, so any decoded byte with the high bit set is below 32 and is
            // rejected along with control characters.
            if (pu8Dst[i] > 127 || pu8Dst[i] < 32)
                return -1;
            iRand = iRand_l;
        }
        strTmp = new String(pu8Dst);

        return 0;
    }
}
