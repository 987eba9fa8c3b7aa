/*
 * Browses an SQLite database picked with a file chooser, or the bundled "sample" asset opened
 * through DbUtil.getDbAsset, and shows its tables, query results and SQL history. showAllTable
 * lists tables and views. Tapping one, running typed SQL, or applying a column filter goes through
 * showTableData, which queues a DataGetter on a single worker thread. The worker opens its own
 * database and cursor and posts a Message to dataHandler, which runs on the main thread, swaps
 * them into db and tableCursor, and computes the page count. loadDataPage then draws 100 rows per
 * page from tableCursor using the shared fields dataCount, dataPage and currPage, which the paging
 * buttons change.
 */
package org.solvotro.sqliteviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
	/**
	 * Database and cursor of the result now on screen; only dataHandler replaces them, and it
	 * closes the previous pair first.
	 */
	SQLiteDatabase db;
	Cursor tableCursor;
	/**
	 * Column headers of tableCursor, read once when the cursor is installed; loadDataPage indexes
	 * it by cursor column.
	 */
	String[] columnNames;
	/**
	 * True while the bundled "sample" asset is open; showAllTable and DataGetter then do not use
	 * dbPath.
	 */
	boolean isSample;
	/**
	 * Set by showTableData for each query. While it is true, loadDataPage keeps the existing
	 * filter checkboxes and DataGetter leaves lastSql alone, so a filter always wraps the last
	 * unfiltered query.
	 */
	boolean byFilter;
	String dbPath;
	String expMsg;
	String tbName;
	/**
	 * Last unfiltered statement: "SELECT * FROM name" for a table tap (name unquoted) or the typed
	 * SQL. The filter uses it as a subquery, and the restore button puts it back in the editor.
	 */
	String lastSql;
	/**
	 * Row count of the shown result, the number of 100-row pages, and the 1-based page on screen.
	 */
	int dataCount;
	int dataPage;
	int currPage;
	// runs the queries one at a time, in the order they were asked for
	ExecutorService dataExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Created with the activity, so handleMessage runs on the main thread. Each message comes from
	 * a DataGetter: an empty "expMsg" means success, and then msg.obj holds the getter.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			expMsg = msg.getData().getString("expMsg");
			if (expMsg.equals("")) {
				// the query's own database and cursor replace the shown ones here, on the main
				// thread, so that paging never reads a cursor that a worker is closing
				DataGetter getter = (DataGetter) msg.obj;
				if(tableCursor != null && !tableCursor.isClosed()){
					tableCursor.close();
				}
				if(db != null && db.isOpen()){
					db.close();
				}
				db = getter.queryDb;
				tableCursor = getter.tmpCursor;
				columnNames = tableCursor.getColumnNames();
			}
			// On failure tableCursor is still the previous result (or null before any success), so
			// the counts below come from that cursor.
			dataCount = tableCursor != null ? tableCursor.getCount() : 0;
			// Ceiling division into 100-row pages: 250 rows give 2 + 1 = 3 pages, 200 rows give 2,
			// and 0 rows give 0.
			if (dataCount % 100 == 0)
				dataPage = dataCount / 100;
			else
				dataPage = (dataCount / 100) + 1;
			currPage = 1;
			((TextView) findViewById(R.id.datapagetext)).setText(String
					.valueOf(dataPage));
			((TextView) findViewById(R.id.currpagetext)).setText(String
					.valueOf(currPage));
			((TextView) findViewById(R.id.totaltext)).setText("Total : " + dataCount);
			if (expMsg.equals("")) {
				loadDataPage(1);
				// A result with no columns gets a Success note and a button to reload the table.
				// This must run after loadDataPage, because that method hides both views.
				if (tableCursor.getColumnCount() == 0) {
					findViewById(R.id.exptext).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.exptext)).setText("Success!");
					((Button) findViewById(R.id.reloadbt))
							.setText("  reload " + tbName + "  ");
					UIUtil.setViewSize_Linear(MainActivity.this, R.id.reloadbt,
							-1.0, 0.07);
					findViewById(R.id.reloadbtll).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.exptext).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.exptext)).setText(expMsg);
			}
			((ViewFlipper) findViewById(R.id.tableflipper))
					.setDisplayedChild(1);
			// Hides the loading label that showTableData showed and brings back the data and
			// paging bars that showAllTable hid.
			findViewById(R.id.loadtext).setVisibility(View.GONE);
			findViewById(R.id.databtll).setVisibility(View.VISIBLE);
			findViewById(R.id.pagingll).setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AdView adView = (AdView) this.findViewById(R.id.bannerad);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// UIUtil sets each view's bounds or size from the given numbers before any listeners are
		// attached.
		UIUtil.setViewBounds(this, R.id.initbt, 0.2, 0.42, 0.6, 0.1);
		UIUtil.setViewBounds(this, R.id.hint1text, 0, 0.53, 1, 0.1);
		UIUtil.setViewBounds(this, R.id.opensamplebt, 0.25, 0.65, 0.5, 0.08);
		UIUtil.setViewSize_Linear(this, R.id.tablebt, 0.98, 0.07);
		UIUtil.setViewSize_Linear(this, R.id.databt, 0.62, 0.07);
		UIUtil.setViewSize_Linear(this, R.id.filterbt, 0.14, 0.07);
		UIUtil.setViewSize_Linear(this, R.id.sqlbt, 0.18, 0.07);
		UIUtil.setViewSize_Linear(this, R.id.filtervscroll, 0.8, 0.4);
		UIUtil.setViewSize_Linear(this, R.id.reloadbt, -1.0, 0.07);
		UIUtil.setViewSize_Linear(this, R.id.prevbt, 0.13, 0.05);
		UIUtil.setViewSize_Linear(this, R.id.nextbt, 0.13, 0.05);
		UIUtil.setViewSize_Linear(this, R.id.firstbt, 0.13, 0.05);
		UIUtil.setViewSize_Linear(this, R.id.lastbt, 0.13, 0.05);
		((Button) findViewById(R.id.initbt))
				.setOnClickListener(new View.OnClickListener() {
					// Both this button and tablebt open the file chooser with request code 2;
					// onActivityResult reads only the returned intent.
					public void onClick(View arg0) {
						startActivityForResult(new Intent(MainActivity.this,
								FileChooserActivity.class), 2);
					}
				});
		((Button) findViewById(R.id.opensamplebt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						// isSample must be set before showAllTable, which then ignores dbPath.
						isSample = true;
						((Button) findViewById(R.id.tablebt))
								.setText("sample");
						findViewById(R.id.tablebt).setVisibility(View.VISIBLE);
						findViewById(R.id.initbt).setVisibility(View.GONE);
						findViewById(R.id.hint1text).setVisibility(View.GONE);
						findViewById(R.id.opensamplebt).setVisibility(
								View.GONE);
						showAllTable(isSample, dbPath);
					}
				});
		((Button) findViewById(R.id.tablebt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						startActivityForResult(new Intent(MainActivity.this,
								FileChooserActivity.class), 2);
					}
				});
		((Button) findViewById(R.id.databt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						showAllTable(isSample, dbPath);
					}
				});
		((Button) findViewById(R.id.sqlbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Each open rebuilds the palette from scratch: SQL words and symbols, an
						// empty entry as a spacer, the current table name, then that table's
						// column names.
						findViewById(R.id.sqlll).setVisibility(View.VISIBLE);
						final ViewGroup flowContainer = (ViewGroup) findViewById(R.id.rootflow);
						flowContainer.removeAllViews();
						List<String> sqlKeywords = new ArrayList<String>();
						sqlKeywords.add("SELECT");
						sqlKeywords.add("UPDATE");
						sqlKeywords.add("INSERT");
						sqlKeywords.add("DELETE");
						sqlKeywords.add("FROM");
						sqlKeywords.add("WHERE");
						sqlKeywords.add("AND");
						sqlKeywords.add("OR");
						sqlKeywords.add("DISTINCT");
						sqlKeywords.add("IN");
						sqlKeywords.add("LIMIT");
						sqlKeywords.add("INTO");
						sqlKeywords.add("VALUES");
						sqlKeywords.add("SET");
						sqlKeywords.add("ORDER");
						sqlKeywords.add("BY");
						sqlKeywords.add("ASC");
						sqlKeywords.add("DESC");
						sqlKeywords.add("LIKE");
						sqlKeywords.add("*");
						sqlKeywords.add(",");
						sqlKeywords.add(">");
						sqlKeywords.add("<");
						sqlKeywords.add("=");
						sqlKeywords.add("( )");
						sqlKeywords.add("%");
						sqlKeywords.add("");
						sqlKeywords.add(tbName);
						// Opens a separate connection on the main thread only to read the column
						// names of tbName, and closes it before the buttons are built.
						SQLiteDatabase tmpDb;
						if (isSample) {
							tmpDb = DbUtil.getDbAsset("sample", MainActivity.this);
						} else {
							tmpDb = DbUtil.getDb(dbPath, MainActivity.this);
						}
						Cursor tmpCursor = tmpDb.rawQuery("select * from " + quotedName(tbName), null);
						String[] tmpColumnArr = tmpCursor.getColumnNames();
						for (int i = 0; i < tmpColumnArr.length; i++) {
							sqlKeywords.add(tmpColumnArr[i]);
						}
						tmpCursor.close();
						tmpDb.close();
						for (int i = 0; i < sqlKeywords.size(); i++) {
							// The empty entry becomes a full-width, 3-pixel-high blank view, which
							// breaks the flow between the fixed words and the table's own names.
							if (sqlKeywords.get(i).equals("")) {
								TextView tv = new TextView(MainActivity.this);
								LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 3);
								tv.setLayoutParams(layoutParam);
								flowContainer.addView(tv);
							} else {
								final Button bt = new Button(MainActivity.this);
								bt.setText(sqlKeywords.get(i));
								LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								bt.setLayoutParams(layoutParam);
								bt.setTextSize(15);
								flowContainer.addView(bt);
								bt.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										// Inserts the word at the caret with a space on each side
										// and moves the caret past the trailing space. With
										// "SELECT" and the caret at 6, tapping FROM gives "SELECT
										// FROM " and caret 4 + 6 + 2 = 12.
										int currIdx = ((EditText) findViewById(R.id.sqledit))
												.getSelectionEnd();
										System.out.println("index=" + currIdx);
										String currText = ((EditText) findViewById(R.id.sqledit))
												.getText().toString();
										((EditText) findViewById(R.id.sqledit))
												.setText(currText.substring(0,
														currIdx)
														+ " "
														+ bt.getText()
																.toString()
														+ " "
														+ currText
																.substring(currIdx));
										((EditText) findViewById(R.id.sqledit))
												.setSelection(bt.getText()
														.toString().length()
														+ currIdx + 2);
									}
								});
							}
						}
						UIUtil.setViewSize_Linear(MainActivity.this,
								R.id.rootscroll, 1.0, 0.3);
					}
				});
		((Button) findViewById(R.id.runsqlbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Blank or whitespace-only text runs nothing and leaves the panel open.
						if (!"".equals(((TextView) findViewById(R.id.sqledit))
								.getText().toString().trim())) {
							// Mode 1 treats the text as a full statement, which DataGetter also
							// records in the history database.
							showTableData(((TextView) findViewById(R.id.sqledit))
									.getText().toString(), 1, false);
							findViewById(R.id.sqlll).setVisibility(View.GONE);
						}
					}
				});
		((Button) findViewById(R.id.reloadbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Shown after a no-column result; re-reads the whole table by name in mode
						// 0.
						showTableData(tbName, 0, false);
					}
				});
		((Button) findViewById(R.id.clearsqlbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						((EditText) findViewById(R.id.sqledit)).setText("");
					}
				});
		((Button) findViewById(R.id.restoresqlbt))
				.setOnClickListener(new View.OnClickListener() {
					// Puts back lastSql, the last unfiltered statement, not the last filter query.
					public void onClick(View arg0) {
						((TextView) findViewById(R.id.sqledit)).setText(lastSql);
					}
				});
		((Button) findViewById(R.id.historybt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						LinearLayout btLL = new LinearLayout(MainActivity.this);
						btLL.setOrientation(LinearLayout.VERTICAL);
						ScrollView sv = new ScrollView(MainActivity.this);
						sv.addView(btLL);
						final AlertDialog alertDialog = new AlertDialog.Builder(
								MainActivity.this).setView(sv).create();
						alertDialog.setTitle("Recent 20 Commands");
						SQLiteDatabase tmpDb = DbUtil
								.getDb("sqlhistory", MainActivity.this);
						// Creating HISTORY throws once the table exists; the exception is printed
						// and ignored, so this acts as create-if-missing.
						try {
							tmpDb
									.execSQL("create table HISTORY (id INTEGER PRIMARY KEY,content)");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Prunes every entry whose text is not among the 20 distinct texts that
						// the next query lists, which keeps the history bounded.
						tmpDb
								.execSQL("delete from HISTORY where content not in(select distinct(content) from HISTORY order by id desc limit 20)");
						Cursor historyCursor = tmpDb
								.rawQuery(
										"select distinct(content) from HISTORY order by id desc limit 20",
										null);
						if (historyCursor.getCount() != 0) {
							historyCursor.moveToFirst();
							for (int j = 0; j < historyCursor.getCount(); j++) {
								final Button bt = new Button(MainActivity.this);
								System.out.println(historyCursor.getString(0));
								bt.setText(historyCursor.getString(0));
								bt.setGravity(Gravity.START);
								// Tapping an entry copies it into the editor without running it
								// and closes the dialog.
								bt.setOnClickListener(new View.OnClickListener() {
									public void onClick(View arg0) {
										((EditText) findViewById(R.id.sqledit))
												.setText(bt.getText()
														.toString());
										alertDialog.dismiss();
									}
								});
								btLL.addView(bt);
								historyCursor.moveToNext();
							}
						}
						historyCursor.close();
						tmpDb.close();
						alertDialog.show();
						// The dialog window is sized after show() to the full screen width and 70%
						// of the height, e.g. 1344 px on a 1920 px tall screen.
						DisplayMetrics metrics = getResources()
								.getDisplayMetrics();
						alertDialog.getWindow().setLayout(metrics.widthPixels,
								(int) (metrics.heightPixels * 0.7));
					}
				});
		((ImageButton) findViewById(R.id.filterbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						findViewById(R.id.filterll).setVisibility(View.VISIBLE);
					}
				});
		((Button) findViewById(R.id.runfilterbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						findViewById(R.id.filterll).setVisibility(View.GONE);
						// Each row of filtertableview holds one CheckBox as its first child, as
						// loadDataPage builds it.
						TableLayout filterTl = (TableLayout) findViewById(R.id.filtertableview);
						int filterRow = filterTl.getChildCount();
						String filteredColumn = "";
						for (int i = 0; i < filterRow; i++) {
							TableRow filterTr = (TableRow) filterTl
									.getChildAt(i);
							CheckBox filterCheck = (CheckBox) filterTr
									.getChildAt(0);
							if (filterCheck.isChecked()) {
								filteredColumn += filterCheck.getText()
										.toString()
										+ ",";
							}
						}
						// With nothing checked, no query runs. Otherwise the trailing comma is
						// cut, so checks on a and b give "select a,b from (lastSql)", run in mode
						// 1 with filter true.
						if (!filteredColumn.equals("")) {
							filteredColumn = filteredColumn.substring(0,
									filteredColumn.length() - 1);
							System.out.println("lastSql=" + lastSql);
							showTableData("select " + filteredColumn	+ " from (" + lastSql + ")", 1, true);
						}
					}
				});
		((Button) findViewById(R.id.nextbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Paging only moves loadDataPage over the cursor already held; no query
						// runs.
						if (dataPage > currPage) {
							currPage++;
							loadDataPage(currPage);
							((TextView) findViewById(R.id.currpagetext))
									.setText(String.valueOf(currPage));
						}
					}
				});
		((Button) findViewById(R.id.prevbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (currPage > 1) {
							currPage--;
							loadDataPage(currPage);
							((TextView) findViewById(R.id.currpagetext))
									.setText(String.valueOf(currPage));
						}
					}
				});
		((Button) findViewById(R.id.firstbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (currPage != 1) {
							currPage = 1;
							loadDataPage(currPage);
							((TextView) findViewById(R.id.currpagetext))
									.setText(String.valueOf(1));
						}
					}
				});
		((Button) findViewById(R.id.lastbt))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (currPage != dataPage) {
							// Jumps to dataPage, the ceiling page count computed in dataHandler.
							currPage = dataPage;
							loadDataPage(currPage);
							((TextView) findViewById(R.id.currpagetext))
									.setText(String.valueOf(dataPage));
						}
					}
				});
	}

	/**
	 * Draws the given page of tableCursor into datatableview: a header of column names, then up to
	 * 100 rows. It needs tableCursor and columnNames installed by dataHandler, and dataCount set
	 * to the cursor's row count.
	 */
	public void loadDataPage(int page) {
		((ScrollView) findViewById(R.id.tablevscroll)).fullScroll(View.FOCUS_UP);
		((HorizontalScrollView) findViewById(R.id.tablehscroll))
				.fullScroll(View.FOCUS_UP);
		((ScrollView) findViewById(R.id.datavscroll)).fullScroll(View.FOCUS_UP);
		((HorizontalScrollView) findViewById(R.id.datahscroll))
				.fullScroll(View.FOCUS_UP);
		// Rows are 0-based cursor positions, so page 3 starts at 200.
		int start = (page - 1) * 100;
		TableLayout tl = (TableLayout) findViewById(R.id.datatableview);
		tl.removeAllViews();
		TableLayout filterTl = (TableLayout) findViewById(R.id.filtertableview);
		// A new unfiltered result rebuilds the filter list with one checked box per column. A
		// filtered result keeps the boxes, so the full column set and the user's choices stay.
		if (!byFilter)
			filterTl.removeAllViews();
		TableRow headerTr = new TableRow(this);
		headerTr.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		for (int j = 0; j < tableCursor.getColumnCount(); j++) {
			TextView t = new TextView(this);
			t.setText(columnNames[j]);
			TableRow.LayoutParams textLayout = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			textLayout.setMargins(15, 2, 15, 2);
			t.setTextSize(18);
			t.setTextColor(Color.BLACK);
			t.setLayoutParams(textLayout);
			headerTr.addView(t);
			if (!byFilter) {
				TableRow filterTr = new TableRow(this);
				filterTr.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				CheckBox filterCheck = new CheckBox(this);
				filterCheck.setText(columnNames[j]);
				filterCheck.setChecked(true);
				filterTr.addView(filterCheck);
				filterTl.addView(filterTr);
			}
		}
		tl.addView(headerTr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		if(tableCursor.getCount() != 0){
			tableCursor.moveToFirst();
			tableCursor.moveToPosition(start);			
			// Stops at dataCount: with 250 rows, page 3 starts at 200 and breaks at i = 50,
			// drawing rows 200 to 249.
			for (int i = 0; i < 100; i++) {
				if (start + i == dataCount)
					break;
				TableRow tr = new TableRow(this);
				// Even rows within the page are shaded.
				if (i % 2 == 0) {
					tr.setBackgroundColor(Color.parseColor("#EEEEEE"));
				}
				tr.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				for (int j = 0; j < tableCursor.getColumnCount(); j++) {
					TextView t = new TextView(this);
					// A cell that getString cannot read shows "(blob?)" instead of stopping the
					// page.
					try {
						t.setText(tableCursor.getString(j));
					} catch (Exception e) {
						t.setText("(blob?)");
					}
					t.setTextColor(Color.BLACK);
					TableRow.LayoutParams textLayout = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					textLayout.setMargins(15, 2, 15, 2);
					t.setLayoutParams(textLayout);
					tr.addView(t);
				}
				tl.addView(tr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				tableCursor.moveToNext();
			}
		}
		// Clears any message or reload button; dataHandler shows them again afterwards when
		// needed.
		findViewById(R.id.exptext).setVisibility(View.GONE);
		findViewById(R.id.reloadbtll).setVisibility(View.GONE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any non-null result intent counts as a chosen file, whatever the request or result code.
		// The start views are swapped for the table button, and isSample is cleared before
		// loading.
		if (intent != null) {
			findViewById(R.id.tablebt).setVisibility(View.VISIBLE);
			findViewById(R.id.initbt).setVisibility(View.GONE);
			findViewById(R.id.hint1text).setVisibility(View.GONE);
			findViewById(R.id.opensamplebt).setVisibility(View.GONE);
			isSample = false;
			loadTableName(this, intent);
		}
	}
	public void loadTableName(Context context, Intent data) {
		try {
			SQLiteDatabase db = DbUtil.getDb("tmpdb", this);
			db.close();
			Uri uri = data.getData();
			// The chooser's URI becomes a file path. A failure here or while listing tables is
			// shown as the exception text in exptext.
			File file = FileUtils.getFile(uri);
			dbPath = file.getAbsolutePath();
			((Button) findViewById(R.id.tablebt)).setText(dbPath);
			showAllTable(isSample, dbPath);
		} catch (Exception ex) {
			findViewById(R.id.exptext).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.exptext)).setText(ex.toString());
		}
	}

	/**
	 * Lists every table, a "-----" separator, then every view as buttons, each group sorted by
	 * name, on flipper child 0. Its queries run on the main thread over its own connection, which
	 * is closed at the end. The locals db and tableCursor shadow the fields, so the shown result
	 * is untouched.
	 */
	public void showAllTable(boolean sample, String src) {
		findViewById(R.id.reloadbtll).setVisibility(View.GONE);
		TableLayout tl = (TableLayout) findViewById(R.id.tabletableview);
		tl.removeAllViews();
		((ViewFlipper) findViewById(R.id.tableflipper)).setDisplayedChild(0);
		SQLiteDatabase db;
		if (sample) {
			db = DbUtil.getDbAsset("sample", this);
		} else {
			db = DbUtil.getDb(src, this);
		}
		Cursor tableCursor = db
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' order by name",
						null);
		if (tableCursor.getCount() != 0) {
			tableCursor.moveToFirst();
			for (int i = 0; i < tableCursor.getCount(); i++) {
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				Button b = new Button(this);
				final String tmpName = tableCursor.getString(0);
				b.setText(tmpName);
				b.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// A tap remembers the name in tbName for reload and the SQL palette, puts
						// an unquoted SELECT into the editor, and loads the table in mode 0, which
						// quotes the name.
						tbName = tmpName;
						((EditText) findViewById(R.id.sqledit))
								.setText("SELECT * FROM " + tmpName);
						showTableData(tmpName, 0, false);
					}
				});
				tr.addView(b);
				tl.addView(tr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				tableCursor.moveToNext();
			}
		}
		TableRow spTr = new TableRow(this);
		spTr.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		TextView spText = new TextView(this);
		spText.setText("  -----");
		spTr.addView(spText);
		tl.addView(spTr, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		Cursor viewCursor = db
				.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='view' order by name",
						null);
		if (viewCursor.getCount() != 0) {
			viewCursor.moveToFirst();
			for (int i = 0; i < viewCursor.getCount(); i++) {
				TableRow tr = new TableRow(this);
				tr.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				Button b = new Button(this);
				final String tmpName = viewCursor.getString(0);
				b.setText(tmpName);
				b.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						tbName = tmpName;
						((EditText) findViewById(R.id.sqledit))
								.setText("SELECT * FROM " + tmpName);
						showTableData(tmpName, 0, false);
					}
				});
				tr.addView(b);
				tl.addView(tr, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						TableLayout.LayoutParams.WRAP_CONTENT));
				viewCursor.moveToNext();
			}
		}
		findViewById(R.id.exptext).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.exptext)).setText("All Tables & Views:");
		// Hides the data and paging bars until dataHandler shows a result.
		findViewById(R.id.databtll).setVisibility(View.GONE);
		findViewById(R.id.pagingll).setVisibility(View.GONE);
		tableCursor.close();
		viewCursor.close();
		db.close();
	}

	// a table or view name as an SQL identifier, so that names with spaces or quotes work
	static String quotedName(String name) {
		// Doubles embedded double quotes, so my"t becomes "my""t".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Queues one query. fullSql 0 means sql is a table or view name to select in full; 1 means sql
	 * is a complete statement. byFilter is a shared field read when the worker runs and when the
	 * page draws, so it reflects the most recent call.
	 */
	public void showTableData(String sql, int fullSql, boolean filter) {
		byFilter = filter;
		if (fullSql == 0) {
			((TextView) findViewById(R.id.databt)).setText(sql);
		}
		findViewById(R.id.loadtext).setVisibility(View.VISIBLE);
		// The single-thread executor runs queries in submit order, and each result replaces the
		// previous one when its message arrives.
		dataExecutor.execute(new DataGetter(sql, fullSql, dataHandler));
	}

	/**
	 * Runs one query on the worker thread with its own connection. tableName holds a table name in
	 * mode 0 and the full SQL in mode 1.
	 */
	class DataGetter implements Runnable {
		String tableName;
		Handler dataHandler;
		int fullSql;
		// this query's own database and cursor, which dataHandler puts in place
		SQLiteDatabase queryDb;
		Cursor tmpCursor;

		public DataGetter(String tableName, int fullSql, Handler dataHandler) {
			this.dataHandler = dataHandler;
			this.tableName = tableName;
			this.fullSql = fullSql;
		}

		@Override
		public void run() {
			try{
				// isSample, dbPath and byFilter are read here, when the getter runs, not when it
				// was queued.
				if (isSample) {
					queryDb = DbUtil.getDbAsset("sample", MainActivity.this);
				} else {
					queryDb = DbUtil.getDb(dbPath, MainActivity.this);
				}
				// With a fullSql other than 0 or 1, tmpCursor stays null and the getCount call
				// below throws into the error path.
				if (fullSql == 0) {
					tmpCursor = queryDb.rawQuery("SELECT * FROM " + quotedName(tableName), null);
					System.out.println("sql=SELECT * FROM " + tableName);
					if (!byFilter)
						lastSql = "SELECT * FROM " + tableName;
				}else if(fullSql == 1){
					// A statement is saved to the sqlhistory database before it runs, so one that
					// fails is still listed. Single quotes are doubled for the literal, so it's
					// becomes it''s.
					SQLiteDatabase tmpDb = DbUtil
							.getDb("sqlhistory", MainActivity.this);
					try {
						tmpDb
								.execSQL("create table HISTORY (id INTEGER PRIMARY KEY,content)");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						tmpDb.execSQL("insert into HISTORY (content) values ('"
									+ tableName.replace("'", "''") + "')");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					tmpDb.close();
					tmpCursor = queryDb.rawQuery(tableName, null);
					System.out.println("sql=" + tableName);
					if (!byFilter)
						lastSql = tableName;
				}
				// rawQuery runs the statement at the first getCount(): run it here, inside the try
				tmpCursor.getCount();
		    	// Success passes the getter itself in msg.obj, so dataHandler can take queryDb and
		    	// tmpCursor.
		    	Message msg = new Message();
				msg.obj = this;
				Bundle data = new Bundle();
				data.putString("expMsg", "");
				msg.setData(data);
				dataHandler.sendMessage(msg);
			}catch(Exception ex){
				// On failure this getter's own connection is closed, and the message carries no
				// getter, so dataHandler keeps the result already shown.
				if (tmpCursor != null) {
					tmpCursor.close();
				}
				if (queryDb != null) {
					queryDb.close();
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("expMsg", ex.toString());
				msg.setData(data);
				dataHandler.sendMessage(msg);
			}

		}
	}
	@Override
	protected void onDestroy() {
		// shutdownNow drops queued getters and interrupts a running one before the activity goes
		// away.
		dataExecutor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the SQL panel, then the filter panel. From the
		// data view (child 1) it returns to the table list, which is read again. On the list it
		// asks before finishing.
		if (findViewById(R.id.sqlll).getVisibility() == View.VISIBLE) {
			findViewById(R.id.sqlll).setVisibility(View.GONE);
		} else if (findViewById(R.id.filterll).getVisibility() == View.VISIBLE) {
			findViewById(R.id.filterll).setVisibility(View.GONE);
		} else if (((ViewFlipper) findViewById(R.id.tableflipper))
				.getDisplayedChild() == 1) {
			showAllTable(isSample, dbPath);
		} else if (((ViewFlipper) findViewById(R.id.tableflipper))
				.getDisplayedChild() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
					.create();
			alertDialog.setTitle("Quit?");
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		} else {
			super.onBackPressed();
		}
	}
}
