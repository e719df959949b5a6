package com.eldenia.utils;

/**
 * Declares two abstract operations, perform and undo, for subclasses to implement.
 */
public abstract class UserAction {

	public abstract void perform();
	public abstract void undo();
}
