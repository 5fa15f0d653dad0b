/*
 * Groups three empty static nested classes under one final outer class.
 */
package com.zenrimex.cyvabex.data;

public final class ContainerHolder {

    public static final class NestedHolderA {
    }

    public static final class NestedHolderB {
    }

    public static final class NestedHolderC {
    }

}
