/*
 * Drives the emoji screen end to end under Robolectric. The main screen's emoji action starts
 * FlagEmojiActivity, whose grid must list 240 flags and narrow to a single "Germany" cell when
 * "germ" is typed. Clicking that cell must start a share whose text is the expected emoji string.
 */
package com.km.flagprofilepicture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlagEmojiTest {

	@Test
	public void showsEveryFlagFindsOneAndSharesItsEmoji() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The view argument is unused here, so null is passed; the intent this starts is read off
		// the shadow and used to build the emoji screen.
		main.emoji(null);
		FlagEmojiActivity emoji = Robolectric.buildActivity(FlagEmojiActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = emoji.findViewById(R.id.gridFlag);
		assertEquals(240, grid.getCount());

		((EditText) emoji.findViewById(R.id.editText_search)).setText("germ");
		assertEquals(1, grid.getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("Germany", ((TextView) row.findViewById(R.id.txtFlagName)).getText().toString());
		grid.performItemClick(row, 0, 0);
		// The started intent wraps the real share intent in EXTRA_INTENT, so the text is read from
		// the inner intent.
		Intent share = shadowOf(emoji).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\uD83C\uDDE9\uD83C\uDDEA", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
