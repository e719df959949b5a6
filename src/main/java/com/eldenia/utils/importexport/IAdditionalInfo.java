/*
 * Supplies the correction source text for a record, chosen by its record number.
 */
package com.eldenia.utils.importexport;

public interface IAdditionalInfo
{
	public String getCorrectionSource(int recordNumber);
}
