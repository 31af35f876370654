package com.jaltania.isg02;

/**
 * Base for the rows of the setup lists. getType() tells the adapters which kind of row to show:
 * 1 text, 2 password, 3 radio, 4 checkbox.
 */
public abstract class Item {
    public abstract int getType();
}
