/*
 * Reuses the complex-object polygon activity, except that isViewAsArc reports true.
 */
package com.eldenia.storage.gui;

public class ComplexObjectArcActivity extends ComplexObjectPolygonActivity {
	@Override
	public boolean isViewAsArc(){return true;}
	
}
