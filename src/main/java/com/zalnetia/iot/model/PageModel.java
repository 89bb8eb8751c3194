package com.zalnetia.iot.model;

import java.util.List;

/**
 * One page of a paged reply: the rows left after it ("left"), its start and end index and its
 * data.
 */
public class PageModel<T> {

    private final int remaining;
    private final int startIndex;
    private final int endIndex;
    private final List<T> data;

    public PageModel(int remaining, int startIndex, int endIndex, List<T> data) {
        this.remaining = remaining;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.data = data;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public List<T> getData() {
        return data;
    }
}
