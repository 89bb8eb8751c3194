/*
 * Serializable base for models that expose a name through getName.
 */
package com.zalnetia.iot.model;

import java.io.Serializable;

public abstract class ComparatorDataModel implements Serializable {

    public abstract String getName();
}
