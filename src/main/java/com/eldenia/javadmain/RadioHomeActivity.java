/*
 * Shows a three-cell grid of radio tools (modem pairing, repeater search and radio firmware
 * loading) and opens the matching activity when a cell is tapped, after a toast showing its title.
 * ImageAdapter builds each cell from the parallel image and title arrays and, through isEnabled,
 * marks the pairing cell disabled and greys its title unless the receiver model reports that it is
 * working.
 */
package com.eldenia.javadmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.pairmodem.FindRepeaterActivity;
import com.eldenia.pairmodem.LoadFirmwareModemSelectActivity;
import com.eldenia.pairmodem.PairModemActivity;
import com.eldenia.utils.JavadActivity;

public class RadioHomeActivity extends JavadActivity {
    public ImageAdapter _imageadapter;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_radio_home);        

        GridView gridview = (GridView) findViewById(R.id.gridview);
        _imageadapter=new ImageAdapter(this);
        gridview.setAdapter(_imageadapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position picks both the title and the activity; positions follow the order
                // of both arrays: 0 pairing, 1 repeater, 2 firmware.
                String s=getString(mTitleIds[position]);
                Toast.makeText(RadioHomeActivity.this, s, Toast.LENGTH_SHORT).show();
                closeActivity();
                switch(position)
                {
                case 0:
                	runPairModem();
                	break;
                case 1:
                	runRepeater();
                	break;
                case 2:
                	runFirmwareLoader();
                	break;
                }
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    public void runPairModem(){
		Intent intent = new Intent(RadioHomeActivity.this,PairModemActivity.class);
        startActivity(intent);
	}  
    public void runFirmwareLoader(){
    	ReceiverModel.getInstance().dm();
		Intent intent = new Intent(RadioHomeActivity.this,LoadFirmwareModemSelectActivity.class);
		startActivity(intent);
    }
    public void runRepeater(){
		Intent intent = new Intent(RadioHomeActivity.this, FindRepeaterActivity.class);
		// The SearchWith extra tells the repeater search to look over bluetooth.
		intent.putExtra("SearchWith","bluetooth");
		startActivity(intent);
    }

    public class ImageAdapter extends BaseAdapter {
        public Context mContext;
        public ImageAdapter(Context c) {
            mContext = c;
        }
        /**
         * The count comes from the image array alone, so both arrays must keep the same length and
         * order.
         */
        public int getCount() {
            return mThumbIds.length;
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return position;
        }
        @Override
        public boolean isEnabled(int position) {
        	// While the receiver is working every cell is enabled; otherwise only the repeater and
        	// firmware cells are, so pairing a modem needs a working receiver.
        	if(ReceiverModel.getInstance().isWorking())
        		return true;
        	else if(position==1 || position==2)
        		return true;
        	return false;
        }
        // inflate a grid item (title and image) for each position
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            // A new cell is inflated on every call and convertView is never reused, so the grey
            // title colour cannot carry over from another position.
            gridView =inflater.inflate(R.layout.grid_item, parent,false);
            
            TextView text=(TextView) gridView.findViewById(R.id.grid_item_text);
            text.setText(mTitleIds[position]);
            // Disabled cells keep their image but draw the title in light grey.
            if(!isEnabled(position))
            {
            	text.setTextColor(Color.rgb(192,192,192));
            }
            ImageView imageView =(ImageView) gridView.findViewById(R.id.grid_item_image);
            imageView.setImageResource(mThumbIds[position]);

            return gridView;
        }
    }

    // references to our images
    public Integer[] mThumbIds = {
    		R.drawable.pairmodem2, R.drawable.repeater, R.drawable.firmware_radio
    };
	/**
	 * Same order as mThumbIds; adding an item here also needs a matching image and a case in the
	 * click switch.
	 */
	public Integer[] mTitleIds = {
			R.string.home_title_pairmodem, R.string.home_title_repeater,R.string.home_title_radio_firmware
	};
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void closeActivity() {
		
	}
}
