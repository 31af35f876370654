package com.jaltania.isg02;

import android.graphics.drawable.Drawable;

/**
 * Fields are set only in the constructor and have no setters. icon is for the normal state and
 * selectedIcon for the pressed state.
 */
public class MenuCard {  //objeto menucard con sus parametros
	private String title;
	private String subtitle;
	private Drawable icon;
	private Drawable selectedIcon;
	
	public MenuCard(String title, String subtitle, Drawable icon, Drawable selectedIcon) {
		this.title = title;  //titulo
		this.subtitle = subtitle; //subtitulo
		this.icon = icon;  //colocar icono soltar
		this.selectedIcon = selectedIcon;  //colocar icono presionado
	}
	public String getTitle() {   //funcion devuelve titulo de menu card
		return title;
	}
	public String getSubtitle() {  //funcion devuelve subtitulo de menucard
		return subtitle;
	}
	public Drawable getIcon() {  //regresa el icono
		return icon;
	}
	public Drawable getSelectedIcon() {  //regresa el icono presionado
		return selectedIcon;
	}
	
}
