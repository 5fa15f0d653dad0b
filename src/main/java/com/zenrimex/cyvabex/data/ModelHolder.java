/*
 * Carries one public, mutable Person reference given at construction.
 */
package com.zenrimex.cyvabex.data;

import com.zenrimex.cyvabex.call2.Person;

public final class ModelHolder {

    public Person model;

    public ModelHolder(Person model) {
        this.model = model;
    }
}
