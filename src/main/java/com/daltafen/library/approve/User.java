package com.daltafen.library.approve;

/**
 * A person who can receive or approve a document: employee id with the Thai and English names.
 */
public class User {

	private final String id;
	private final String name;
	private final String ename;

	public User(String id, String name, String ename) {
		this.id = id;
		this.name = name;
		this.ename = ename;
	}

	public String getId() {
		return id;
	}

	/** Thai name. */
	public String getName() {
		return name;
	}

	/** English name. */
	public String getEname() {
		return ename;
	}
}
