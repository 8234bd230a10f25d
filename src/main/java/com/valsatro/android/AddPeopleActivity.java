/*
 * Builds a new conversation from a title, a category and up to four person names. Categories come
 * from the JSON text stored under "datacategories" and fill a spinner, with a placeholder entry
 * always at the top. Person rows are inflated one at a time into a container, and indexLayout
 * counts them. When the proceed menu item is chosen, the filled rows are read back, the title and
 * category are checked, and the data is passed to CreateConversationActivity.
 */
package com.valsatro.android;

import adapter.SpinnerCategoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.ConversationCategory;
import model.People;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Utils;

public class AddPeopleActivity extends AppCompatActivity {
	private EditText editTextTitle;
	private LinearLayout mlinearLayout;
	private Button btnAddPeople;
	private ArrayList<People> arrPersons = new ArrayList<People>();
	/**
	 * Number of person rows added so far, from 0 to 4; it is both the insertion index for the next
	 * row and the bound used when reading the rows back.
	 */
	private int indexLayout = 0;
	private SpinnerCategoryAdapter adapter;
	private Spinner mSpinner;
	private ArrayList<ConversationCategory> mArrayList = new ArrayList<ConversationCategory>();
	private ArrayList<People> mPeopleArrayList = new ArrayList<People>();
	/**
	 * Indexed by row position, so row i always gets colour i; up to four rows means at least four
	 * entries are read.
	 */
	String[] peopleColors;

	private String categoryId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the title field can
		// take focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_add_people);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.add_people));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		peopleColors = getResources().getStringArray(R.array.peoplecolors);	
		
		editTextTitle = findViewById(R.id.editTextTitle);
		mSpinner = findViewById(R.id.SpinnerCategory);
		btnAddPeople = findViewById(R.id.btnAddPeople);
		mlinearLayout = findViewById(R.id.framePeople);

		// Adds one row before any tap, so the screen starts with a single person field.
		addPeople();

		try {
			// Added before parsing so it stays first even when the stored data is empty or fails
			// to parse.
			mArrayList.add(new ConversationCategory("0", "Select Category",
					true));
			String data = Utils.getData(this, "datacategories");
			// An empty stored string skips parsing; a malformed entry throws into the catch below
			// and keeps the entries already added, e.g. if the third object lacks "name" the list
			// holds the placeholder plus the first two.
			if (!data.isEmpty()) {
				JSONArray mArray = new JSONArray(data);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject jsonObject = mArray.getJSONObject(i);
					mArrayList.add(new ConversationCategory(jsonObject
							.getString("id"), jsonObject.getString("name"),
							false));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new SpinnerCategoryAdapter(this, R.layout.row_spinner,
				mArrayList);

		mSpinner.setAdapter(adapter);

		// Spinner click listener
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// On selecting a spinner item
				categoryId = ((TextView) view
						.findViewById(R.id.txtSpinner)).getTag().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		findViewById(R.id.btnAddPeople).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addPeople();
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_people, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_proceed:

			// Rebuild the list so repeated attempts don't duplicate people
			mPeopleArrayList.clear();

			// Assumes each child is a row LinearLayout whose first child is the name EditText, as
			// inflated by addPeople.
			for (int i = 0; i < indexLayout; i++) {

				LinearLayout mlinear = (LinearLayout) mlinearLayout
						.getChildAt(i);
				EditText editText = (EditText) mlinear.getChildAt(0);

				// Blank rows are skipped, but id and colour still use the row index, so names only
				// in rows 0 and 2 get ids "0" and "2" and colours 0 and 2.
				if(!editText.getText().toString().trim().isEmpty()){
					try {
						// The name is URL-encoded as UTF-8 and "+" is turned into "%20", so "Ann
						// Lee" is stored as "Ann%20Lee".
						People people = new People(
								i + "",
								URLEncoder
										.encode(editText.getText().toString(),
												"UTF-8").replace("+", "%20"),
								peopleColors[i],
								false);
						mPeopleArrayList.add(people);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			Utils.hideKeyboard(AddPeopleActivity.this);

			// Both checks run, so the title error and the category alert can appear together.
			boolean canProceed = true;

			if (editTextTitle.getText().toString().trim().isEmpty()) {
				editTextTitle.setError(getString(R.string.field_cant_be_empty));
				canProceed = false;
			} 

			if (categoryId.isEmpty() || categoryId.equals("-1")) {				
				Utils.alert("Select a category!", this);				
				canProceed = false;
			} 			
			
			if (canProceed) {
				Intent intentCreateSpeak = new Intent(this,
						CreateConversationActivity.class);
				intentCreateSpeak.putExtra("peopleArrayList", mPeopleArrayList);
				intentCreateSpeak.putExtra("category_id", categoryId);
				intentCreateSpeak.putExtra("title_conversation", editTextTitle
						.getText().toString().trim());
				startActivity(intentCreateSpeak);
				// Finishing means Back from the next screen does not return to this form.
				finish();

			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addPeople() {

		// When the fourth row is added the button is hidden, so the toast branch is reached only
		// if addPeople is called some other way.
		if (indexLayout < 4) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout myLinear = (LinearLayout) inflater.inflate(
					R.layout.row_add_person, null);
			EditText editTextPerson = myLinear
					.findViewById(R.id.editTextPerson);
			mlinearLayout.addView(myLinear, indexLayout);
			editTextPerson.setHint("Person " + (indexLayout + 1));
			indexLayout++;
			if (indexLayout == 4) {
				btnAddPeople.setVisibility(View.GONE);
			}
		} else
			Utils.showToast(this, "You can only add 4 people!");
	}
}
