package org.solvotro.sqliteviewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start under Robolectric, standing in for Android: mvn -q test -Dtest=Start
// launches MainActivity and prints the texts of the first screen's visible views.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// This only prints and asserts nothing, so it passes whatever the first screen shows.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		System.out.print(Ui.visibleTexts(activity.findViewById(android.R.id.content)));
	}
}
