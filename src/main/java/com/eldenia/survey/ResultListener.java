/*
 * Callback base: resultOK receives response text, resultError an index.
 */
package com.eldenia.survey;

public class ResultListener {
	public void resultOK(String response) {
		throw new NullPointerException();
	}
	
	public void resultError(int index) {
		
	}
}
