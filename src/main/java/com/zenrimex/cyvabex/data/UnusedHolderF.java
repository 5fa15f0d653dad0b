/*
 * Declares an empty final class with no fields or methods.
 */
package com.zenrimex.cyvabex.data;

public final class UnusedHolderF {
}
