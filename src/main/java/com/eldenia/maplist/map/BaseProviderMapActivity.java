/*
 * Adds a map-provider entry to the map screen's options menu and opens the provider chooser when
 * it is picked. When the chooser returns OK, the map fragment and its points are rebuilt.
 */
package com.eldenia.maplist.map;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.eldenia.map.BaseMapActivity;
import com.eldenia.maplist.R;

public class BaseProviderMapActivity extends BaseMapActivity {


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean rc = super.onCreateOptionsMenu(menu);

        // The entry is added only when absent, so building the menu again never adds a second item
        // with this id.
        if( menu.findItem(R.id.action_map_provider)==null) {
            MenuItem mapproviderItem = menu.add(Menu.NONE ,R.id.action_map_provider, 123, __("MapProvider"));
            mapproviderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return rc;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_map_provider) {
            Intent intent = new Intent(this, MapProviderActivity.class);
            // Request code 47 must match the check in onActivityResult, or the result is ignored.
            startActivityForResult(intent, 47);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if( requestCode==47 && resultCode==RESULT_OK ) {
            setMapFragment();
            // Commits the pending fragment transaction at once, so resetPoints runs only after the
            // fragment swap has been applied.
            getSupportFragmentManager().executePendingTransactions();
            resetPoints();
        }
    }
}
