/*
 * Describes one page face as the page JSON gives it: size, type, template name, background colour,
 * and lists of colour, text, image, decoration and shading boxes. An absent list stays null rather
 * than empty, so callers check before iterating. Getters return the stored lists themselves, so
 * edits through them change this page.
 */
package com.mellebex.xiaomi.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页（正面）的版式：尺寸、模板名及页面上的各种框，字段名即 JSON 键。
 */
public class Front implements Serializable {
	String background_color;
	ArrayList<ColorBox> colorbox_list;
	/**
	 * num is text, not a number, so it keeps whatever form the JSON string has.
	 */
	String num;
	int width;
	int height;
	int type;
	String template_name;
	ArrayList<Textbox> textbox_list;
	ArrayList<Imagebox> imagebox_list;
	ArrayList<Decoration> decoration_list;
	/**
	 * Its accessors are named getShadingBoxList and setShadingBoxList rather than after the field,
	 * so bean-property readers see ShadingBoxList while field-based readers see shadingbox_list.
	 */
	ArrayList<ShadingBoxList> shadingbox_list;

	public String getBackground_color() {
		return background_color;
	}

	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}

	public ArrayList<ColorBox> getColorbox_list() {
		return colorbox_list;
	}

	public void setColorbox_list(ArrayList<ColorBox> colorbox_list) {
		this.colorbox_list = colorbox_list;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTemplate_name() {
		return template_name;
	}

	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
	}

	public ArrayList<Textbox> getTextbox_list() {
		return textbox_list;
	}

	public void setTextbox_list(ArrayList<Textbox> textbox_list) {
		this.textbox_list = textbox_list;
	}

	public ArrayList<Imagebox> getImagebox_list() {
		return imagebox_list;
	}

	public void setImagebox_list(ArrayList<Imagebox> imagebox_list) {
		this.imagebox_list = imagebox_list;
	}

	public ArrayList<Decoration> getDecoration_list() {
		return decoration_list;
	}

	public void setDecoration_list(ArrayList<Decoration> decoration_list) {
		this.decoration_list = decoration_list;
	}

	public ArrayList<ShadingBoxList> getShadingBoxList() {
		return shadingbox_list;
	}

	public void setShadingBoxList(ArrayList<ShadingBoxList> shadingbox_list) {
		this.shadingbox_list = shadingbox_list;
	}
}
