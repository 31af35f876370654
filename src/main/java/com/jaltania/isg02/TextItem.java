package com.jaltania.isg02;

/**
 * Text row. Type 1 selects the text section in ItemAdapter, and id is the key its field is
 * registered under in DeviceManager.
 */
public class TextItem extends Item {
	private int id;  //id del item
	private String label; //label text porvisto en el layout inflated
	private String value;  //valor de la variable asociada al item, en la key
	private String hint; //hint text porvisto en el layout inflated
	private int type;  //tipo de dato
		
	public TextItem(String label, String value, String hint,int id) { //constructor
		super();
		this.id=id;
		this.label = label;
		this.value = value;
		this.hint = hint;
		this.type = 1;
	}
	public String getValue() {
		return value;
	}
	public String getLabel() {
		return label;
	}
	@Override
	public int getType() {
		return type;
	}
	public String getHint() {
		return hint;
	}
	public int getId() {
		return id;
	}
}
