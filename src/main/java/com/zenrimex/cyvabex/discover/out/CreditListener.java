/*
 * Empty interface that declares no methods, so implementers provide nothing.
 */
package com.zenrimex.cyvabex.discover.out;

public interface CreditListener {
}
