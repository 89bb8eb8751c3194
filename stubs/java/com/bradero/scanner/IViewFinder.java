// Stand-in for the scanner library's view-finder type: a View that ScannerView lays over its preview area.
package com.bradero.scanner;

/**
 * Implemented by a {@link android.view.View}; ScannerView adds it as a full-size child over the preview.
 */
public interface IViewFinder {
}
