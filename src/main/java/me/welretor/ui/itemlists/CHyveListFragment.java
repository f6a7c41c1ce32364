/*
 * Turns the item list into a picker. Tapping a row wraps its id (column 1) and name (column 3) in
 * a Business, returns it to the caller as the "item" extra with RESULT_OK, and closes the
 * activity. It also marks searches as updates and turns sections off.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import me.welretor.api.model.Business;

public class CHyveListFragment extends CItemBaseListFragment  {

    @Override
    protected void startItemOnClickActivity(ListView l, View v, int position, long id) {
        // Columns 1 and 3 are read by position, so they must stay in step with the order of
        // UtilCursor.IItemsQuery.PROJECTION, which the base class's loader uses.
        Cursor c = (Cursor) getAbstractAdapter().getItem(position);

        Business mBusiness = new Business();
        int businessId = c.getInt(1);
        String businessName = c.getString(3);

        mBusiness.setItemId(businessId);
        mBusiness.setName(businessName);
        Intent intent = getIntent();
        intent.putExtra("item",mBusiness);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }
    @Override
    protected boolean isAgenda(Cursor cursor){
        // Only the first row decides, and moveToFirst leaves the cursor on that row. An empty
        // cursor falls back to the base class's flag.
        if(cursor.moveToFirst()) {
            return UtilCursor.hasTimings(cursor);
        }
        return super.isAgenda(cursor);
    }
    @Override
    protected Bundle createSearchBundle() {
        Bundle searchBundle = super.createSearchBundle();
        // The base bundle already holds the topic search URI; this flag is added on top of it.
        searchBundle.putBoolean("IS_UPDATE", true);
        return searchBundle;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

}
