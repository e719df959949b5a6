/*
 * Declares callbacks that return a jobs folder, the job names found, and the job's surveyor and
 * organization.
 */
package com.eldenia.utils.storage;

import java.io.File;
import java.util.ArrayList;

public interface IJobInfoListener  {
	public File getJobsFolder();
	
	public ArrayList<String> enumerateJobNames();
	
	public String getJobSurveyor();
	
	public String getJobOrganization();
}
