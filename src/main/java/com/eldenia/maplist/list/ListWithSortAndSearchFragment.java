/*
 * Abstract Android fragment base that loads a list of ListItem objects off the UI thread, shows
 * them through a ListItemAdapter, and lets the user sort, filter, select and delete them. onResume
 * calls initControls, which starts updateItemListWithProgress unless the state was just restored
 * or the host activity's intent carries a true dontUpdate extra. That method shows a spinner, runs
 * the subclass's updateItemList on a worker thread, and posts the result back through a Handler to
 * setAdapterForItems. The options menu drives the sort dialog, search field, check-mark selection
 * mode and refresh, all acting on the shared _adapter. Subclasses supply the adapter, item labels,
 * list and filter views, sort button sets and per-item actions. The scroll position is saved in
 * onPause and reapplied when a new adapter is attached.
 */
package com.eldenia.maplist.list;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.eldenia.maplist.R;
import com.eldenia.maplist.SortItemComparator;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ListWithSortAndSearchFragment extends Fragment implements IsFileProcessed, View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Shared by the handlers below. It is null until a load finishes with a non-null list and
     * createItemAdapter returns an adapter, and onDestroy sets it back to null.
     */
    public ListItemAdapter _adapter = null;
    /**
     * Non-null only while the loading spinner is shown; showItemListProgress creates it once and
     * closeItemListProgress dismisses and clears it.
     */
    public ProgressDialog _itemListProgressDialog;
    /**
     * Guard that keeps updateItemListWithProgress from starting a second loader thread. It is set
     * before the thread starts and cleared on the handler's thread after the result is applied.
     */
    public boolean _isReadingItemList = false;
    /**
     * Created on the calling thread in updateItemListWithProgress; the worker thread posts its
     * result through it, so the adapter is built on that thread.
     */
    public Handler _updateFileListHandler;
    /**
     * Pixel offset of the first visible row's top edge from the list's top padding, saved together
     * with the position below and passed to setSelectionFromTop.
     */
    public int _lastTopItemIndex = 0;
    /**
     * Adapter position of the first visible row when the scroll state was last saved.
     */
    public int _lastTopItemPosition = 0;

    /**
     * Menu item whose icon mirrors the adapter's sort type; captured in onPrepareOptionsMenu or
     * when the sort action is tapped.
     */
    public MenuItem _sortMenuItem;
    /**
     * Toggled by the search action: true shows the filter field, false clears and hides it.
     */
    public boolean	_isSearchFilterMode = false;

    /**
     * Item whose action menu is open; read back when an action is picked.
     */
    public ListItem _item;
    /**
     * Parallel lists filled by createActionNamesAndIds: the name at index i is shown in the menu,
     * and the id at the same index is passed to doMenuActionClicked.
     */
    public ArrayList<CharSequence> _action_names;
    public ArrayList<Integer> _action_ids;
    /**
     * Items waiting for confirmation in askToDeleteItems; cleared once Delete is pressed.
     */
    public List<ListItem> _items_to_delete = null;
    public ListItem _item_to_delete;

    /**
     * When true, the next initControls skips the reload. initControls resets it to false every
     * time.
     */
    public boolean _isRestored;
    /**
     * The sort dialog is built once and reused while this is non-null; picking a sort dismisses it
     * and sets this to null.
     */
    public Dialog _sortDialog;
    /**
     * Recreated on every showSortDialog call and attached to each visible sort button when the
     * dialog is built.
     */
    public SortOnClickListener _sortClicker;
    /**
     * Layout resource inflated by onCreateView.
     */
    public int _layoutid;

    public ListWithSortAndSearchFragment(int layoutid) {
        _layoutid = layoutid;
    }

    /**
     * Translates text through the hosting JavadActivity and returns the text unchanged when the
     * fragment is detached. The host must be a JavadActivity, or the cast throws.
     */
    public String __(String text) {
        JavadActivity myactivity = (JavadActivity) getActivity();
        if ( myactivity != null )
            return myactivity.__(text);
        else
            return text;
    }

    /**
     * Returns null rather than an empty list until an adapter exists; getItems below behaves the
     * same way.
     */
    public List<ListItem> getAllItems() {
        if ( _adapter != null )
            return _adapter.getAllItems();
        else
            return null;
    }

    public List<ListItem> getItems() {
        if ( _adapter != null )
            return _adapter.getItems();
        else
            return null;
    }

    /**
     * Returns the checked items, or every item from getItems when the adapter reports an empty
     * selection. A null selection is returned as null and is not widened to all items.
     */
    public List<ListItem> getSelectedItemsForExport() {
        List<ListItem> selitems = null;
        if ( _adapter != null )
            selitems = _adapter.getSelectedItems();
        if ( selitems != null && selitems.size() == 0 )
            selitems = _adapter!=null?_adapter.getItems() : null;
        return selitems;
    }

    /**
     * Hooks each subclass supplies: the adapter for a loaded list, the per-item action menu, the
     * ascending and descending sort button sets, the blocking loader that runs on a worker thread,
     * singular and plural item labels, and the views this class drives.
     */
    abstract public ListItemAdapter createItemAdapter(List<ListItem> list);
    abstract public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids);
    abstract public void doMenuActionClicked(int actionId, ListItem item);
    abstract public SortImageButtonItem[] getSortUpImageButtonItems();
    abstract public SortImageButtonItem[] getSortDownImageButtonItems();
    abstract public List<ListItem> updateItemList();
    abstract public String getItemName();
    abstract public String getItemsName();
    abstract public ListView getListView();
    abstract public EditText getFilterEditText();

    /**
     * Maps the integer tag stored on a sort button to a sort type. Values 1 to 8 sort ascending
     * and the same values negated sort descending, so -3 gives Size_Down. Zero or any value
     * outside ±8 falls back to Name_Up.
     */
    public static SortItemComparator.Sort indexToSortType(int index) {
        switch (index) {
            case 1: return SortItemComparator.Sort.Name_Up;
            case 2: return SortItemComparator.Sort.Type_Up;
            case 3: return SortItemComparator.Sort.Size_Up;
            case 4: return SortItemComparator.Sort.Time_Up;
            case 5: return SortItemComparator.Sort.CS_Up;
            case 6: return SortItemComparator.Sort.Code_Up;
            case 7: return SortItemComparator.Sort.Comment_Up;
            case 8: return SortItemComparator.Sort.Distance_Up;

            case -1: return SortItemComparator.Sort.Name_Down;
            case -2: return SortItemComparator.Sort.Type_Down;
            case -3: return SortItemComparator.Sort.Size_Down;
            case -4: return SortItemComparator.Sort.Time_Down;
            case -5: return SortItemComparator.Sort.CS_Down;
            case -6: return SortItemComparator.Sort.Code_Down;
            case -7: return SortItemComparator.Sort.Comment_Down;
            case -8: return SortItemComparator.Sort.Distance_Down;
        };
        return SortItemComparator.Sort.Name_Up;
    }

    /**
     * Toolbar icon for a sort type. res starts as the name-ascending icon, so any type without a
     * case keeps that icon.
     */
    public static int iconForSort(SortItemComparator.Sort sort) {
        int res = R.drawable.image_sort_name_up;
        switch ( sort ) {
            case Name_Up:
                res = R.drawable.image_sort_name_up;
                break;
            case Name_Down:
                res = R.drawable.image_sort_name_down;
                break;
            case Type_Up:
                res = R.drawable.image_sort_type_up;
                break;
            case Type_Down:
                res = R.drawable.image_sort_type_down;
                break;
            case Size_Up:
                res = R.drawable.image_sort_size_up;
                break;
            case Size_Down:
                res = R.drawable.image_sort_size_down;
                break;
            case Time_Up:
                res = R.drawable.image_sort_time_up;
                break;
            case Time_Down:
                res = R.drawable.image_sort_time_down;
                break;
            case CS_Up:
                res = R.drawable.image_sort_cs_up;
                break;
            case CS_Down:
                res = R.drawable.image_sort_cs_down;
                break;
            case Code_Up:
                res = R.drawable.image_sort_code_up;
                break;
            case Code_Down:
                res = R.drawable.image_sort_code_down;
                break;
            case Comment_Up:
                res = R.drawable.image_sort_comment_up;
                break;
            case Comment_Down:
                res = R.drawable.image_sort_comment_down;
                break;
            case Distance_Up:
                res = R.drawable.image_sort_distance_up;
                break;
            case Distance_Down:
                res = R.drawable.image_sort_distance_down;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Does nothing when no adapter exists yet or the type is null. Otherwise the adapter re-sorts
     * and the menu icon is refreshed.
     */
    public void setSortType(SortItemComparator.Sort sort_type) {
        if ( _adapter != null && sort_type != null ) {
            _adapter.setSort(sort_type);
            setSortIcon();
        }
    }

    /**
     * Reads the sort type back from the adapter rather than taking it as an argument, so the icon
     * shows whatever sort the adapter holds.
     */
    public void setSortIcon() {
        if ( _sortMenuItem != null ) {
            int res = iconForSort(_adapter.getSortType());
            _sortMenuItem.setIcon(res);
        }
    }

    /**
     * Inflates the layout id given to the constructor without attaching it; the framework adds the
     * returned view to container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(_layoutid, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the list unless initControls
        // decides otherwise.
        initControls();
    }

    @Override
    public void onPause() {
      // Saves the scroll state before pausing so the next attached adapter can scroll back to it.
      setTopItemIndexAndPosition();
      super.onPause();			    	
    }

    public void initControls() {
        // Filter field visibility is applied first so it matches _isSearchFilterMode after the
        // view is recreated.
        updateFilterEditTextStatus();
        Intent intent = getActivity().getIntent();
        boolean dontUpdate = false;
        // A dontUpdate extra set to true on the host activity's intent suppresses the automatic
        // reload; a missing extra means the list is reloaded.
        if (intent.hasExtra("dontUpdate")) {
            dontUpdate = intent.getBooleanExtra("dontUpdate", false);
        }
        if ( !_isRestored && !dontUpdate )
            updateItemListWithProgress();
        // _isRestored skips only one reload, so it is reset whatever happened above.
        _isRestored = false;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Menu entries are left as they are until an adapter exists.
        if ( _adapter != null ) {
            int select_id = R.id.action_select;
            MenuItem menu_select = menu.findItem(select_id);
            if ( menu_select != null ) {
                // In check-mark mode the select action reads as unselect, and the select-all,
                // unselect-all and inverse entries are added if missing. Leaving the mode removes
                // them. The existence checks keep the menu from holding duplicates when it is
                // prepared repeatedly.
                if (_adapter.isCheckMark()) {
                    menu_select.setTitle(R.string.action_unselect);
                    if ( menu.findItem(R.id.action_select_all) == null )
                        menu.add(0, R.id.action_select_all, 0, R.string.action_select_all);
                    if ( menu.findItem(R.id.action_unselect_all) == null )
                        menu.add(0, R.id.action_unselect_all, 0, R.string.action_unselect_all);
                    if ( menu.findItem(R.id.action_inverse_all) == null )
                        menu.add(0, R.id.action_inverse_all, 0, R.string.action_inverse_all);
                } else {
                    menu_select.setTitle(R.string.action_select);
                    if ( menu.findItem(R.id.action_select_all) != null )
                        menu.removeItem(R.id.action_select_all);
                    if ( menu.findItem(R.id.action_unselect_all) != null )
                        menu.removeItem(R.id.action_unselect_all);
                    if ( menu.findItem(R.id.action_inverse_all) != null )
                        menu.removeItem(R.id.action_inverse_all);
                }
            }

            // Keeps a handle on the sort item so setSortType can update its icon later.
            _sortMenuItem = menu.findItem(R.id.action_sort);
            if ( _sortMenuItem != null ) {
                setSortIcon();
            }
        }
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled actions return true; any other id goes to the superclass.
        if (item.getItemId() == R.id.action_sort) {
            _sortMenuItem = item;
            showSortDialog();
        } else if (item.getItemId() == R.id.action_search) {
            // Each tap flips the mode. Turning it off clears the filter text, and the text watcher
            // passes that empty text to the adapter's filter.
            _isSearchFilterMode = !_isSearchFilterMode;
            updateFilterEditTextStatus();
        } else if (item.getItemId() == R.id.action_select) {
            if ( _adapter != null ) {
                // Toggles check-mark mode; notifyDataSetChanged redraws the rows in the new mode.
                boolean val = _adapter.isCheckMark();
                _adapter.setCheckMark(!val);
                _adapter.notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_select_all) {
            if ( _adapter != null ) {
                _adapter.setSelectAll();
                _adapter.notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_unselect_all) {
            if ( _adapter != null ) {
                _adapter.setSelectNone();
                _adapter.notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_inverse_all) {
            if ( _adapter != null ) {
                _adapter.setSelectInverse();
                _adapter.notifyDataSetChanged();
            }
        } else if (item.getItemId() == R.id.action_refresh) {
            doRefresh();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Passes null to the adapter's setItems and then reloads. If a load is already running, the
     * reload is skipped, but the items are still cleared.
     */
    public void doRefresh() {
        if ( _adapter != null ) {
            _adapter.setItems(null);
        }
        updateItemListWithProgress();
    }

    public void updateFilterEditTextStatus() {
        EditText editFilter = getFilterEditText();
        if ( editFilter != null ) {
            if ( _isSearchFilterMode ) {
                editFilter.setVisibility(View.VISIBLE);
                // The keyboard is requested only if the field actually took focus.
                if ( editFilter.requestFocus() ) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editFilter, InputMethodManager.SHOW_FORCED);
                    editFilter.requestFocus();
                }
            } else {
                editFilter.setText("");
                editFilter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Click handler for every sort button. The button's tag holds the integer sort index set in
     * setupSortButtons, and indexToSortType decodes it, so tag -4 selects Time_Down. The tag must
     * be an Integer, or the unboxing cast throws.
     */
    public class SortOnClickListener implements View.OnClickListener {
        public ListWithSortAndSearchFragment _parent;
        public SortOnClickListener(ListWithSortAndSearchFragment parent) {
            _parent = parent;
        }

        @Override
        public void onClick(View v) {
            int value = (Integer)v.getTag();
            SortItemComparator.Sort sort_type = indexToSortType(value);
            _parent.setSortType(sort_type);
            // Clearing the field makes the next showSortDialog build a new dialog, so
            // setCurSortImage highlights the sort just picked.
            if (_sortDialog != null) {
                _sortDialog.dismiss();
                _sortDialog = null;
            }

        }
    }

    /**
     * Builds the dialog lazily. The anonymous Dialog's onCreate runs on first show and wires the
     * buttons from the subclass's sort item arrays.
     */
    public void showSortDialog() {
        _sortClicker = new SortOnClickListener(this);
        if ( _sortDialog == null ) {
            _sortDialog = new Dialog(getActivity()) {
                public void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    _isRestored = false;
                    setContentView(R.layout.activity_sort_2);
                    setTitle(__("Sort by"));

                    // The three id arrays are index-aligned, so row i has a label, an ascending
                    // button and a descending button. There are seven rows, so any sort item past
                    // index 6 is never shown.
                    int[] text_ids = { R.id.textName, R.id.textType,
                            R.id.textSize, R.id.textTime,
                            R.id.textCS, R.id.textCode, R.id.textComment };
                    int[] asc_ids = { R.id.buttonSortNameUp,
                            R.id.buttonSortTypeUp, R.id.buttonSortSizeUp,
                            R.id.buttonSortTimeUp, R.id.buttonSortCSUp,
                            R.id.buttonSortCodeUp, R.id.buttonSortCommentUp };
                    int[] desc_ids = { R.id.buttonSortNameDown,
                            R.id.buttonSortTypeDown, R.id.buttonSortSizeDown,
                            R.id.buttonSortTimeDown, R.id.buttonSortCSDown,
                            R.id.buttonSortCodeDown, R.id.buttonSortCommentDown };

                    // Both passes write the shared labels, and the descending pass runs last.
                    setupSortButtons(asc_ids,
                            text_ids, getSortUpImageButtonItems());

                    setupSortButtons(desc_ids,
                            text_ids, getSortDownImageButtonItems());
                }

                // Highlights the current sort, then fills row i from imageItems[i]. An ImageButton
                // gets the drawable as its image, and a plain Button gets it as a left compound
                // drawable. Rows beyond the array are hidden with their label, and rows whose
                // views are missing from the layout are skipped.
                public void setupSortButtons(int[] ids,  int[] text_ids, SortImageButtonItem[] imageItems) {
                    setCurSortImage(imageItems);
                    for (int i = 0; i < ids.length; i++) {
                        int id = ids[i];
                        TextView txt = (TextView)findViewById(text_ids[i]);
                        View v = findViewById(id);
                        if (v != null && txt != null ) {
                            if (i < imageItems.length) {
                                SortImageButtonItem item = imageItems[i];
                                if (v instanceof ImageButton) {
                                    ImageButton btnImage = (ImageButton) v;
                                    btnImage.setImageResource(item.resource);
                                    if ( !ThemeUtils.isBlackTheme() )
                                        btnImage.setBackgroundColor(Color.BLACK);
                                } else if (v instanceof Button) {
                                    Button btn = (Button) v;
                                    btn.setCompoundDrawablesWithIntrinsicBounds(
                                            item.resource, 0, 0, 0);
                                }
                                v.setOnClickListener(_sortClicker);
                                // SortOnClickListener reads this tag back to choose the sort.
                                v.setTag(item.value);
                                txt.setText(item.text_resource);
                                v.setVisibility(View.VISIBLE);
                                txt.setVisibility(View.VISIBLE);
                            } else {
                                v.setVisibility(View.GONE);
                                txt.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
        }
        _sortDialog.show();
    }

    /**
     * Swaps in the highlighted drawable for the button that matches the adapter's current sort.
     * The passed items are changed in place, and only the first match is changed. Nothing changes
     * while _adapter is null.
     */
    public void setCurSortImage(SortImageButtonItem[] imageItems) {
        if ( _adapter == null )
            return;
        SortItemComparator.Sort sort_type = _adapter.getSortType();
        for (SortImageButtonItem item : imageItems) {
            // Matching goes through indexToSortType, so an item whose value lies outside ±1 to 8
            // matches only while the sort is Name_Up.
            SortItemComparator.Sort sort = indexToSortType(item.value);
            if (sort == sort_type) {
                item.resource = selectedSortResource(sort);
                break;
            }
        }
    }

    /**
     * Highlighted variant of each sort icon; any type without a case falls back to the plain icon
     * from iconForSort.
     */
    public int selectedSortResource(SortItemComparator.Sort sort) {
        switch (sort) {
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
            default:
                return iconForSort(sort);
        }
    }

    /**
     * The default returns null, meaning nothing to report. An override may return a message, which
     * is shown as a toast after the load completes.
     */
    public String precheckItems() { return null; };

    /**
     * Starts a reload unless one is in progress. The precheck message is taken, the spinner shown
     * and the handler created on this thread before the worker starts, because the worker posts
     * its result back through that handler.
     */
    public void updateItemListWithProgress() {
        if ( _isReadingItemList )
            return;
        _precheckMessage = precheckItems();
        showItemListProgress();
        _updateFileListHandler = new Handler() {
            public void handleMessage(Message msg) {
                int len = msg.what;
            }
        };
        _isReadingItemList = true;
        updateItemsInThread();
    }

    /**
     * updateItemList runs on a new thread, and its result is posted so that adapter creation,
     * dialog dismissal and the toast happen on the handler's thread. If setAdapterForItems throws,
     * the stack trace is printed, the spinner is still closed and the busy flag cleared, so a
     * failed load does not block later reloads.
     */
    public void updateItemsInThread() {
        new Thread(new Runnable() {
            public void run() {
                _isReadingItemList = true;
                final List<ListItem> items = updateItemList();
                if ( _updateFileListHandler != null )
                    _updateFileListHandler.post(new Runnable() {
                        public void run() {
                            try {
                                setAdapterForItems(items);
                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                            closeItemListProgress();
                            _isReadingItemList = false;
                            // The toast needs both a non-empty precheck message and an attached
                            // activity.
                            if ( _precheckMessage != null && _precheckMessage.length() > 0 && getActivity() != null )
                                Toast.makeText(getActivity(), _precheckMessage, Toast.LENGTH_LONG).show();
                        }
                    });
            }
        }).start();

    }

    /**
     * Result of precheckItems for the current load, read when the load completes.
     */
    public String _precheckMessage;

    /**
     * Only one spinner exists at a time. It cannot be cancelled by the back key or an outside
     * touch, and cancel callbacks go to this fragment's empty onCancel.
     */
    public void showItemListProgress() {
        if ( _itemListProgressDialog == null ) {
            _itemListProgressDialog = new ProgressDialog(getActivity());
            _itemListProgressDialog.setMessage(String.format(__("Reading list of %s..."), getItemsName()));
            _itemListProgressDialog.setCancelable(false);
            _itemListProgressDialog.setCanceledOnTouchOutside(false);
            _itemListProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _itemListProgressDialog.setOnCancelListener(this);
            _itemListProgressDialog.show();
        }

    }
    public void closeItemListProgress() {
        if ( _itemListProgressDialog != null ) {
            _itemListProgressDialog.dismiss();
            _itemListProgressDialog = null;
        }
    }

    /**
     * Empty sort-button array; passing it to setupSortButtons hides every row in that pass.
     */
    public static final SortImageButtonItem[] NO_ITEMS = new SortImageButtonItem[0];

    /**
     * A null list leaves the current adapter and view as they were. Otherwise a fresh adapter
     * replaces the old one; if createItemAdapter returns null, _adapter becomes null and the list
     * view is left unchanged.
     */
    public void setAdapterForItems(List<ListItem> items) {
        if ( items == null )
            return;
        _adapter = createItemAdapter(items);
        if ( _adapter == null )
            return;
        setAdapterForListView();
    }

    public void setAdapterForListView() {
        ListView listView = getListView();
        if ( listView != null ) {
            if ( _adapter != null ) {
                listView.setAdapter(_adapter);
            }
        }
        // The watcher reads _adapter when the text changes, not when the watcher is added, so it
        // filters whichever adapter is current.
        EditText editFilter = getFilterEditText();
        if ( editFilter != null ) {
            editFilter.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    _adapter.filter(s);
                }
            });
        }
        // The saved scroll is restored only when the saved position is above 0 and below the item
        // count. For example, a saved position of 12 with 10 items is skipped.
        if ( _adapter != null && _adapter.getSelectedItems() != null ) {
            if ( _lastTopItemPosition > 0 && _lastTopItemPosition < _adapter.getItems().size() )
                listView.setSelectionFromTop(_lastTopItemPosition, _lastTopItemIndex);
        }
    }

    /**
     * Records the first visible row's position and its top offset relative to the top padding. A
     * row whose top is at -22 with 8 px of padding stores -30. Nothing changes when there is no
     * list view or adapter.
     */
    public void setTopItemIndexAndPosition() {
        ListView listView = getListView();
        if ( listView != null && _adapter != null ) {
            View v = listView.getChildAt(0);
            _lastTopItemIndex = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
            _lastTopItemPosition = listView.getFirstVisiblePosition();
        }
    }


    /**
     * Asks to delete the checked items; it does nothing without an adapter or when no items are
     * checked.
     */
    public void askToDeleteAllSelected() {
        if ( _adapter == null )
            return;
        List<ListItem> items = _adapter.getSelectedItems();
        if ( items == null || items.size() == 0 )
            return;
        askToDeleteItems(items);
    }

    /**
     * Offers every item currently returned by getItems; an empty list shows no dialog.
     */
    public void askToDeleteAllFiltered() {
        if ( _adapter == null )
            return;
        List<ListItem> items = _adapter.getItems();
        if ( items.size() == 0 )
            return;
        askToDeleteItems(items);
    }

    /**
     * The prompt depends on the count: one item is named, two or three items are listed one name
     * per line, and four or more show only the count. The list stays in _items_to_delete until
     * Delete is pressed; Cancel leaves it set, and the next call overwrites it.
     */
    public void askToDeleteItems(List<ListItem> items) {
        _items_to_delete = items;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if ( items.size() == 1 ) {
            builder.setTitle(String.format(__("Delete %s"), getItemName()));
            builder.setMessage(String.format(__("Do you want to delete %1$s %2$s?"), getItemName(), items.get(0).getName()));
        } else if ( items.size() < 4 ) {
            builder.setTitle(String.format(__("Delete %s"), getItemsName()));
            String lst = String.format(__("Do you want to delete %s:"), getItemsName());
            for ( ListItem item : items ) {
                lst += "\n" + item.getName();
            }
            builder.setMessage(lst + "?");
        } else {
            builder.setTitle(String.format(__("Delete %s"), getItemsName()));
            builder.setMessage(String.format(__("Do you want to delete %1$d %2$s?"), items.size(), getItemsName()));
        }
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Deletion goes through the adapter, so nothing is removed if onDestroy cleared it
                // while the dialog was open.
                if ( _items_to_delete != null && _adapter != null ) {
                    _adapter.deleteItems(_items_to_delete);
                }
                _items_to_delete = null;
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Single-item prompt. The item is held in _item_to_delete and read back by the Delete button.
     */
    public void askToDeleteOneItem(ListItem item) {
        if ( item == null )
            return;
        _item_to_delete = item;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(__("Delete %s"), getItemName()));
        builder.setMessage(String.format(__("Do you want to delete %1$s %2$s?"), getItemName(), item.getName()));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doDeleteOneItem(_item_to_delete);
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Does nothing when no adapter exists.
     */
    public void doDeleteOneItem(ListItem item) {
        if ( _adapter == null )
            return;
        _adapter.deleteItem(item);
    }

    /**
     * Row click handler. The clicked view's tag must hold the ListItem; a null tag opens nothing.
     */
    @Override
    public void onClick(View v) {
        ListItem item = (ListItem)v.getTag();
        showInfoMenu(item);
    }

    /**
     * Builds the action menu from the parallel name and id lists. The chosen row index selects the
     * id at the same index, so the subclass must add names and ids in step.
     */
    public void showInfoMenu(ListItem item) {
        if ( item == null )
            return;
        _item = item;
        _action_names = new ArrayList<CharSequence>();
        _action_ids = new ArrayList<Integer>();
        createActionNamesAndIds(_item, _action_names, _action_ids);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(String.format(__("What to do with %1$s %2$s?"), getItemName(), _item.getName()));
        builder.setItems(_action_names.toArray(new CharSequence[_action_names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int action_id = _action_ids.get(which);
                doMenuActionClicked(action_id, _item);
            }
        });
        builder.create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes the guarded handlers, such as the delete confirmations, do
        // nothing after destruction.
        _adapter = null;
    }

    /**
     * Registered on the progress dialog; a cancel triggers no action.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Lets a caller set the saved scroll state directly. index is the pixel offset and pos the
     * adapter position, matching what setTopItemIndexAndPosition stores.
     */
    public void setTopItem(int index, int pos) {
        _lastTopItemIndex = index;
        _lastTopItemPosition = pos;
    }

    public int getLastTopItemIndex() {
        return _lastTopItemIndex;
    }

    public int getLastTopItemPosition() {
        return _lastTopItemPosition;
    }
}
