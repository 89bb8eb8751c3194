// Stand-in for MPAndroidChart's ILineDataSet (no registry serves the library): what LineChart and
// the marker read from a line's data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /**
     * The entry whose x is nearest to xValue (among equal x, the one whose y is nearest to
     * closestToY); null when the set is empty.
     */
    Entry getEntryForXValue(float xValue, float closestToY);

    int getColor();

    int getFillColor();

    LineDataSet.Mode getMode();
}
