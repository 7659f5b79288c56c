/*
 * Pins the flag data rules. It covers FlagParser turning JSON into Flag objects, CountryListUtil's
 * ordering, and the country chooser's search filter. It also checks that the countrycodes.txt
 * asset yields as many flags as FlagEmojiActivity.buildFlagList.
 */
package com.km.flagprofilepicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.km.flagprofilepicture.flags.Flag;
import com.km.flagprofilepicture.flags.FlagParser;
import com.km.flagprofilepicture.util.CountryListUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlagRulesTest {

	@Test
	public void parsesFlagsAndStopsAtMalformedData() {
		// Of four entries (France, a Peru with only a name, the number 7, an empty object) only
		// the first two come back, so parsing stops at the non-object entry and drops what follows
		// it.
		ArrayList<Flag> flags = FlagParser.parseFlags(
				"{\"flags\":[{\"country\":\"France\",\"code\":\"fr\",\"suffix\":\"large\",\"format\":\"png\"},{\"country\":\"Peru\"},7,{}]}");
		assertEquals(2, flags.size());
		assertEquals("France fr large png", flags.get(0).country + " " + flags.get(0).code + " " + flags.get(0).suffix + " " + flags.get(0).format);
		// A key that is missing leaves its field null instead of failing the entry.
		assertNull(flags.get(1).code);
		// Truncated JSON and null input both give an empty list rather than an exception.
		assertTrue(FlagParser.parseFlags("{\"flags\":[").isEmpty());
		assertTrue(FlagParser.parseFlags(null).isEmpty());
		assertEquals(FlagEmojiActivity.buildFlagList().size(),
				FlagParser.loadFlags(RuntimeEnvironment.getApplication(), "countrycodes.txt").size());
	}

	@Test
	public void sortsByNameIgnoringCaseWithNullNamesLast() {
		ArrayList<Flag> flags = new ArrayList<Flag>();
		for (String name : new String[] {"peru", null, "Chile", "brazil"}) {
			Flag flag = new Flag();
			flag.country = name;
			flags.add(flag);
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Flag flag : CountryListUtil.sort(flags))
			names.add(flag.country);
		// The order ignores case, so "Chile" falls between "brazil" and "peru", and the null name
		// goes last.
		assertEquals(Arrays.asList("brazil", "Chile", "peru", null), names);
	}

	@Test
	public void searchIgnoresCaseAndAnEmptySearchShowsAll() {
		CountryChooserActivity chooser = Robolectric.buildActivity(CountryChooserActivity.class).setup().get();
		EditText search = chooser.findViewById(R.id.editText_search);
		GridView grid = chooser.findViewById(R.id.gridView_countries);
		// "GUI" must match "gui" anywhere in a name in any case, and the matches stay in
		// alphabetical order.
		search.setText("GUI");
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textview_countryname)).getText().toString());
		assertEquals(Arrays.asList("Equatorial Guinea", "French Guiana", "Guinea", "Guinea-Bissau", "Papua New Guinea"), names);
		search.setText("");
		// Clearing the search restores all 240 countries and hides the no-results text.
		assertEquals(240, grid.getCount());
		assertEquals(View.GONE, chooser.findViewById(R.id.textnosearch).getVisibility());
		// SelectCountry must lay out the same country grid id.
		assertNotNull(Robolectric.buildActivity(SelectCountry.class).setup().get().findViewById(R.id.gridView_countries));
	}
}
