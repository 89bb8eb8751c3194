// Stand-in for the scanner library's scan result handed to ScannerView's callback.
package com.bradero.scanner;

public class Result {
    /** Kind of result; 0 is a decoded code. */
    public int type;
    /** Decoded text of the code. */
    public String data;

    public Result(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
