/*
 * Lists decrypted MAC addresses of the kind named by the intent extra typeMacAddr and filters them
 * by a search keyword. Only "Mac Addr Whitelist" fills the list; any other kind sets a null
 * adapter, which leaves it empty. The search field runs the filter on the GO, DONE or SEARCH
 * editor action. The icon beside it switches between clear and refresh modes through
 * state_button_clear, and typing returns it to clear mode.
 */
package com.talvitix.android.know.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.database.persistance.DBAdapter;
import com.talvitix.android.know.global.DecryptMacAddr;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.holder.FontManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddressActivity extends Activity {
	ImageView btnSearchClear;
	/**
	 * True after a non-empty search, when the icon shows refresh; tapping it then reloads the full
	 * list. Any text change sets it back to false.
	 */
	public Boolean state_button_clear = false;
	TextView about_title_text_tv;
	String typeMacAddr;
	public String keyword_search;
	ListView listView;
	EditText txtSearch;
	InputMethodManager keyboard;
	DecryptMacAddr decryptMacAddr;
	
	SharedPreferences talvitix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		FontManager.getInstance().initialize(this, R.xml.fonts);
		
		setContentView(R.layout.activity_mac_address);
		
		// Created before the init steps because loadMacAddress needs it to decrypt each stored
		// entry.
		decryptMacAddr = new DecryptMacAddr(getApplicationContext());
		
		// Order matters: initVariabel sets talvitix, and initComponentUI finds the views that
		// initClear and initSearch attach listeners to. A RuntimeException is shown as a toast and
		// skips the remaining steps.
		try {
			initVariabel();
			initComponentUI();
			initButtonBack();
			initClear();
			initSearch();
			
			// If the extra is missing, typeMacAddr is null; loadMacAddress then throws inside its
			// own try and shows the exception message as a toast.
			typeMacAddr = getIntent().getStringExtra("typeMacAddr");
			about_title_text_tv.setText(typeMacAddr);
			
			loadMacAddress(typeMacAddr, "");
			
			if(!(talvitix.getString("macAddressMachine", "").equals(""))
					|| (talvitix.getString("macAddressMachine", "") != null) ){
				// Setting the stored value fires onTextChanged, which resets clear mode, but does
				// not run a search; the list stays unfiltered until the user submits.
				txtSearch.setText(talvitix.getString("macAddressMachine", ""));
			}
			
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void initVariabel() {
		talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
		
		keyword_search = "";
	}

	private void initComponentUI() {
		//my pakai list view soalnya ini dia bisa di search....
		listView = (ListView) findViewById(R.id.list);
		about_title_text_tv = (TextView) findViewById(R.id.about_title_text_tv);
		txtSearch = (EditText) findViewById(R.id.search_input_content_et);
		btnSearchClear = (ImageView) findViewById(R.id.search_clean_iv);
		keyboard = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);

		btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
	}
	
	//// text listener di search dari edit text....
	private void initClear() {
		btnSearchClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In refresh mode the full list is reloaded before the text is emptied; in clear
				// mode only the text is emptied and the list keeps its last filter.
				if(state_button_clear) {
					loadMacAddress(typeMacAddr, "");
					txtSearch.setText("");
				} else {
					txtSearch.setText("");
				}
			}
		});

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit returns the icon to clear mode, so a refresh only follows a search
				// whose text is left unchanged.
				btnSearchClear.setImageResource(R.drawable.main_search_delete_text);
				state_button_clear = false;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	//// text listener di search dari edit text....
	private void initSearch() {
		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						// Single quotes are doubled before use, so o'b becomes o''b.
						keyword_search = txtSearch.getText().toString().replace("'", "''");
						if(keyword_search.equals("")) { // kalo kosong akan di load semua
							loadMacAddress(typeMacAddr, "");
						} else { // load sesuai keyword
							loadMacAddress(typeMacAddr,keyword_search);
							// toggleSoftInput flips the keyboard's visibility and runs only after
							// a non-empty search.
							keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
							btnSearchClear.setImageResource(R.drawable.main_search_refresh_text);
							state_button_clear = true;
						}
					} catch (RuntimeException r) {
						r.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true consumes the three handled actions; other actions return
					// false so default handling continues.
					return true;
				}
				return false;
			}
		});
	}

	private void loadMacAddress(String typeMacAddr, String keyword) {
		try {
			// The database adapter is initialized on each load, before the table is read.
			DBAdapter.init(this);
			ArrayAdapter<String> adapter = null;
			ArrayList<String> data = new ArrayList<String>();

			if (typeMacAddr.equals("Mac Addr Whitelist")) {
				List<String> mWhitelist = DBAdapter.getAll_Mac_Addr_Whitelist();

				// Each stored entry is decrypted on its own; one failing entry is logged and
				// skipped without dropping the rest.
				for (int i = 0; i < mWhitelist.size(); i++) {
					try {
						byte decryptedData[];
						String encryptData = mWhitelist.get(i);
						decryptedData = decryptMacAddr.decrypt(encryptData);

						// The decrypted bytes are turned into text with the platform default
						// charset.
						String mWhitelist_Decrypted = new String(decryptedData);

						if (keyword.equals("")) {
							data.add(mWhitelist_Decrypted);
						} else {
							if (containsIgnoreCase(mWhitelist_Decrypted,keyword)) {
								data.add(mWhitelist_Decrypted);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, android.R.id.text1,
						data);
			}
			// For any kind other than the whitelist, adapter is still null here, which empties the
			// list.
			listView.setAdapter(adapter);
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Case-insensitive substring test: Pattern.LITERAL treats regex characters in searchStr as
	 * plain text, so "AA:bb" is found in "00:aa:BB:11". An empty searchStr matches anything, even
	 * a null str; otherwise a null or empty str gives false.
	 */
	public boolean containsIgnoreCase(String str, String searchStr) {
		if(searchStr.equals("")) {
			return true;
		} else {
			if(str == null || searchStr == null || str.equals("")) return false;
			// initialize the pattern with search criteria and enable Case Insensitive mode
			Pattern pattern = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);

			// search pattern using find() method to find search string
			Matcher matcher = pattern.matcher(str);

			// if pattern found then returns if find() method returns true
			// that means even if contains one instance of search string
			// then method will return true else false
			return matcher.find();
		}
	}

	protected void onResume() {
		super.onResume();

		// Static flag shared by the activities; the next activity's onResume runs after this
		// onPause, so it stays true while the app is in front.
		KnowMainApplication.statusRunningApp = true;
	}

	protected void onPause() {
		super.onPause();

		KnowMainApplication.statusRunningApp = false;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return new SimpleFactory().onCreateView(name, context, attrs );
	}
	
	/**
	 * Called from onCreate after initComponentUI; the back bar finishes the activity with the
	 * slide-right animation.
	 */
	public void initButtonBack() {
		LinearLayout btBack = (LinearLayout) findViewById(R.id.about_back_ll);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				MacAddressActivity.this.overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);
			}
		});
	}
}
