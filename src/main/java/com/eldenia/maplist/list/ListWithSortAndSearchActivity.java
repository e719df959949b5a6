/*
 * Base activity for list screens that load items in the background, show them through an adapter,
 * and let the user sort, filter, select, delete and act on single items. Subclasses supply the
 * adapter, the loading routine, the views and the per-item actions through the abstract hooks.
 * onResume starts updateItemListWithProgress, which runs updateItemList on a worker thread and
 * posts the result back through a UI-thread Handler; setAdapterForItems then builds a fresh
 * adapter and binds it to the ListView and the filter field. Nearly every method reads the shared
 * _adapter field and does nothing while it is null. The static _themeChangeBundle carries saved
 * state across a theme switch into the next onResume.
 */
package com.eldenia.maplist.list;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.maplist.DataSource;
import com.eldenia.maplist.R;
import com.eldenia.maplist.SortItemComparator;
import com.eldenia.maplist.SortItemComparator.Sort;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click listener for item rows, whose tag must hold their ListItem, and
 * the cancel listener of the loading progress dialog.
 */
public abstract class ListWithSortAndSearchActivity extends JavadActivity implements IsFileProcessed, View.OnClickListener, DialogInterface.OnCancelListener {
	
	/**
	 * Handles taps on the sort dialog's buttons. It reads the Integer tag set by setupSortButtons,
	 * converts it with indexToSortType, applies it to the parent, then dismisses the dialog. Being
	 * an inner class, it reaches the enclosing activity's _sortDialog directly.
	 */
	public class SortOnClickListener implements View.OnClickListener {
		public ListWithSortAndSearchActivity _parent;
		
		public SortOnClickListener(ListWithSortAndSearchActivity parent) {
			_parent = parent;
		}
		
		@Override
		public void onClick(View v) {
			// Every button wired to this listener needs an Integer tag; a missing tag yields null,
			// and unboxing it for indexToSortType(int) throws NullPointerException.
			Integer type = (Integer) v.getTag();
			Sort sort_type = indexToSortType(type);
			_parent.setSortType(sort_type);
			
			if(_sortDialog != null) {
				_sortDialog.dismiss();
				// Clearing the reference makes the next showSortDialog build a new dialog, so the
				// highlight is recomputed for the sort just chosen.
				_sortDialog = null;
			}
		}	  
	};
	
	/**
	 * Null until the first load or a state restore creates one; replaced wholesale by each load in
	 * setAdapterForItems.
	 */
	public ListItemAdapter _adapter = null;
	/**
	 * Toggled by the search menu item; updateFilterEditTextStatus shows or hides the filter field
	 * from it.
	 */
	public boolean _isSearchFilterMode = false;
	
	/**
	 * Parallel to _action_names: the entry at index i is the id passed to doMenuActionClicked when
	 * the user picks dialog row i.
	 */
	public ArrayList<Integer> _action_ids = null;
	public ArrayList<CharSequence> _action_names = null;
	
	/**
	 * Item whose action menu was last opened; it survives a state save by name and is looked up
	 * again on restore.
	 */
	public ListItem _item = null;
	/**
	 * Held between showing the delete confirmation and the user pressing Delete, so the callback
	 * deletes exactly the items that were listed.
	 */
	public List<ListItem> _items_to_delete = null;
	public ListItem _item_to_delete = null;
	
	public SortOnClickListener _sortClicker;
	
	/**
	 * True while a background load is running; updateItemListWithProgress returns early while it
	 * is set.
	 */
	public boolean _isReadingItemList;
	public ProgressDialog _itemListProgressDialog;  
	public String _precheckMessage;
	/**
	 * Created on the UI thread for each load. onSaveInstanceState nulls it, which makes a load
	 * still in progress discard its result.
	 */
	public Handler _updateFileListHandler;
	
	
	/**
	 * Set by onRestoreInstanceState and onSaveInstanceState so that the following onResume skips
	 * one reload; onResume clears it again.
	 */
	public boolean _isRestored;
	public Dialog _sortDialog;
	/**
	 * Static so it outlives the activity instance that is recreated for a theme change; onResume
	 * consumes it and sets it back to null.
	 */
	public static Bundle _themeChangeBundle;
	public MenuItem _sortMenuItem;
	
	
	
	//------------------------------------
	
	public abstract ListItemAdapter createItemAdapter(List<ListItem> items);
    public abstract List<ListItem> updateItemList();
    public abstract ListView getListView();
    public abstract View getListViewScroll();
    public abstract EditText getFilterEditText();
    public abstract void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids);
    public abstract void doMenuActionClicked(int which, ListItem item);
    
    //-------------------------
    
    public List<ListItem> getAllItems(){
    	if(_adapter != null)
    		return _adapter.getAllItems();
    	return null;
    }
    
	public List<ListItem> getItems(){
		if(_adapter != null)
			return _adapter.getItems();
		return null;
	}
    	
	public List<ListItem> getSelectedItems(){
		if(_adapter != null)
			return _adapter.getSelectedItems();
		return null;
	}
	
    /**
     * Returns the selected items, or all current items when the selection is empty; for example, 0
     * selected among 12 shown returns those 12. Returns null when there is no adapter or the
     * adapter reports a null selection.
     */
    public List<ListItem> getSelectedItemsForExport(){
    	if(_adapter == null)
    		return null;
    	List<ListItem> items = _adapter.getSelectedItems();    		
    	if(items != null && items.size() == 0) {
    		if(_adapter != null)
    			items = _adapter.getItems();
    		else
    			items = new ArrayList<ListItem>();
    	}
    	return items;
    }
    
	/**
	 * A null sort type is ignored; otherwise the adapter re-sorts and the menu icon is updated to
	 * match.
	 */
	public void setSortType(Sort sort_type) {
		if(_adapter == null)
			return;
		if(sort_type != null) {
			_adapter.setSort(sort_type);
			setSortIcon();
		}
	}

	/**
	 * The sign gives the direction and the magnitude picks the field: -3 gives Size_Down and 3
	 * gives Size_Up. Any value with no case, including 0, falls through to Name_Up.
	 */
	public static Sort indexToSortType(int value) {
		switch (value) {
		case -1:
			return Sort.Name_Down;
		case 1:
			return Sort.Name_Up;
		case -2:
			return Sort.Type_Down;
		case 2:
			return Sort.Type_Up;
		case -3:
			return Sort.Size_Down;
		case 3:
			return Sort.Size_Up;
		case -4:
			return Sort.Time_Down;
		case 4:
			return Sort.Time_Up;
		case -5:
			return Sort.CS_Down;
		case 5:
			return Sort.CS_Up;
		case -6:
			return Sort.Code_Down;
		case 6:
			return Sort.Code_Up;
		case -7:
			return Sort.Comment_Down;
		case 7:
			return Sort.Comment_Up;
		case -8:
			return Sort.Distance_Down;
		case 8:
			return Sort.Distance_Up;
		}
		return Sort.Name_Up;
	}
    
	/**
	 * Starts from the name-ascending icon, so a constant with no case keeps that icon.
	 */
	public static int iconForSort(SortItemComparator.Sort type) {
		int imageID = R.drawable.image_sort_name_up;
		switch (type) {
		case Name_Up:
			imageID = R.drawable.image_sort_name_up;
			break;
		case Name_Down:
			imageID = R.drawable.image_sort_name_down;
			break;
		case Type_Up:
			imageID = R.drawable.image_sort_type_up;
			break;
		case Type_Down:
			imageID = R.drawable.image_sort_type_down;
			break;
		case Size_Up:
			imageID = R.drawable.image_sort_size_up;
			break;
		case Size_Down:
			imageID = R.drawable.image_sort_size_down;
			break;
		case Time_Up:
			imageID = R.drawable.image_sort_time_up;
			break;
		case Time_Down:
			imageID = R.drawable.image_sort_time_down;
			break;
		case CS_Up:
			imageID = R.drawable.image_sort_cs_up;
			break;
		case CS_Down:
			imageID = R.drawable.image_sort_cs_down;
			break;
		case Code_Up:
			imageID = R.drawable.image_sort_code_up;
			break;
		case Code_Down:
			imageID = R.drawable.image_sort_code_down;
			break;
		case Comment_Up:
			imageID = R.drawable.image_sort_comment_up;
			break;
		case Comment_Down:
			imageID = R.drawable.image_sort_comment_down;
			break;
		case Distance_Up:
			imageID = R.drawable.image_sort_distance_up;
			break;
		case Distance_Down:
			imageID = R.drawable.image_sort_distance_down;
			break;
		}
		return imageID;
	}

	/**
	 * Needs both the menu item captured in onPrepareOptionsMenu or onOptionsItemSelected and an
	 * adapter to read the current sort from.
	 */
	public void setSortIcon() {
		if(_sortMenuItem == null)
			return;
		if(_adapter == null)
			return;
		if(_sortMenuItem != null) {
			int imageID = iconForSort(_adapter.getSortType());
			if(_sortMenuItem != null)
				_sortMenuItem.setIcon(imageID);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(_themeChangeBundle != null) {
			// onRestoreInstanceState sets _isRestored to true, so this same call to onResume skips
			// the reload and keeps the restored items.
			onRestoreInstanceState(_themeChangeBundle);
			_themeChangeBundle = null;
		}
		
		updateFilterEditTextStatus();
		
		boolean dont_update = false;		
		Intent intent = getIntent();
		if(intent.hasExtra("dontUpdate")) {
			dont_update = intent.getBooleanExtra("dontUpdate", false);
		}
		
        if(! _isRestored)
			if(! dont_update)
        		updateItemListWithProgress();
        // Reset so that later resumes, without an intervening save or restore, reload the list.
        _isRestored = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        if(_adapter == null) {
        	_adapter = createItemAdapter(new ArrayList<ListItem>());
        }

        if(_adapter != null) {
        	_adapter.onRestoreInstanceState(savedInstanceState);
            setAdapterForListView();
            
            // Key written by onSaveInstanceState when an item was current; an empty name skips the
            // search.
            String item_name = (String) savedInstanceState.getSerializable("item_name");
            if(item_name != null && item_name.length() > 0) {
            	List<ListItem> items = _adapter.getItems();
            	if(items != null) {
	            	for(ListItem item : items) {
	            		if(item != null) {
	            			if((item.getName() != null) && item.getName().equals(item_name)) {
	            				_item = item;
	            				break;
	            			}
	            		}
	            	}
            	}
            }
            
        }
        _isRestored = true;        
    }
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.

    	closeItemListProgress();
    	_updateFileListHandler = null;
        
    	if(_adapter != null) {
    		_adapter.onSaveInstanceState(outState);    	
    	}
    	
        if(_item != null) {
            outState.putSerializable("item_name", _item.getName());
        }
		super.onSaveInstanceState(outState);
		
		_isRestored = true;        
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(_adapter != null) {
	        MenuItem item = menu.findItem(R.id.action_select);
	        if(item != null) {
	        	if(_adapter.isCheckMark()) {
	        		item.setTitle(R.string.action_unselect);
	        		
	        		MenuItem item_select_all = menu.findItem(R.id.action_select_all);
	        		if(item_select_all == null)
	        			menu.add(0, R.id.action_select_all, 0, R.string.action_select_all);
	        		MenuItem item_select_none = menu.findItem(R.id.action_unselect_all);
	        		if(item_select_none == null)
	        			menu.add(0, R.id.action_unselect_all, 0, R.string.action_unselect_all);
	        		MenuItem item_select_inverse = menu.findItem(R.id.action_inverse_all);
	        		if(item_select_inverse == null)
	        			menu.add(0, R.id.action_inverse_all, 0, R.string.action_inverse_all);
	        	}
	        	else {
	        		item.setTitle(R.string.action_select);
	        		
	        		MenuItem item_select_all = menu.findItem(R.id.action_select_all);
	        		if(item_select_all != null)
	        			menu.removeItem(R.id.action_select_all);
	        		MenuItem item_select_none = menu.findItem(R.id.action_unselect_all);
	        		if(item_select_none != null)
	        			menu.removeItem(R.id.action_unselect_all);
	        		MenuItem item_select_inverse = menu.findItem(R.id.action_inverse_all);
	        		if(item_select_inverse != null)
	            		menu.removeItem(R.id.action_inverse_all);
	        	}
	        }
        }
        
        _sortMenuItem = menu.findItem(R.id.action_sort);
        
        setSortIcon();
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
        	_sortMenuItem = item;
        	showSortDialog();
            return true;
        }
        else
            if(item.getItemId() == R.id.action_search) {
            	_isSearchFilterMode = ! _isSearchFilterMode;
                updateFilterEditTextStatus();  
            	return true;
            }
            else
            	if (item.getItemId() == R.id.action_select) {
            		if(_adapter != null) {
            			_adapter.setCheckMark(! _adapter.isCheckMark());
            			_adapter.notifyDataSetChanged();
            		}
            		return true;
            	}
            	else
            		if (item.getItemId() == R.id.action_select_all) {
            			if(_adapter != null) {
            				_adapter.setSelectAll();
            				_adapter.notifyDataSetChanged();
            			}
            			return true;
            		}
            		else
            			if (item.getItemId() == R.id.action_unselect_all) {
            				if(_adapter != null) {
            					_adapter.setSelectNone();
            					_adapter.notifyDataSetChanged();
            				}
            				return true;
            			}  
                        else
                            if (item.getItemId() == R.id.action_inverse_all) {
                                if(_adapter != null) {
                                    _adapter.setSelectInverse();
                                    _adapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                            else
            			if (item.getItemId() == R.id.action_refresh) {
            				doRefresh();
            				return true;
            			}
            			else
            				if((item.getItemId() == R.id.action_theme_dark) || (item.getItemId() == R.id.action_theme_light)) {
            					// The state is written into the static bundle before the item goes
            					// to the superclass; the next onResume feeds it to
            					// onRestoreInstanceState.
            					_themeChangeBundle = new Bundle();
            					
            	    	        onSaveInstanceState(_themeChangeBundle);            	    	            				
            	    	        
            	    	        return super.onOptionsItemSelected(item);
            				}
            
        return super.onOptionsItemSelected(item);
    }
    /**
     * Clears the current adapter's items first, so the old list is no longer shown while the
     * reload builds a replacement adapter.
     */
    public void doRefresh() {
    	if(_adapter != null) {
    		_adapter.setItems(null);
    	}
    	
    	updateItemListWithProgress();
    }
    
    /**
     * Showing makes the field visible, then requests focus and forces the soft keyboard in a
     * posted runnable. Hiding clears the text, hides the field and closes the keyboard for the
     * field's window.
     */
    public void updateFilterEditTextStatus() {
        EditText et = getFilterEditText();
        if(et != null) {
            if (_isSearchFilterMode) {
                et.setVisibility(View.VISIBLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditText et = getFilterEditText();
                        if (et != null) {
                            et.requestFocus();
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
            } else {
                // Setting empty text fires the TextWatcher added in setAdapterForListView, so the
                // adapter's filter is reset before the field disappears.
                et.setText("");
                et.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        }
    }
    
    /**
     * Singular item noun used in dialog titles and messages; subclasses override it together with
     * getItemsName.
     */
    public String getItemName() {
    	return __("file");
    }
    public String getItemsName() {
    	return __("files");
    }
    
    
    public static final SortImageButtonItem[] NO_ITEMS = new SortImageButtonItem[0];
    
    /**
     * Each entry pairs a label, an icon and the sort index later stored as the button tag. Entries
     * map by position onto the seven dialog rows set up in showSortDialog. Entries beyond the
     * seventh are never reached, and a shorter array hides the unused rows.
     */
    public SortImageButtonItem[] getSortUpImageButtonItems() {
    	return new SortImageButtonItem[] { 
    			new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1), 
    			new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_up, 2),
    			new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_up, 3), 
    			new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 4), 
    			new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up, 6),
    			new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 7),
    			new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_up, 7),
    			new SortImageButtonItem(R.string.string_cs_sort, R.drawable.image_sort_cs_up, 8),
    			new SortImageButtonItem(R.string.string_address_sort, R.drawable.image_sort_address_up, 9),
                new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_up, 10),
                new SortImageButtonItem(R.string.string_format_sort, R.drawable.sort_format_up, 11)
    	};
    }    
    
    public SortImageButtonItem[] getSortDownImageButtonItems() {
    	return new SortImageButtonItem[] { 
    			new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1), 
    			new SortImageButtonItem(R.string.string_type_sort, R.drawable.image_sort_type_down, -2),
    			new SortImageButtonItem(R.string.string_size_sort, R.drawable.image_sort_size_down, -3), 
    			new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -4), 
    			new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down, -6),
    			new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -7),
    			new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_down, -7),
    			new SortImageButtonItem(R.string.string_cs_sort, R.drawable.image_sort_cs_up, -8),
    			new SortImageButtonItem(R.string.string_address_sort, R.drawable.image_sort_address_down, -9),
                new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_up, -10),
                new SortImageButtonItem(R.string.string_format_sort, R.drawable.sort_format_down, -11)

    	};
    }

	/**
	 * A new click listener is created on each call. The dialog is built only when no undismissed
	 * one exists, and its onCreate runs on the first show.
	 */
	public void showSortDialog() {
		_sortClicker = new SortOnClickListener(this);
	
		if(_sortDialog == null) {
		  _sortDialog = new Dialog(this, R.style.AppTheme_Dark2) {
			  
			  @Override
			  public void onCreate(Bundle savedInstanceState) {
				  super.onCreate(savedInstanceState);
				  
				  // Clears the flag so that the next onResume reloads the list.
				  _isRestored = false;

				  setContentView(R.layout.activity_sort_2);

				  setTitle(__("Sort by"));
				  
				  // Parallel arrays of seven rows: index i pairs a label view with an up button, a
				  // down button and images[i].
				  int[] textIDs = new int[] {R.id.textName, R.id.textType, R.id.textSize, R.id.textTime, R.id.textCS, R.id.textCode, R.id.textComment};
				  int[] buttonUpIDs = new int[] {R.id.buttonSortNameUp, R.id.buttonSortTypeUp, R.id.buttonSortSizeUp, R.id.buttonSortTimeUp, R.id.buttonSortCSUp, R.id.buttonSortCodeUp, R.id.buttonSortCommentUp};
				  int[] buttonDownIDs = new int[] {R.id.buttonSortNameDown, R.id.buttonSortTypeDown, R.id.buttonSortSizeDown, R.id.buttonSortTimeDown, R.id.buttonSortCSDown, R.id.buttonSortCodeDown, R.id.buttonSortCommentDown};
				  
				  // Both passes set the same label views. Each pass highlights the current sort
				  // only within its own array, so at most one button in each direction is
				  // highlighted.
				  setupSortButtons(buttonUpIDs, textIDs, getSortUpImageButtonItems());
				  setupSortButtons(buttonDownIDs, textIDs, getSortDownImageButtonItems());
			  }			  
			  
			  // Rows whose button or label is missing from the layout are skipped. An ImageButton
			  // takes the icon directly; a plain Button shows it as a left compound drawable.
			  public void setupSortButtons(int[] theButtonIDs, int[] theTextIDs, SortImageButtonItem[] images) {
				  
				  setCurSortImage(images);
				  
				  for(int i = 0; i < theButtonIDs.length; ++ i) {
					  int buttonID = theButtonIDs[i];
					  TextView textView = (TextView) findViewById(theTextIDs[i]);
					  
					  View buttonView = findViewById(buttonID);

					  if(buttonView == null || textView == null) {
						  continue;
					  }			  
					  if(i < images.length) {
						  SortImageButtonItem si = images[i];
						  
						  if(buttonView instanceof ImageButton) {
							  ((ImageButton)buttonView).setImageResource(si.resource);
						  }
						  else
							  if(buttonView instanceof Button) {
                                  ((Button)buttonView).setCompoundDrawablesWithIntrinsicBounds(si.resource, 0, 0, 0);
							  }				  
						  
						  buttonView.setOnClickListener(_sortClicker);
						  // setTag boxes the int as an Integer, which is what SortOnClickListener
						  // casts it back to.
						  buttonView.setTag(si.value);
						  textView.setText(si.text_resource);
						  
						  buttonView.setVisibility(View.VISIBLE);
						  textView.setVisibility(View.VISIBLE);
					  }
					  else {
						  buttonView.setVisibility(View.GONE);
						  textView.setVisibility(View.GONE);
					  }
				  }
			  }

		  };
		}
		_sortDialog.show();
	}
		
	/**
	 * Swaps the icon of the first entry matching the adapter's current sort for its highlighted
	 * variant. The arrays are built fresh per call, so the change never outlives one dialog.
	 * Nothing changes while _adapter is null.
	 */
	public void setCurSortImage(SortImageButtonItem[] images) {
		if(_adapter == null)
			return;
		Sort sort_type = _adapter.getSortType();
		
		for(SortImageButtonItem si : images) {
			Sort type = indexToSortType(si.value);
			
			if(type == sort_type) {
				si.resource = selectedSortResource(type);
				break;
			}
		}
	}

	/**
	 * Returns the highlighted icon for a sort type. Types without a highlighted case fall back to
	 * the normal icon from iconForSort.
	 */
	public int selectedSortResource(Sort type) {
		switch(type) {
		case Name_Up:
			return R.drawable.image_sort_name_up_selected;
		case Name_Down:
			return R.drawable.image_sort_name_down_selected;
		case Type_Up:
			return R.drawable.image_sort_type_up_selected;
		case Type_Down:
			return R.drawable.image_sort_type_down_selected;
		case Size_Up:
			return R.drawable.image_sort_size_up_selected;
		case Size_Down:
			return R.drawable.image_sort_size_down_selected;
		case Time_Up:
			return R.drawable.image_sort_time_up_selected;
		case Time_Down:
			return R.drawable.image_sort_time_down_selected;
		case CS_Up:
			return R.drawable.image_sort_cs_up_selected;
		case CS_Down:
			return R.drawable.image_sort_cs_down_selected;
		case Code_Up:
			return R.drawable.image_sort_code_up_selected;
		case Code_Down:
			return R.drawable.image_sort_code_down_selected;
		case Comment_Up:
			return R.drawable.image_sort_comment_up_selected;
		case Comment_Down:
			return R.drawable.image_sort_comment_down_selected;
		case Distance_Up:
			return R.drawable.image_sort_distance_up_selected;
		case Distance_Down:
			return R.drawable.image_sort_distance_down_selected;
		}
		return iconForSort(type);
	}

    public void updateItemListWithProgress() {
    	// Prevents a second reload while one is in flight. The flag is set before the worker starts
    	// and cleared on the UI thread after the result is applied.
    	if(_isReadingItemList)
    		return;
    	  	
    	// Computed on the UI thread before the load starts and shown as a long toast once the
    	// items are applied; null or empty shows nothing. The default implementation returns null.
    	_precheckMessage = precheckItems();
    	
    	showItemListProgress();
    	
    	// The no-argument Handler binds to the looper of the calling thread, which is the UI
    	// thread here, so the runnable the worker posts runs there.
    	_updateFileListHandler= new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			int value = msg.what;
    		}
    	};
    	
    	// Set before the worker starts, so a second call made before the worker thread gets
    	// scheduled is still rejected.
    	_isReadingItemList = true;
    	updateItemsInThread();
    }

	public String precheckItems() {
		return null;
	}
	
    /**
     * updateItemList runs off the UI thread, so subclass implementations must not touch views. The
     * result is posted back, where the adapter is replaced, the progress is closed, the sort icon
     * is refreshed and the flag is cleared, in that order, before any precheck toast.
     */
    public void updateItemsInThread() {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	_isReadingItemList = true;

            	final List<ListItem> items = updateItemList();
            	
            	if(_updateFileListHandler != null) {
            		_updateFileListHandler.post(new Runnable() {                    		
            			@Override
            			public void run() {
    		    			// A null result leaves the current adapter in place, but the progress
    		    			// dialog is still closed and the flag cleared.
    		    			setAdapterForItems(items);
    		                    	
    		    			closeItemListProgress();
    		    			
    		    			setSortIcon();            
    		    			_isReadingItemList = false;
    		    			
    		    			if(_precheckMessage != null)
    		    				if(_precheckMessage.length() > 0) {
    		    					Toast.makeText(ListWithSortAndSearchActivity.this, _precheckMessage, Toast.LENGTH_LONG).show();
    		    				}
            			}                    		
            		});
            	}
            	else {
            		// No handler means onSaveInstanceState ran during the load, so the items are
            		// dropped here, on the worker thread; clearing the flag lets the next load
            		// start.
            		_isReadingItemList = false;
            	}
            }
        }).start();
    }
    
    /**
     * Only one progress dialog exists at a time. It cannot be dismissed by the back key or an
     * outside touch, so it stays up until closeItemListProgress runs.
     */
    public void showItemListProgress() {
    	if(_itemListProgressDialog == null) {
    		ProgressDialog dlg = new ProgressDialog(ListWithSortAndSearchActivity.this);
    		dlg.setMessage(String.format(__("Reading list of %s..."), getItemsName()));
    		dlg.setCancelable(false);
    		dlg.setCanceledOnTouchOutside(false);
    
    		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		dlg.setOnCancelListener(this);	    
    		_itemListProgressDialog = dlg;
    		dlg.show();
    	}
    }

    /**
     * Does nothing when no dialog is showing, so both the load result and onSaveInstanceState can
     * call it.
     */
    public void closeItemListProgress() {
    	if(_itemListProgressDialog != null) {
    		_itemListProgressDialog.dismiss();
    		_itemListProgressDialog = null;
    	}
    }
    
	@Override
	public void onCancel(DialogInterface dialog) {
	}  
	
    /**
     * A null list keeps the current adapter. Otherwise a new adapter replaces the old one; if
     * createItemAdapter returns null, the field is left null and nothing is bound.
     */
    public void setAdapterForItems(List<ListItem> items) {
    	if(items == null)
    		return;
        
    	
    	_adapter = createItemAdapter(items);    
    	
    	if(_adapter == null)
    		return;
    	
    	setAdapterForListView();
    	
    }

	/**
	 * Each call adds another TextWatcher to the filter field. Every watcher reads the _adapter
	 * field when the text changes, so filtering always goes to the adapter current at that moment.
	 */
	public void setAdapterForListView() {
		ListView lv = getListView();
    	if(lv != null){
    		if(_adapter != null) {
    			lv.setAdapter(_adapter);
    		}
    	}
    	
    	EditText filterEditText = getFilterEditText();
    	if(filterEditText != null){
            // addTextChangedListener for filterEditText    
            filterEditText.addTextChangedListener(new TextWatcher() {    
                        
                @Override    
                public void onTextChanged(CharSequence s, int start, 
                                          int before, int count) {  
                    _adapter.filter(s);
                }    
                              
                @Override  
                public void beforeTextChanged(CharSequence s, int start, int count,  
                        int after) {  
                }  
                
                @Override    
                public void afterTextChanged(Editable s) {  
                }    
            } ); 
    	}
	}
	
    /**
     * The child index is the adapter position minus the first visible position; for example,
     * position 12 with row 10 at the top gives child 2. A row off screen has no child view, which
     * triggers a full reload; a visible row is rebound in place through getView.
     */
    public void updateItemAtPosition(int position) {
        ListView listView = getListView();
        
        View v = listView.getChildAt(position -
                listView.getFirstVisiblePosition());
    
        if(v == null) {
        	updateItemListWithProgress();
        }
        else {
	        listView.getAdapter().getView(position, v, listView);
        }
    }    
    
    /**
     * Does nothing when the selection is null or empty.
     */
    public void askToDeleteAllSelected() {
    	List<ListItem> item_list = _adapter.getSelectedItems();
    	if(item_list == null || item_list.size() == 0)
    		return;
    	
    	askToDeleteItems(item_list);
    }
    
	/**
	 * Uses the adapter's current item list; an empty list shows no dialog.
	 */
	public void askToDeleteAllFiltered() {
		List<ListItem> item_list = _adapter.getItems();
		if(item_list.size() == 0)
			return;
	
		askToDeleteItems(item_list);
	}
	
	/**
	 * The message depends on the count. One item names it directly. Two or three list each name on
	 * its own line followed by "?". Four or more give only the count and the plural noun.
	 */
	public void askToDeleteItems(List<ListItem> items) {
		
		_items_to_delete = items;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (items.size() == 1){
		    builder.setTitle(String.format(__("Delete %s"), getItemName()));

			ListItem item = items.get(0);
			
			builder.setMessage(String.format(__("Do you want to delete %1$s %2$s?"), getItemName(),
											 item.getName()));

		}
		else
			if(items.size() < 4) {
				builder.setTitle(String.format(__("Delete %s"), getItemsName()));

				String msg = String.format(__("Do you want to delete %s:"), getItemsName());			
				for(ListItem item : items) {
					msg += "\n" + item.getName();
				}
				msg += "?";
				builder.setMessage(msg);
			}
			else {
			    builder.setTitle(String.format(__("Delete %s"), getItemsName()));
            	builder.setMessage(String.format(__("Do you want to delete %1$d %2$s?"), items.size(), getItemsName()));
            }
		
		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		
	    		if(_items_to_delete != null) {
	    			_adapter.deleteItems(_items_to_delete);
	    		}
	    		// Cleared after deleting, so a stale list cannot be deleted again by a later
	    		// dialog.
	    		_items_to_delete = null;
	    	}
	    }); 
	    
	    builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    	}
    	});
		    
	    builder.show();
	}
    
    /**
     * The item is kept in _item_to_delete, and the Delete button passes that field to
     * doDeleteOneItem; Cancel does nothing. A null item shows no dialog.
     */
    public void askToDeleteOneItem(ListItem item) {    	
    	if(item == null)
    		return;
    	
    	_item_to_delete = item;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(String.format(__("Delete %s"), getItemName())); 
	    
	    builder.setMessage(String.format(__("Do you want to delete %1$s %2$s?"), getItemName(), item.getName()));
	    builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		doDeleteOneItem(_item_to_delete);
	    	}
	    }); 
	    
	    builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
	    	
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    	}
    	});
		    
	    builder.show();		
    }

	public void doDeleteOneItem(ListItem item) {
		_adapter.deleteItem(item);
	}
	  
    @Override
	public void onClick(View v) {
		ListItem item = (ListItem) v.getTag();
		
		showInfoMenu(item);
	}

    /**
     * Rebuilds both action lists through the subclass hook on each call. The dialog's row index
     * selects the id from _action_ids, and an index outside that list is ignored.
     */
    public void showInfoMenu(ListItem item) {
    	if(item == null)
    		return;
    	
    	_item = item;
    	
        _action_names = new ArrayList<CharSequence>();
    	_action_ids = new ArrayList<Integer>();
    	
    	createActionNamesAndIds(_item, _action_names, _action_ids);
    
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(String.format(__("What to do with %1$s %2$s?"), getItemName(), _item.getName()));
        builder.setItems(_action_names.toArray(new CharSequence[_action_names.size()]), new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		
        		if(_action_ids == null)
        			return;
        		
        		if((which < 0) || (which >= _action_ids.size()))
        			return;
        		
        		// The dialog is dismissed before the action runs, so an action that opens another
        		// dialog does not stack on top of this one.
        		int action_id = _action_ids.get(which);
 					dialog.dismiss();
   
 				doMenuActionClicked(action_id, _item);        		
        	}
        });
       
        AlertDialog alert = builder.create();        
        alert.show();
        
    }

	@Override
	public void closeActivity() {
        EditText et = getFilterEditText();
        if(et != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
		
	}
	
	//------------------------------------
	
	public ListWithSortAndSearchActivity()
	{
		super();
	}
	
	//------------------------------------
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		_adapter = null;
	}
	
}
