/*
 * Bundles a user ID, an account ID and a Greeting into one serializable value that can only be
 * read after construction.
 */
package com.welvevia.models;

import java.io.Serializable;

public class AddGreetingRequest implements Serializable {

	private static final long serialVersionUID = 1236541084876806421L;
	private int userID;
	private int accountID;
	private Greeting greeting;
	
	public AddGreetingRequest(int userID, int accountID, Greeting greeting) {
		this.userID = userID;
		this.accountID = accountID;
		this.greeting = greeting;
	}

	public int getUserID() {
		return userID;
	}

	public int getAccountID() {
		return accountID;
	}

	public Greeting getGreeting() {
		return greeting;
	}
}
