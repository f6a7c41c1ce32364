/*
 * Form for creating an item in a topic from a title and a description. The add menu item is
 * enabled only while both fields have text. Each text change calls checkAddState, which
 * invalidates the options menu when the enabled state must change, and onPrepareOptionsMenu then
 * sets the flag. Choosing add sends the title, the escaped description, the current user's name
 * and the topic id through ApiCaller to ServerApi.createItem. On success it opens
 * HyveFragmentActivity with the created item and finishes.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Item;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.phone.HyveFragmentActivity;

public class NewItemActivity extends SherlockActivity {
    /**
     * Extra key under which the created item is handed to the next screen.
     */
    private static final String TOPIC_ARGS = "TOPIC_ARGS";
    private MenuItem mAddMenuItem;
    private String topicId;
    private TextView txtDescription;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the "topicId" extra and passed unchanged as the last argument of the create
        // call, so it is null if the extra is absent.
        this.topicId = getIntent().getStringExtra("topicId");
        setContentView(R.layout.new_item);
        setTitle(R.string.new_item);
        // One watcher serves both fields, so editing either field rechecks the add state.
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                NewItemActivity.this.checkAddState();
            }
        };
        this.txtTitle = (TextView) findViewById(R.id.new_item_nameTxt);
        this.txtTitle.addTextChangedListener(mTextWatcher);
        this.txtDescription = (TextView) findViewById(R.id.new_item_descriptionTxt);
        this.txtDescription.addTextChangedListener(mTextWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.add_item_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The first menu item is taken to be the add item. Capturing it only here means
        // checkAddState has nothing to update until the menu has been prepared once.
        this.mAddMenuItem = menu.getItem(0);
        if (validateEditText()) {
            this.mAddMenuItem.setEnabled(true);
        } else {
            this.mAddMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_item) {
            performAddItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint({"NewApi"})
    protected void checkAddState() {
        boolean canAdd = validateEditText();
        // The menu is rebuilt only when the enabled state must flip, not on every keystroke.
        // Until onPrepareOptionsMenu has set mAddMenuItem there is nothing to update yet.
        if (this.mAddMenuItem == null) {
            return;
        }
        // Example: with a title typed and the description empty, canAdd is false and the item is
        // already disabled, so nothing happens. Typing the first description character makes
        // canAdd true while the item is still disabled, so the menu is invalidated and
        // onPrepareOptionsMenu enables it.
        if ((canAdd && !this.mAddMenuItem.isEnabled()) || (!canAdd && this.mAddMenuItem.isEnabled())) {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Only length is checked, so a field holding just a space counts as filled.
     */
    protected boolean validateEditText() {
        return this.txtTitle.getText() != null && this.txtTitle.getText().length() > 0 && this.txtDescription.getText() != null && this.txtDescription.getText().length() > 0;
    }

    protected void performAddItem() {
        String title = this.txtTitle.getText().toString();
        String description = this.txtDescription.getText().toString();
        ApiCaller<Item> caller = new ApiCaller<Item>(this, getString(R.string.add), getString(R.string.creating_), "") {
            @Override
            protected Item callApi(Object... params) throws ResponseException {
                // The positions match the doCall arguments: title, escaped description, user name,
                // topic id.
                return ServerApi.createItem((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
            }

            @Override
            protected void onCallback(Item result, Object... params) {
                Log.d("DD", result.getDescription());
                Intent intent = new Intent(NewItemActivity.this, HyveFragmentActivity.class);
                // Passing an Item through putExtra requires Item to be Serializable or Parcelable.
                intent.putExtra(TOPIC_ARGS, result);
                NewItemActivity.this.startActivity(intent);
                // Finishing removes the form, so Back from the new screen skips it.
                NewItemActivity.this.finish();
            }
        };
        // Only the description is escaped: "A & B" is sent as "A &amp; B". The title goes as
        // typed.
        caller.doCall(title, description.replace("&", "&amp;"), WelreTorApplication.getUser(getApplicationContext()).getUserName(), this.topicId);
    }
}
