package com.jaltania.isg02;

/**
 * Base for types that report a size through size(). Each subclass defines what the size counts.
 */
public abstract class Sized {
    public abstract int size();
}
