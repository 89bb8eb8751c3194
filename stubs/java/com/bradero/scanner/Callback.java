// Stand-in for the scanner library's result callback set with ScannerView.setCallback.
package com.bradero.scanner;

public interface Callback {
    void result(Result result);
}
