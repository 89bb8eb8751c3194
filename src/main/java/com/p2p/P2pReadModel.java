package com.p2p;

import java.util.List;
import java.util.Map;

/**
 * One data-item message read from the device over P2P channel 2, mapped by Gson from
 * {"data":{"<name>":[value,...]},"ts":"yyyy-MM-dd'T'HH:mm:ss.SSS","error":["<name>",...]}.
 */
public class P2pReadModel {

    private Map<String, List<Object>> data;
    private String ts;
    private List<String> error;

    public Map<String, List<Object>> getData() {
        return data;
    }

    public String getTs() {
        return ts;
    }

    public List<String> getError() {
        return error;
    }
}
