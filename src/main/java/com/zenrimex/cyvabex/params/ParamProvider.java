/*
 * Supplies one key/value pair for ParamCollector to add to its map.
 */
package com.zenrimex.cyvabex.params;

public interface ParamProvider {
    String getKey();

    String getValue();
}
