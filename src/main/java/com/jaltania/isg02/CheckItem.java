/*
 * Holds a label, an int value and a row type for a checkbox row; ItemAdapter checks the box when
 * getValue() is 1.
 */
package com.jaltania.isg02;

public class CheckItem extends Item {
	private String label;
	private int value;
	private int type; //tipo de dato
	
	public int getValue() {
		return value;
	}
	public String getLabel() {
		return label;
	}
	@Override
	public int getType() {
		return type;
	}
}
