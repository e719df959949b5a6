package com.eldenia.cogo;

/**
 * One row of the CoGo task menu: image, title and description resources.
 */
public class CoGoListItem {

	public Integer imageId;
	public Integer titleId;
	public Integer descriptionId;

	public CoGoListItem(Integer imageId, Integer titleId, Integer descriptionId) {
		this.imageId = imageId;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
	}
}
