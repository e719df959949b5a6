/*
 * Empty holder type with no fields, used as the type of the codemark field in the
 * detected-codemark reply.
 */
package com.eldenia.jmate.communication.json.camera;

public class CodemarkDescriptor {
	
	public CodemarkDescriptor() {
	}

}
