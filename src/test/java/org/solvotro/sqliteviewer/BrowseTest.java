/*
 * Drives MainActivity through browsing on Robolectric's simulated Android, using Ui's helpers to
 * tap views, idle the main looper and read the texts on screen. Each test starts its own activity,
 * most through the bundled sample, and checks the screen after each step: the start controls, the
 * list of tables and views, paged rows, the round trip through the file chooser, and the order in
 * which back closes things. Rows load on another thread, so every step that loads data goes
 * through waitForData or tapAndWait before any rows are read.
 */
package org.solvotro.sqliteviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ipaulpro.afilechooser.FileChooserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void launchShowsOnlyTheOpenButtonsAndHint() {
		// setupActivity takes the activity through create, start and resume, so the first screen
		// is laid out before its texts are gathered; hidden views add nothing to the string.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Open Database\nPick an SQLite database file to browse\nOpen Sample\n",
				Ui.visibleTexts(activity.findViewById(android.R.id.content)));
	}

	@Test
	public void openSampleListsTablesThenViews() {
		MainActivity activity = Ui.openSample();
		// Opening a database hides all three start controls, so the check fails if any one of them
		// is still visible.
		assertFalse(Ui.shown(activity, R.id.initbt) || Ui.shown(activity, R.id.hint1text)
				|| Ui.shown(activity, R.id.opensamplebt));
		assertEquals("sample", Ui.text(activity, R.id.tablebt));
		assertEquals("All Tables & Views:", Ui.text(activity, R.id.exptext));
		// Tables come first, then the '  -----' divider row, then views: the sample has three
		// tables and one view.
		assertEquals(Arrays.asList("android_metadata", "note", "person", "  -----", "adults"),
				Ui.rows(activity, R.id.tabletableview));
	}

	@Test
	public void openFilePickedInTheChooser() throws Exception {
		// The chooser opens at external storage and lists that folder's entries, so the test
		// database goes into a dbs folder there.
		File folder = new File(Environment.getExternalStorageDirectory(), "dbs");
		folder.mkdirs();
		File file = new File(folder, "shop.db");
		SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(file, null);
		made.execSQL("CREATE TABLE \"sold item\" (name TEXT)");
		made.execSQL("INSERT INTO \"sold item\" VALUES ('pen'), ('ink')");
		made.execSQL("CREATE VIEW cheap AS SELECT name FROM \"sold item\"");
		// A user_version of 5 lets the read-only check near the end tell whether viewing the file
		// rewrote it.
		made.setVersion(5);
		made.close();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// leaving the chooser with no choice leaves the screen as it was
		Ui.tap(activity, R.id.initbt);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled result with null data leaves the start screen as it was: the open button
		// stays and no table button appears.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Ui.shown(activity, R.id.initbt));
		assertFalse(Ui.shown(activity, R.id.tablebt));

		Ui.tap(activity, R.id.initbt);
		started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FileChooserActivity.class.getName(), started.intent.getComponent().getClassName());
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent)
				.setup().get();
		pick(chooser, "dbs/");
		pick(chooser, "shop.db");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// Hands the chooser's result intent back to MainActivity, as a device would when the
		// chooser closes.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		// The table button shows the picked file's absolute path, where the sample shows just
		// 'sample'.
		assertEquals(file.getAbsolutePath(), Ui.text(activity, R.id.tablebt));
		assertEquals(Arrays.asList("android_metadata", "sold item", "  -----", "cheap"),
				Ui.rows(activity, R.id.tabletableview));
		// The table name contains a space, so loading its rows checks that such a name reaches the
		// SQL intact.
		Ui.tapAndWait(activity, R.id.tabletableview, "sold item");
		assertEquals(Arrays.asList("name", "pen", "ink"), Ui.rows(activity, R.id.datatableview));
		Ui.tap(activity, R.id.sqlbt);
		List<String> words = Ui.rows(activity, R.id.rootflow);
		// The keyword panel ends with the open table's name and then its columns.
		assertEquals(Arrays.asList("sold item", "name"), words.subList(words.size() - 2, words.size()));

		// viewing leaves the file as it was, and a picked file that is not a database is kept
		made = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, made.getVersion());
		made.close();
		File notes = new File(folder, "notes.txt");
		Files.write(notes.toPath(), "these are notes, not an SQLite database".getBytes());
		// A picked text file goes down the same result path; the next check shows its bytes
		// unchanged, so it was neither deleted nor overwritten.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertEquals("these are notes, not an SQLite database", new String(Files.readAllBytes(notes.toPath())));
	}

	@Test
	public void viewTableRowsWithHeaderAndBlobs() {
		MainActivity activity = Ui.openSample();
		Ui.find(activity.findViewById(R.id.tabletableview), "person").performClick();
		// The load indicator is up right after the tap, before the rows come back from the loading
		// thread.
		assertTrue(Ui.shown(activity, R.id.loadtext));
		Ui.waitForData(activity);
		assertEquals("SELECT * FROM person", Ui.text(activity, R.id.sqledit));
		assertEquals("person", Ui.text(activity, R.id.databt));
		List<String> rows = Ui.rows(activity, R.id.datatableview);
		// 101 rows are the header plus the first 100 of 120 people; 120 rows at 100 a page make
		// the 2 pages shown.
		assertEquals(101, rows.size());
		assertEquals("id|name|age", rows.get(0));
		assertEquals("1|Person 1|22", rows.get(1));
		assertEquals("100|Person 100|15", rows.get(100));
		assertEquals("Total : 120", Ui.text(activity, R.id.totaltext));
		assertEquals("2", Ui.text(activity, R.id.datapagetext));
		assertEquals("1", Ui.text(activity, R.id.currpagetext));

		Ui.tap(activity, R.id.databt);
		Ui.tapAndWait(activity, R.id.tabletableview, "note");
		assertEquals(Arrays.asList("id|title|data", "1|first|(blob?)", "2|second|", "3|third|(blob?)"),
				Ui.rows(activity, R.id.datatableview));
	}

	@Test
	public void pagingStopsAtFirstAndLastPage() throws Exception {
		MainActivity activity = Ui.openSample();
		Ui.tapAndWait(activity, R.id.tabletableview, "person");
		Ui.tap(activity, R.id.nextbt);
		assertEquals("2", Ui.text(activity, R.id.currpagetext));
		// Page 2 holds rows 101 to 120, which is 20 rows plus the header, so 21.
		assertEquals(21, Ui.rows(activity, R.id.datatableview).size());
		assertEquals("101|Person 101|22", Ui.rows(activity, R.id.datatableview).get(1));
		// Next on the last page stays on page 2, and prev on the first page stays on page 1.
		Ui.tap(activity, R.id.nextbt);
		assertEquals("2", Ui.text(activity, R.id.currpagetext));
		Ui.tap(activity, R.id.prevbt);
		assertEquals("1", Ui.text(activity, R.id.currpagetext));
		assertEquals("1|Person 1|22", Ui.rows(activity, R.id.datatableview).get(1));
		Ui.tap(activity, R.id.prevbt);
		assertEquals("1", Ui.text(activity, R.id.currpagetext));
		Ui.tap(activity, R.id.lastbt);
		assertEquals("2", Ui.text(activity, R.id.currpagetext));
		assertEquals("120|Person 120|55", Ui.rows(activity, R.id.datatableview).get(20));
		Ui.tap(activity, R.id.firstbt);
		assertEquals("1", Ui.text(activity, R.id.currpagetext));
		assertEquals(101, Ui.rows(activity, R.id.datatableview).size());

		// paging while a query loads still reads the rows shown, until the query's rows come
		((EditText) activity.findViewById(R.id.sqledit)).setText("SELECT name FROM person WHERE id <= 3");
		activity.findViewById(R.id.runsqlbt).performClick();
		// Polls for up to 200 × 25 ms until a message with code 0 waits on dataHandler; the main
		// looper is not idled, so the query's result stays unhandled while next is tapped.
		for (int i = 0; i < 200 && !activity.dataHandler.hasMessages(0); i++) {
			Thread.sleep(25);
		}
		activity.findViewById(R.id.nextbt).performClick();
		// Next pages through the person rows still on screen, not through the pending query's
		// three rows.
		assertEquals("101|Person 101|22", Ui.rows(activity, R.id.datatableview).get(1));
		Ui.waitForData(activity);
		assertEquals(Arrays.asList("name", "Person 1", "Person 2", "Person 3"), Ui.rows(activity, R.id.datatableview));
	}

	@Test
	public void backClosesPanelsThenRowsThenAsksToQuit() {
		MainActivity activity = Ui.openSample();
		Ui.tapAndWait(activity, R.id.tabletableview, "note");
		// Going back from the rows to the table list hides the paging bar.
		Ui.tap(activity, R.id.databt);
		assertTrue(Ui.rows(activity, R.id.tabletableview).contains("person"));
		assertFalse(Ui.shown(activity, R.id.pagingll));

		Ui.tapAndWait(activity, R.id.tabletableview, "note");
		Ui.tap(activity, R.id.sqlbt);
		Ui.tap(activity, R.id.filterbt);
		// With the SQL and filter panels both open, back closes the SQL panel first, then the
		// filter panel, then the rows, and only after that asks to quit.
		activity.onBackPressed();
		assertFalse(Ui.shown(activity, R.id.sqlll));
		assertTrue(Ui.shown(activity, R.id.filterll));
		activity.onBackPressed();
		assertFalse(Ui.shown(activity, R.id.filterll));
		assertTrue(Ui.shown(activity, R.id.pagingll));
		activity.onBackPressed();
		assertEquals("All Tables & Views:", Ui.text(activity, R.id.exptext));

		activity.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit?", shadowOf(quit).getTitle().toString());
		// Declining the prompt closes the dialog and keeps the activity; the looper is idled so
		// the click takes effect before the check.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing() || activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Clicks each entry whose text equals name, passing its position as both position and id.
	 */
	static void pick(FileChooserActivity chooser, String name) {
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
	}
}
