/*
 * Casts wildcard lists to concrete element types with unchecked casts, returning the same list
 * object; elements are not checked here, so a wrong element fails only when it is later read as
 * that type.
 */
package com.eldenia.utils;

import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class ListConverter 
{
	   public static List<ComplexMapItem> convertToComplexMapItemArrayList( List<?> list )
	   {
		   // No copy is made, so changes through the result show up in the argument list.
		   return (List<ComplexMapItem>)list;
	   }
	
	   public static List<MapItem> convertToMapItemArrayList( List<?> list )
	   {
		   return (List<MapItem>)list;
	   }

       public static List<ListItem> convertToListItemArrayList( List<?> list )
       {
           return (List<ListItem>)list;
       }
       
	   public static ArrayList<PointMapItem> convertToPointMapItemArrayList( ArrayList<?> list )
	   {
		   // Unlike the List variants, this takes and returns an ArrayList.
		   return (ArrayList<PointMapItem>)list;
	   }

}
