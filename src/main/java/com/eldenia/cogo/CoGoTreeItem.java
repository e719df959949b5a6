/*
 * Describes one node of the task tree. A GROUP node holds an array of child nodes, and a TASK node
 * holds the activity class to launch. Each constructor sets the type and nulls the field that does
 * not apply, so only one of groupTasks and taskActivityClass is set.
 */
package com.eldenia.cogo;

public class CoGoTreeItem {
	static public enum Type {
		GROUP, TASK
	}

	/**
	 * Resource ids stay null unless passed in.
	 */
	public Integer imageId = null;
	public Integer titleId = null;
	public Integer descriptionId = null;

	public Type type = Type.GROUP;
	public CoGoTreeItem[] groupTasks = null;
	public Class<?> taskActivityClass = null;

	public CoGoTreeItem(Integer imageId, Integer titleId,
			Integer descriptionId, CoGoTreeItem[] groupTasks) {
		this.imageId = imageId;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
		this.type = Type.GROUP;
		this.groupTasks = groupTasks;
		this.taskActivityClass = null;
	}

	public CoGoTreeItem(Integer imageId, Integer titleId,
			Integer descriptionId, Class<?> taskActivityClass) {
		this.imageId = imageId;
		this.titleId = titleId;
		this.descriptionId = descriptionId;
		this.type = Type.TASK;
		this.groupTasks = null;
		this.taskActivityClass = taskActivityClass;
	}

}
