/*
 * Declares an empty final class with no fields or methods.
 */
package com.zenrimex.cyvabex.gesture;

public final class Placeholder {
}
