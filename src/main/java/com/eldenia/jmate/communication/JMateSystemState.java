/*
 * Plain holder for a temperature and a voltage percentage reading.
 */
package com.eldenia.jmate.communication;

public class JMateSystemState {
		public double temperature;
		public double voltagepercent;
}
