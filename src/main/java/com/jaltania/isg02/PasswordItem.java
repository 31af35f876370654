package com.jaltania.isg02;

/**
 * Password row. Type 2 selects the password section in ItemAdapter, and id is the key its field is
 * registered under in DeviceManager.
 */
public class PasswordItem extends Item {
	private int id;  //id del item
	private String label; //label text porvisto en el layout inflated
	private String value;  //valor de la variable asociada al item, en la key
	private String hint; //hint text porvisto en el layout inflated
	private int type;  //tipo de dato
	
	
	public PasswordItem(String label, String value, String hint,int id) { //constructor
		super();
		this.id=id;
		this.hint=hint;
		this.label = label;
		this.value = value;
		this.type = 2;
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
