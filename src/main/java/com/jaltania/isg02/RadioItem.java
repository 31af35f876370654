package com.jaltania.isg02;

/**
 * Three-option row of type 3. Options are numbered 1 to 3, and getOption returns null for any
 * other number. A selectedOption outside 1 to 3 leaves every button unchecked. infoText is shown
 * by the row's info button.
 */
public class RadioItem extends Item {
	int id; //id del item
	int selectedOption;  //valor de la variable asociada al item, en la key
	String label;  //label text porvisto en el layout inflated
	String option1; //opcion text porvisto en el layout inflated
	String option2; //opcion text porvisto en el layout inflated
	String option3; //opcion text porvisto en el layout inflated
	private int type; //tipo de dato
	String infoText;
	public RadioItem(String label, String option1, String option2, String option3, int selectedOption, String infoText,int id) {
		super();
		this.label = label;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.type = 3;
		this.id=id;
		this.selectedOption = selectedOption;
		this.infoText=infoText;
	}
	public int getSelectedOption() {
		return selectedOption;
	}
	public String getOption(int selectedOption) {
		if(selectedOption==1)
			return option1;
		else if(selectedOption==2)
			return option2;
		else if(selectedOption==3)
			return option3;
		return null;
		
	}
	public String getLabel() {
		return label;
	}
	@Override
	public int getType() {
		return type;
	}
	public int getId() {
		return id;
	}
	public String getInfoText() {
		return infoText;
	}
}
