/*
 * Generic one-argument consumer interface: accept takes a value and returns nothing.
 */
package com.zenrimex.conf.jccomponent.base;

public interface Callback<T> {
    void accept(T t);
}
