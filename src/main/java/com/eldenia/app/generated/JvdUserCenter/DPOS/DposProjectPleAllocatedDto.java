/*
 * Carries a single reference string and nothing else, and it stays null until setReference is
 * called.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

public class DposProjectPleAllocatedDto {
    private String reference;
    public String getReference() { return reference; }
    public void setReference(String value) { this.reference = value; }
}
