/*
 * Holds three nullable Integer figures, overall time spent, backend time spent and evaluation
 * progress, with no range checks or units defined here.
 */
package com.eldenia.app.generated.web.api.dpos.project;

public class Metrics {
	private Integer overallTimeSpent;
	private Integer backendTimeSpent;
	private Integer evaluationProgress;
	public Integer getOverallTimeSpent() {
		return overallTimeSpent;
	}
	public void setOverallTimeSpent(Integer value) {
		this.overallTimeSpent = value;
	}
	public Integer getBackendTimeSpent() {
		return backendTimeSpent;
	}
	public void setBackendTimeSpent(Integer value) {
		this.backendTimeSpent = value;
	}
	/**
	 * Returns null when unset, so unboxing the result into an int throws NullPointerException.
	 */
	public Integer getEvaluationProgress() {
		return evaluationProgress;
	}
	public void setEvaluationProgress(Integer value) {
		this.evaluationProgress = value;
	}
	
}
