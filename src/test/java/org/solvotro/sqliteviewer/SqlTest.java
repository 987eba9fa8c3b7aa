/*
 * Drives MainActivity's SQL panel, command history, column filter and database export and import,
 * most tests starting from the sample's person rows. openPerson and run wrap the common steps:
 * open the sample, load person, type a statement, run it and wait for the load indicator to go.
 * The history test seeds the sqlhistory database before the activity starts, and the export test
 * calls FileUtil directly on an app database.
 */
package org.solvotro.sqliteviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SqlTest {

	static MainActivity openPerson() {
		MainActivity activity = Ui.openSample();
		Ui.tapAndWait(activity, R.id.tabletableview, "person");
		return activity;
	}

	/**
	 * Types the statement, presses run, then waits up to 200 × 25 ms for the load indicator to go;
	 * if no load starts, the wait ends at once.
	 */
	static void run(MainActivity activity, String sql) {
		((EditText) activity.findViewById(R.id.sqledit)).setText(sql);
		activity.findViewById(R.id.runsqlbt).performClick();
		Ui.waitForData(activity);
	}

	@Test
	public void keywordButtonsInsertAtTheCursorClearAndRestore() {
		MainActivity activity = openPerson();
		Ui.tap(activity, R.id.sqlbt);
		assertTrue(Ui.shown(activity, R.id.sqlll));
		List<String> words = Ui.rows(activity, R.id.rootflow);
		// 31 entries: 26 keyword buttons from SELECT to %, a non-button at index 26, then the
		// table name and its three columns.
		assertEquals(31, words.size());
		assertEquals(Arrays.asList("SELECT", "UPDATE"), words.subList(0, 2));
		assertEquals(Arrays.asList("%", "", "person", "id", "name", "age"), words.subList(25, 31));
		assertFalse(((ViewGroup) activity.findViewById(R.id.rootflow)).getChildAt(26) instanceof Button);

		EditText edit = (EditText) activity.findViewById(R.id.sqledit);
		edit.setText("SELECT name FROM person");
		// The cursor sits after 'SELECT'. Each tapped word goes in at the cursor with a space on
		// each side, and the cursor moves past it: ' DISTINCT ' goes in at 6 and ' age ' at 16,
		// which makes the two double spaces checked below.
		edit.setSelection(6);
		Ui.find(activity.findViewById(R.id.rootflow), "DISTINCT").performClick();
		Ui.find(activity.findViewById(R.id.rootflow), "age").performClick();
		assertEquals("SELECT DISTINCT  age  name FROM person", edit.getText().toString());

		Ui.tap(activity, R.id.clearsqlbt);
		assertEquals("", edit.getText().toString());
		// Restore brings back the table's SELECT * statement, not the text that was cleared.
		Ui.tap(activity, R.id.restoresqlbt);
		assertEquals("SELECT * FROM person", edit.getText().toString());
	}

	@Test
	public void runQueryThenUpdateAndReload() {
		MainActivity activity = openPerson();
		run(activity, "SELECT name FROM person WHERE id > 10");
		// A successful SELECT closes the SQL panel; the 110 rows with id above 10 still fill 2
		// pages.
		assertFalse(Ui.shown(activity, R.id.sqlll));
		assertEquals("Total : 110", Ui.text(activity, R.id.totaltext));
		assertEquals("2", Ui.text(activity, R.id.datapagetext));
		assertEquals("name", Ui.rows(activity, R.id.datatableview).get(0));
		assertEquals("Person 11", Ui.rows(activity, R.id.datatableview).get(1));

		run(activity, "UPDATE person SET name = 'Zed' WHERE id = 1");
		// The UPDATE reports 'Success!' and offers a reload button named after the current table.
		assertEquals("Success!", Ui.text(activity, R.id.exptext));
		assertEquals("  reload person  ", Ui.text(activity, R.id.reloadbt));
		activity.findViewById(R.id.reloadbt).performClick();
		Ui.waitForData(activity);
		assertEquals("1|Zed|22", Ui.rows(activity, R.id.datatableview).get(1));
		assertEquals("Total : 120", Ui.text(activity, R.id.totaltext));
	}

	@Test
	public void failingStatementsShowTheirErrorAndEmptyRunsNothing() {
		MainActivity activity = openPerson();
		run(activity, "UPDATE person SET name = NULL WHERE id = 1");
		assertTrue(Ui.shown(activity, R.id.exptext));
		// The sample's name column rejects NULL, so SQLite's constraint message is shown; it also
		// serves as the assertion message.
		assertTrue(Ui.text(activity, R.id.exptext), Ui.text(activity, R.id.exptext).contains("NOT NULL constraint failed"));

		run(activity, "SELEC name FROM person");
		assertTrue(Ui.text(activity, R.id.exptext), Ui.text(activity, R.id.exptext).contains("syntax error"));

		Ui.tap(activity, R.id.sqlbt);
		((EditText) activity.findViewById(R.id.sqledit)).setText("  ");
		Ui.tap(activity, R.id.runsqlbt);
		assertFalse(Ui.shown(activity, R.id.loadtext));
		assertTrue(Ui.shown(activity, R.id.sqlll));
	}

	@Test
	public void historyListsTheLast20DistinctCommands() {
		SQLiteDatabase history = DbUtil.getDb("sqlhistory", RuntimeEnvironment.getApplication());
		// Seeds 22 commands, 'SELECT 1' to 'SELECT 22', in id order, before the activity reads the
		// history.
		history.execSQL("create table HISTORY (id INTEGER PRIMARY KEY,content)");
		for (int i = 1; i <= 22; i++) {
			history.execSQL("insert into HISTORY (content) values ('SELECT " + i + "')");
		}
		history.close();
		MainActivity activity = openPerson();
		run(activity, "SELECT 5");
		run(activity, "SELECT 'it''s'");

		Ui.tap(activity, R.id.historybt);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Recent 20 Commands", shadowOf(dialog).getTitle().toString());
		// The dialog's view is a ScrollView whose first child holds one view per command.
		ViewGroup list = (ViewGroup) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals(20, list.getChildCount());
		// Newest first, each command once: 'it''s', then 5, then 22 down to 6 make 19 entries, and
		// since 5 is already listed the 20th is 'SELECT 4'.
		assertTrue(Ui.texts(list).startsWith("SELECT 'it''s'|SELECT 5|SELECT 22|SELECT 21|"));
		assertEquals("SELECT 4", Ui.texts(list.getChildAt(19)));
		// Tapping an entry puts it in the editor and closes the dialog.
		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SELECT 5", Ui.text(activity, R.id.sqledit));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void filterShowsOnlyCheckedColumns() {
		MainActivity activity = openPerson();
		Ui.tap(activity, R.id.filterbt);
		assertTrue(Ui.shown(activity, R.id.filterll));
		ViewGroup checks = (ViewGroup) activity.findViewById(R.id.filtertableview);
		assertEquals(Arrays.asList("id", "name", "age"), Ui.rows(activity, R.id.filtertableview));
		for (int i = 0; i < 3; i++) {
			assertTrue(((CheckBox) ((ViewGroup) checks.getChildAt(i)).getChildAt(0)).isChecked());
		}
		((CheckBox) Ui.find(checks, "id")).setChecked(false);
		((CheckBox) Ui.find(checks, "age")).setChecked(false);
		// With only name checked, the rows show that column alone, while the total stays 120.
		activity.findViewById(R.id.runfilterbt).performClick();
		Ui.waitForData(activity);
		assertFalse(Ui.shown(activity, R.id.filterll));
		assertEquals("Total : 120", Ui.text(activity, R.id.totaltext));
		assertEquals(Arrays.asList("name", "Person 1"), Ui.rows(activity, R.id.datatableview).subList(0, 2));

		((CheckBox) Ui.find(checks, "name")).setChecked(false);
		// With no column checked nothing loads, and the columns already shown stay.
		Ui.tap(activity, R.id.runfilterbt);
		assertFalse(Ui.shown(activity, R.id.loadtext));
		assertEquals("name", Ui.rows(activity, R.id.datatableview).get(0));
	}

	@Test
	public void exportThenImportTheAppDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase app = context.openOrCreateDatabase("idlebrave", 0, null);
		app.execSQL("CREATE TABLE score (points INTEGER)");
		app.close();
		File dbFile = context.getDatabasePath("idlebrave");

		FileUtil.exportDb(context, "idlebrave");
		// The export is written to the root of public external storage as the name plus '_', byte
		// for byte the same as the database.
		File exported = new File(Environment.getExternalStoragePublicDirectory(""), "idlebrave_");
		assertArrayEquals(Files.readAllBytes(dbFile.toPath()), Files.readAllBytes(exported.toPath()));

		File other = new File(context.getCacheDir(), "backup.db");
		SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(other, null);
		made.execSQL("CREATE TABLE level (name TEXT)");
		made.close();
		FileUtil.importDb(context, new Intent().setData(Uri.fromFile(other)), "idlebrave");
		assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(dbFile.toPath()));
	}
}
