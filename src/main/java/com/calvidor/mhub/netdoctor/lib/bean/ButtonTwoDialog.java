/*
 * Holds four strings, title, message, pos_string and neg_string, set through the constructor or
 * setters and read back through getters, with a toString that prints all four.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

public class ButtonTwoDialog {

	private String title;
	private String message;
	private String pos_string;
	private String neg_string;
	
	public ButtonTwoDialog(){
		
	}
	
	/**
	 * No argument is checked; any of the four may be null, and toString then prints the word null
	 * for it.
	 */
	public ButtonTwoDialog(String title, String message, String pos_string, String neg_string){
		super();
		this.title = title;
		this.message = message;
		this.pos_string = pos_string;
		this.neg_string = neg_string;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPos_string() {
		return pos_string;
	}

	public void setPos_string(String pos_string) {
		this.pos_string = pos_string;
	}

	public String getNeg_string() {
		return neg_string;
	}

	public void setNeg_string(String neg_string) {
		this.neg_string = neg_string;
	}

	@Override
	public String toString() {
		return "ButtonTwoDialog [title=" + title + ", message=" + message
				+ ", pos_string=" + pos_string + ", neg_string=" + neg_string
				+ "]";
	}
	
	

}
