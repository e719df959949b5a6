/*
 * List adapter that renders each TSPoint as an editable row and writes edits straight to the job
 * database. getView inflates a row, fills in the name, converted coordinates, code, description
 * and mark height, and tags every view with its point so the listeners can recover it. Name, code
 * and description each save on the IME Done or Next action and again on focus loss, through
 * saveUpdatedTSPoint. That method passes a database key and the changed point to
 * JobDB.updateTSPoint. The remaining overrides give the base list adapter its key strings,
 * distance calculator and delete behavior.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class TSPointListAdapter extends ListItemAdapter{

    /**
     * Set by a cast in the constructor, so the context passed in must be a JavadActivity or
     * construction throws ClassCastException.
     */
    public JavadActivity _context;
    /**
     * Overwritten on every getView call, so it holds whichever row the list built most recently,
     * not necessarily the last item.
     */
    public TSPoint _lastPoint=null;
    public TSPointListAdapter(Context ctx, List<ListItem> values, View.OnClickListener listener) {
        super(ctx, R.layout.list_ts_points, values, listener);
        _context=(JavadActivity)ctx;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; every call inflates a fresh row and attaches new listeners.
        View rowView = inflater.inflate(R.layout.list_ts_points, parent,false);
        TSPoint point=(TSPoint)getItem(position);
        _lastPoint=point;

        CheckBox cb = (CheckBox)rowView.findViewById(R.id.checkbox);
        if(cb!=null){
        	// The checkbox appears only in check-mark mode; its clicks go to this adapter, and the
        	// tagged point tells the handler which item was toggled.
        	cb.setVisibility(isCheckMark()?View.VISIBLE:View.GONE);
        	cb.setChecked(point.isSelected());
            cb.setTag(point);
            cb.setOnClickListener(this);
        }
        ImageButton action = (ImageButton)rowView.findViewById(R.id.buttonAction);
        if(action!=null){
            action.setTag(point);
            // The action button reports to the base class's click listener, with the point as the
            // view tag.
            action.setOnClickListener(_click_listener);
        }

        EditText Name       =(EditText )rowView.findViewById(R.id.editPointName);
        TextView North		=(TextView )rowView.findViewById(R.id.textPointNorth);
        TextView East		=(TextView )rowView.findViewById(R.id.textPointEast);
        TextView Up 		=(TextView )rowView.findViewById(R.id.textPointUp);
        EditText Code       =(EditText )rowView.findViewById(R.id.editPointCode);
        EditText Description=(EditText )rowView.findViewById(R.id.editPointDescription);
        TextView Height		=(TextView )rowView.findViewById(R.id.textPointHeight);

        ConvertAndFormat cf=ConvertAndFormat.getInstance();
        Coordinate c=point.getCoordinateClone();
        // The coordinate is converted with toCWS before formatting, and the formatter may return
        // up to three strings for north, east and up.
        cf.toCWS(c);
        String[] strs=cf.coordinateToStrings(c);
        Name.setText(point.name);
        // Each field guards against a null or short array; for example, two returned strings fill
        // North and East and leave Up blank.
        North.setText((strs!=null)&&(strs.length>0)?strs[0]:"");
        East.setText((strs!=null)&&(strs.length>1)?strs[1]:"");
        Up.setText((strs!=null)&&(strs.length>2)?strs[2]:"");
        Code.setText(point.code);
        Description.setText(point.description);
        // Points without a measurement show an empty height; otherwise the text reads as the mark,
        // a space, the "HR:" label and the height with units.
        if(point.measurement!=null){
        	String hs=cf.heightToStringWithUnits(point.measurement.mark_height);
            Height.setText(point.measurement.mark+" "+_context.__("HR:")+hs);
        }
        else
            Height.setText("");

        // Every view carries its point as a tag, so each listener reads the point back from the
        // view rather than from the row position.
        Name.setTag(point);
        North.setTag(point);
        East.setTag(point);
        Up.setTag(point);
        Code.setTag(point);
        Description.setTag(point);
        Height.setTag(point);

        Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||(actionId == EditorInfo.IME_ACTION_NEXT)) {
                    String newValue=v.getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    // The old name is kept as the lookup key because the name itself is being
                    // changed; renaming "P1" to "P2" calls updateTSPoint("P1", p).
                    String dbId=p.name;
                    p.name=newValue;
                    // Pressing Next saves here, and the focus loss that follows saves again; by
                    // then p.name is already the new name, so the second update uses the new name
                    // as its key.
                    saveUpdatedTSPoint(dbId, p);
                }
                // Returning false leaves the default editor handling in place, such as moving
                // focus on Next.
                return false;
            }
        });
        Name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String newValue=((TextView)v).getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    String dbId=p.name;
                    p.name=newValue;
                    saveUpdatedTSPoint(dbId, p);
                }
            }
        });
        // Focus cycles Name, then Code, then Description, and back to Name.
        Name.setNextFocusDownId(R.id.editPointCode);
        Name.setNextFocusRightId(R.id.editPointCode);

        Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE||(actionId == EditorInfo.IME_ACTION_NEXT)) {
                    String newValue=v.getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    p.code=newValue;
                    // Code and description edits leave the name unchanged, so the current name
                    // serves as the database key.
                    saveUpdatedTSPoint(p.name, p);
                }
                return false;
            }
        });
        Code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String newValue=((TextView)v).getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    p.code=newValue;
                    saveUpdatedTSPoint(p.name, p);
                }
            }
        });
        Code.setNextFocusDownId(R.id.editPointDescription);
        Code.setNextFocusRightId(R.id.editPointDescription);


        Description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE||(actionId == EditorInfo.IME_ACTION_NEXT)) {
                    String newValue=v.getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    p.description=newValue;
                    saveUpdatedTSPoint(p.name, p);
                }
                return false;
            }
        });
        Description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    String newValue=((TextView)v).getText().toString();
                    TSPoint p=(TSPoint)v.getTag();
                    p.description=newValue;
                    saveUpdatedTSPoint(p.name, p);
                }
            }
        });
        Description.setNextFocusDownId(R.id.editPointName);
        Description.setNextFocusRightId(R.id.editPointName);

        return rowView;
    }
    

	@Override
	public String getCurItemName() {
		return "";
	}
	
	@Override
	public String getSaveRestoreItemName(){
		return "TSPoint";
	}

	@Override
	public String getSortTypeKey() {
		return "TSPoints";
	}
	@Override
	public IDistanceCalculator getDistanceCalculator(){
		return ConvertAndFormat.getInstance();
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		// Deletion goes straight to the job database, and its boolean result is returned as the
		// outcome.
		return JobDB.getInstance().deleteTSPoint( (TSPoint)item);
	}
	@SuppressWarnings("unchecked")
	public ArrayList<TSPoint> getSelectedPoints() {
		// The double cast treats the selected items as TSPoints; copying them into a new ArrayList
		// lets the caller change the returned list without touching the adapter's selection list.
		return new ArrayList<TSPoint>((List<TSPoint>)(List<?>)getSelectedItems());
	}

	/**
	 * dbId is the name under which the point is currently stored, which differs from p.name only
	 * during a rename.
	 */
	public boolean saveUpdatedTSPoint(String dbId,TSPoint p){
        JobDB db=JobDB.getInstance();
        return db.updateTSPoint(dbId, p);
	}

}
