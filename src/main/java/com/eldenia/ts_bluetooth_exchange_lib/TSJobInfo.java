/*
 * Plain record of a job's name, index and point and observation counts, starting empty or zero.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

public class TSJobInfo {
		public String name;
		public int index;
		public int control_point_count;
		public int observation_count;
		
		public TSJobInfo()
		{
			name = "";
			index = 0;
			control_point_count = 0;
			observation_count = 0;
		}
	}
