package com.renronor.indyact.classes;

/**
 * The outcome of a call to the web services: state is true when something failed, and message
 * then says what in a sentence a user can read.
 */
public class Error {

	private boolean state;
	private String message;

	public Error() {
		this.state = false;
		this.message = "";
	}

	public Error(String message) {
		this.state = true;
		this.message = message;
	}

	public boolean getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}
}
