/*
 * Renders ListItem rows for a DataSource list: each row shows the item's name, optionally preceded
 * by its db type, plus an image from the code images folder when a PNG named after the item
 * exists. Both the sort key and the save/restore name are "CodeValues", deletion always returns
 * false, and no current item is reported.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.DataSource;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;

public class CodeValuesAdapter extends DataSource {

	/**
	 * When true, the row text is the db type, a comma and a space, then the name; when false, only
	 * the name.
	 */
	public boolean _isViewNumber=true;
	public JavadActivity _context;
	
	public CodeValuesAdapter(JavadActivity context,ArrayList<ListItem> c) {
		super(context,R.layout.list_code_value,c);
		_context=context;
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Returns false without deleting anything.
		return false;
	}

	@Override
	public String getSortTypeKey() {
		return "CodeValues";
	}

	@Override
	public String getSaveRestoreItemName() {
		return "CodeValues";
	}

	@Override
	public String getCurItemName() {
		return null;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		LayoutInflater inflater = 
		 (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.list_code_value, parent, 
				                    false);
		ListItem item=getItem(position);
		TextView tv1=(TextView)row.findViewById(R.id.textView);
		String text = 
				(_isViewNumber?item.getDbType()+", ":"")+
				(item.getName());
		tv1.setText(text);
		
        // Load the code's image from the code images folder, if present
		String imageName=item.getName();
		ImageView iv1 = (ImageView) row.findViewById(R.id.item_image);
		if (iv1!=null) iv1.setTag(item);
		// Looks for the file "<name>.png" in the code images folder; when it is absent, the image
		// view keeps whatever the row layout sets.
		File file=new File(FileFunctions.getCodeImagesFolder(),imageName+".png");
	    if ( file.exists() )
	      iv1.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		
		return row;
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return ConvertAndFormat.getInstance();
	}

}
