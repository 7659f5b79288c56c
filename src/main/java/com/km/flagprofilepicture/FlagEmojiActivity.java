/*
 * Shows a searchable grid of flag emoji with country names, and shares the tapped flag's emoji as
 * plain text through the system chooser. onCreate builds the sorted list with buildFlagList, hands
 * it to FlagGridAdapter, and attaches a click listener to the grid and a TextWatcher to the search
 * box. Each text change runs filterFlags, which refills matches from sourceFlags, points
 * shownFlags at that same list and pushes it into the adapter. From then on, a grid position
 * indexes shownFlags rather than the full list, and the click listener reads searchLength to
 * choose between the two. An AdController ad is shown on create and on back press whenever one is
 * loaded.
 */
package com.km.flagprofilepicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdController;
import com.km.flagprofilepicture.adapters.FlagGridAdapter;
import com.km.flagprofilepicture.models.FlagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FlagEmojiActivity extends Activity {
	
	/**
	 * A single list that is cleared and refilled on every query. After filterFlags has run,
	 * shownFlags and the adapter both hold this same object, so clearing it also empties what they
	 * hold.
	 */
	private List<FlagInfo> matches;
	private EditText searchBox;
	private FlagGridAdapter adapter;
	/**
	 * The full sorted list from buildFlagList. Before the first search, a grid position is an
	 * index into this list.
	 */
	private List<FlagInfo> flags;
	/**
	 * Set in onCreate to the same list object as flags. filterFlags only reads it, so the full set
	 * of flags stays intact across searches.
	 */
	private List<FlagInfo> sourceFlags;
	private TextView noResultView;
	private GridView gridView;
	/**
	 * Length of the most recent query. It stays 0 until the search box first changes, and the
	 * click listener's conditional reads it.
	 */
	private int searchLength;
	/**
	 * Starts as its own empty list and becomes a reference to matches after the first filterFlags
	 * call. While it is empty, a click takes the else branch and reads from flags.
	 */
	private List<FlagInfo> shownFlags = new ArrayList<FlagInfo>();

	/**
	 * Builds a new mutable list on each call, sorted by country before it is returned. Country
	 * names are stored exactly as written, trailing spaces included; the emoji is what gets shared.
	 */
	public static List<FlagInfo> buildFlagList() {

		List<FlagInfo> flags = new ArrayList<FlagInfo>();

		flags.add(new FlagInfo("🇨🇳", "China"));
		flags.add(new FlagInfo("🇩🇪", "Germany"));
		flags.add(new FlagInfo("🇪🇸", "Spain"));
		flags.add(new FlagInfo("🇫🇷", "France"));
		flags.add(new FlagInfo("🇬🇧", "United Kingdom"));
		// The trailing space is part of the name. A query of "italy " with the space still
		// matches, because both the length check and contains count that space.
		flags.add(new FlagInfo("🇮🇹", "Italy "));
		flags.add(new FlagInfo("🇰🇷", "South Korea"));
		flags.add(new FlagInfo("🇺🇸", "United States"));
		flags.add(new FlagInfo("🇦🇷", "Argentina "));
		flags.add(new FlagInfo("🇦🇸", "American Samoa"));
			flags.add(new FlagInfo("🇦🇹", "Austria "));
		flags.add(new FlagInfo("🇦🇺", "Australia"));
		flags.add(new FlagInfo("🇦🇼", "Aruba "));
		flags.add(new FlagInfo("🇦🇽", "Åland Islands"));
		flags.add(new FlagInfo("🇦🇿", "Azerbaijan"));
		flags.add(new FlagInfo("🇧🇦", "Bosnia and Herzegovina"));
		flags.add(new FlagInfo("🇧🇧", "Barbados"));
		
		
		flags.add(new FlagInfo("🇧🇩", "Bangladesh"));
		flags.add(new FlagInfo("🇧🇪", "Belgium"));
		flags.add(new FlagInfo("🇧🇫", "Burkina Faso"));
		flags.add(new FlagInfo("🇧🇬", "Bulgaria"));
		flags.add(new FlagInfo("🇧🇭", "Bahrain"));
		flags.add(new FlagInfo("🇧🇮", "Burundi"));
		flags.add(new FlagInfo("🇧🇯", "Benin"));
		flags.add(new FlagInfo("🇧🇱", "Saint Barthélemy"));
		flags.add(new FlagInfo("🇧🇲", "Bermuda"));
		flags.add(new FlagInfo("🇧🇳", "Brunei Darussalam"));
		flags.add(new FlagInfo("🇧🇴", "Bolivia"));
		flags.add(new FlagInfo("🇧🇶", "Bonaire, Sint Eustatius and Saba"));
		flags.add(new FlagInfo("🇧🇷", "Brazil"));
		flags.add(new FlagInfo("🇧🇸", "Bahamas"));
		flags.add(new FlagInfo("🇧🇹", "Bhutan"));
		flags.add(new FlagInfo("🇧🇻", "Bouvet Island"));
		flags.add(new FlagInfo("🇧🇼", "Botswana"));
		flags.add(new FlagInfo("🇧🇾", "Belarus"));
		flags.add(new FlagInfo("🇧🇿", "Belize"));
		flags.add(new FlagInfo("🇨🇦", "Canada"));
		flags.add(new FlagInfo("🇨🇨", "Cocos (Keeling) Islands"));
		flags.add(new FlagInfo("🇨🇫", "Central African Republic"));
		flags.add(new FlagInfo("🇨🇬", "Congo"));
		flags.add(new FlagInfo("🇨🇭", "Switzerland"));
		flags.add(new FlagInfo("🇨🇮", "Côte D'Ivoire"));
		flags.add(new FlagInfo("🇨🇰", "Cook Islands"));
		flags.add(new FlagInfo("🇨🇱", "Chile"));
		flags.add(new FlagInfo("🇨🇲", "Cameroon"));
		flags.add(new FlagInfo("🇨🇴", "Colombia"));
		flags.add(new FlagInfo("🇨🇷", "Costa Rica"));
		flags.add(new FlagInfo("🇨🇺", "Cuba"));
		flags.add(new FlagInfo("🇨🇻", "Cape Verde"));
		flags.add(new FlagInfo("🇨🇼", "Curaçao"));
		flags.add(new FlagInfo("🇨🇽", "Christmas Island"));
		flags.add(new FlagInfo("🇨🇾", "Cyprus"));
		flags.add(new FlagInfo("🇨🇿", "Czech Republic"));
		flags.add(new FlagInfo("🇩🇯", "Djibouti"));
		flags.add(new FlagInfo("🇩🇰", "Denmark"));
		flags.add(new FlagInfo("🇩🇲", "Dominica"));
		flags.add(new FlagInfo("🇩🇴", "Dominican Republic"));
		flags.add(new FlagInfo("🇩🇿", "Algeria"));
		flags.add(new FlagInfo("🇪🇨", "Ecuador"));
		flags.add(new FlagInfo("🇪🇪", "Estonia"));
		flags.add(new FlagInfo("🇪🇬", "Egypt"));
		flags.add(new FlagInfo("🇪🇭", "Western Sahara"));
		flags.add(new FlagInfo("🇪🇷", "Eritrea"));
		flags.add(new FlagInfo("🇪🇹", "Ethiopia"));
		flags.add(new FlagInfo("🇫🇮", "Finland"));
		flags.add(new FlagInfo("🇫🇯", "Fiji"));
		flags.add(new FlagInfo("🇫🇰", "Falkland Islands (Malvinas)"));
		flags.add(new FlagInfo("🇫🇲", "Micronesia"));
		flags.add(new FlagInfo("🇫🇴", "Faroe Islands"));
		flags.add(new FlagInfo("🇬🇦", "Gabon"));
		flags.add(new FlagInfo("🇬🇩", "Grenada"));
		flags.add(new FlagInfo("🇬🇪", "Georgia"));
		flags.add(new FlagInfo("🇬🇫", "French Guiana"));
		flags.add(new FlagInfo("🇬🇬", "Guernsey"));
		flags.add(new FlagInfo("🇬🇭", "Ghana"));
		flags.add(new FlagInfo("🇬🇮", "Gibraltar"));
		flags.add(new FlagInfo("🇬🇱", "Greenland"));
		flags.add(new FlagInfo("🇬🇲", "Gambia"));
		flags.add(new FlagInfo("🇬🇳", "Guinea"));
		flags.add(new FlagInfo("🇬🇵", "Guadeloupe"));
		flags.add(new FlagInfo("🇬🇶", "Equatorial Guinea"));
		flags.add(new FlagInfo("🇬🇷", "Greece"));
		flags.add(new FlagInfo("🇬🇸", "South Georgia"));
		flags.add(new FlagInfo("🇬🇹", "Guatemala"));
		flags.add(new FlagInfo("🇬🇺", "Guam"));
		flags.add(new FlagInfo("🇬🇼", "Guinea-Bissau"));
		flags.add(new FlagInfo("🇬🇾", "Guyana"));
		flags.add(new FlagInfo("🇭🇰", "Hong Kong"));
		flags.add(new FlagInfo("🇭🇲", "Heard Island and Mcdonald Islands"));
		flags.add(new FlagInfo("🇭🇳", "Honduras"));
		flags.add(new FlagInfo("🇭🇷", "Croatia"));
		flags.add(new FlagInfo("🇭🇹", "Haiti"));
		flags.add(new FlagInfo("🇭🇺", "Hungary"));
		flags.add(new FlagInfo("🇮🇩", "Indonesia"));
		flags.add(new FlagInfo("🇮🇪", "Ireland"));
		flags.add(new FlagInfo("🇮🇱", "Israel"));
		flags.add(new FlagInfo("🇮🇲", "Isle of Man"));
		flags.add(new FlagInfo("🇮🇳", "India"));
		flags.add(new FlagInfo("🇮🇴", "British Indian Ocean Territory"));
		flags.add(new FlagInfo("🇮🇶", "Iraq"));
		flags.add(new FlagInfo("🇮🇷", "Iran"));
		flags.add(new FlagInfo("🇮🇸", "Iceland"));
		flags.add(new FlagInfo("🇯🇪", "Jersey"));
		flags.add(new FlagInfo("🇯🇲", "Jamaica"));
		flags.add(new FlagInfo("🇯🇴", "Jordan"));
		flags.add(new FlagInfo("🇯🇵", "Japan"));
		flags.add(new FlagInfo("🇰🇪", "Kenya"));
		flags.add(new FlagInfo("🇰🇬", "Kyrgyzstan"));
		flags.add(new FlagInfo("🇰🇭", "Cambodia"));
		flags.add(new FlagInfo("🇰🇮", "Kiribati"));
		flags.add(new FlagInfo("🇰🇲", "Comoros"));
		flags.add(new FlagInfo("🇰🇳", "Saint Kitts and Nevis"));
		flags.add(new FlagInfo("🇰🇵", "North Korea"));
		flags.add(new FlagInfo("🇰🇼", "Kuwait"));
		flags.add(new FlagInfo("🇰🇾", "Cayman Islands"));
		flags.add(new FlagInfo("🇰🇿", "Kazakhstan"));
		flags.add(new FlagInfo("🇱🇦", "Lao People's Democratic Republic"));
		flags.add(new FlagInfo("🇱🇧", "Lebanon"));
		flags.add(new FlagInfo("🇱🇨", "Saint Lucia"));
		flags.add(new FlagInfo("🇱🇮", "Liechtenstein"));
		flags.add(new FlagInfo("🇱🇰", "Sri Lanka"));
		flags.add(new FlagInfo("🇱🇷", "Liberia"));
		flags.add(new FlagInfo("🇱🇸", "Lesotho"));
		flags.add(new FlagInfo("🇱🇹", "Lithuania"));
		flags.add(new FlagInfo("🇱🇺", "Luxembourg"));
		flags.add(new FlagInfo("🇱🇻", "Latvia"));
		flags.add(new FlagInfo("🇱🇾", "Libya"));
		flags.add(new FlagInfo("🇲🇦", "Morocco"));
		flags.add(new FlagInfo("🇲🇨", "Monaco"));
		flags.add(new FlagInfo("🇲🇩", "Moldova"));
		flags.add(new FlagInfo("🇲🇪", "Montenegro"));
		flags.add(new FlagInfo("🇲🇫", "Saint Martin (French Part)"));
		flags.add(new FlagInfo("🇲🇬", "Madagascar"));
		flags.add(new FlagInfo("🇲🇭", "Marshall Islands"));
		flags.add(new FlagInfo("🇲🇰", "Macedonia"));
		flags.add(new FlagInfo("🇲🇱", "Mali"));
		flags.add(new FlagInfo("🇲🇲", "Myanmar"));
		flags.add(new FlagInfo("🇲🇳", "Mongolia"));
		flags.add(new FlagInfo("🇲🇴", "Macao"));
		flags.add(new FlagInfo("🇲🇵", "Northern Mariana Islands"));
		flags.add(new FlagInfo("🇲🇶", "Martinique"));
		flags.add(new FlagInfo("🇲🇷", "Mauritania"));
		flags.add(new FlagInfo("🇲🇸", "Montserrat"));
		flags.add(new FlagInfo("🇲🇹", "Malta"));
		flags.add(new FlagInfo("🇲🇺", "Mauritius"));
		flags.add(new FlagInfo("🇲🇻", "Maldives"));
		flags.add(new FlagInfo("🇲🇼", "Malawi"));
		flags.add(new FlagInfo("🇲🇽", "Mexico"));
		flags.add(new FlagInfo("🇲🇾", "Malaysia"));
		flags.add(new FlagInfo("🇲🇿", "Mozambique"));
		flags.add(new FlagInfo("🇳🇦", "Namibia"));
		flags.add(new FlagInfo("🇳🇨", "New Caledonia"));
		flags.add(new FlagInfo("🇳🇪", "Niger"));
		flags.add(new FlagInfo("🇳🇫", "Norfolk Island"));
		flags.add(new FlagInfo("🇳🇬", "Nigeria"));
		flags.add(new FlagInfo("🇳🇮", "Nicaragua"));
		flags.add(new FlagInfo("🇳🇱", "Netherlands"));
		flags.add(new FlagInfo("🇳🇴", "Norway"));
		flags.add(new FlagInfo("🇳🇵", "Nepal"));
		flags.add(new FlagInfo("🇳🇷", "Nauru"));
		flags.add(new FlagInfo("🇳🇺", "Niue"));
		flags.add(new FlagInfo("🇳🇿", "New Zealand"));
		flags.add(new FlagInfo("🇴🇲", "Oman"));
		flags.add(new FlagInfo("🇵🇦", "Panama"));
		flags.add(new FlagInfo("🇵🇪", "Peru"));
		flags.add(new FlagInfo("🇵🇫", "French Polynesia"));
		flags.add(new FlagInfo("🇵🇬", "Papua New Guinea"));
		flags.add(new FlagInfo("🇵🇭", "Philippines"));
		flags.add(new FlagInfo("🇵🇰", "Pakistan"));
		flags.add(new FlagInfo("🇵🇱", "Poland"));
		flags.add(new FlagInfo("🇵🇲", "Saint Pierre and Miquelon"));
		flags.add(new FlagInfo("🇵🇳", "Pitcairn"));
		flags.add(new FlagInfo("🇵🇷", "Puerto Rico"));
		flags.add(new FlagInfo("🇵🇸", "Palestinian Territory"));
		flags.add(new FlagInfo("🇵🇹", "Portugal"));
		flags.add(new FlagInfo("🇵🇼", "Palau"));
		flags.add(new FlagInfo("🇵🇾", "Paraguay"));
		flags.add(new FlagInfo("🇶🇦", "Qatar"));
		flags.add(new FlagInfo("🇷🇪", "Réunion"));
		flags.add(new FlagInfo("🇷🇴", "Romania"));
		flags.add(new FlagInfo("🇷🇸", "Serbia"));
		flags.add(new FlagInfo("🇷🇺", "Russia"));
		flags.add(new FlagInfo("🇷🇼", "Rwanda"));
		flags.add(new FlagInfo("🇸🇦", "Saudi Arabia"));
		flags.add(new FlagInfo("🇸🇧", "Solomon Islands"));
		flags.add(new FlagInfo("🇸🇨", "Seychelles"));
		flags.add(new FlagInfo("🇸🇩", "Sudan"));
		flags.add(new FlagInfo("🇸🇪", "Sweden"));
		flags.add(new FlagInfo("🇸🇬", "Singapore"));
		flags.add(new FlagInfo("🇸🇭", "Saint Helena, Ascension and Tristan Da Cunha"));
		flags.add(new FlagInfo("🇸🇮", "Slovenia"));
		flags.add(new FlagInfo("🇸🇯", "Svalbard and Jan Mayen"));
		flags.add(new FlagInfo("🇸🇰", "Slovakia"));
		flags.add(new FlagInfo("🇸🇱", "Sierra Leone"));
		flags.add(new FlagInfo("🇸🇲", "San Marino"));
		flags.add(new FlagInfo("🇸🇳", "Senegal"));
		flags.add(new FlagInfo("🇸🇴", "Somalia"));
		flags.add(new FlagInfo("🇸🇷", "Suriname"));
		flags.add(new FlagInfo("🇸🇸", "South Sudan"));
		flags.add(new FlagInfo("🇸🇹", "Sao Tome and Principe"));
		flags.add(new FlagInfo("🇸🇻", "El Salvador"));
		flags.add(new FlagInfo("🇸🇽", "Sint Maarten (Dutch Part)"));
		flags.add(new FlagInfo("🇸🇾", "Syrian Arab Republic"));
		flags.add(new FlagInfo("🇸🇿", "Swaziland"));
		flags.add(new FlagInfo("🇹🇨", "Turks and Caicos Islands"));
		flags.add(new FlagInfo("🇹🇩", "Chad"));
		flags.add(new FlagInfo("🇹🇫", "French Southern Territories"));
		flags.add(new FlagInfo("🇹🇬", "Togo"));
		flags.add(new FlagInfo("🇹🇭", "Thailand"));
		flags.add(new FlagInfo("🇹🇯", "Tajikistan"));
		flags.add(new FlagInfo("🇹🇰", "Tokelau"));
		flags.add(new FlagInfo("🇹🇱", "Timor-Leste"));
		flags.add(new FlagInfo("🇹🇲", "Turkmenistan"));
		flags.add(new FlagInfo("🇹🇳", "Tunisia"));
		flags.add(new FlagInfo("🇹🇴", "Tonga"));
		flags.add(new FlagInfo("🇹🇷", "Turkey"));
		flags.add(new FlagInfo("🇹🇹", "Trinidad and Tobago"));
		flags.add(new FlagInfo("🇹🇻", "Tuvalu"));
		flags.add(new FlagInfo("🇹🇼", "Taiwan"));
		flags.add(new FlagInfo("🇹🇿", "Tanzania"));
		flags.add(new FlagInfo("🇺🇦", "Ukraine"));
		flags.add(new FlagInfo("🇺🇬", "Uganda"));
		flags.add(new FlagInfo("🇺🇲", "United States Minor Outlying Islands"));
		flags.add(new FlagInfo("🇺🇾", "Uruguay"));
		flags.add(new FlagInfo("🇺🇿", "Uzbekistan"));
		flags.add(new FlagInfo("🇻🇦", "Vatican City"));
		flags.add(new FlagInfo("🇻🇨", "Saint Vincent and The Grenadines"));
		flags.add(new FlagInfo("🇻🇪", "Venezuela"));
		flags.add(new FlagInfo("🇻🇬", "Virgin Islands, British"));
		flags.add(new FlagInfo("🇻🇮", "Virgin Islands, U.S."));
		flags.add(new FlagInfo("🇻🇳", "Viet Nam"));
		flags.add(new FlagInfo("🇻🇺", "Vanuatu"));
		flags.add(new FlagInfo("🇼🇫", "Wallis and Futuna"));
		flags.add(new FlagInfo("🇼🇸", "Samoa"));
		flags.add(new FlagInfo("🇾🇪", "Yemen"));
		flags.add(new FlagInfo("🇾🇹", "Mayotte"));
		flags.add(new FlagInfo("🇿🇦", "South Africa"));
		flags.add(new FlagInfo("🇿🇲", "Zambia"));
		flags.add(new FlagInfo("🇿🇼", "Zimbabwe"));
		// Added last but not shown last, because the sort below places it among the other names
		// beginning with S.
		flags.add(new FlagInfo("🇽🇸", "Scotland"));

		// Sorting is by getCountry() ignoring case, so the grid follows that order rather than the
		// order of the add calls above. Every click position and every filter result refers to
		// this sorted list.
		Collections.sort(flags, new Comparator<FlagInfo>() {
			@Override
			public int compare(FlagInfo flag1, FlagInfo flag2) {
				// compareToIgnoreCase folds case one char at a time and then compares code units.
				// Accented first letters therefore land after plain ASCII ones: "Åland Islands"
				// folds to 'å' (U+00E5), which is above 'z', so it sorts after "Zimbabwe".
				return flag1.getCountry()
						.compareToIgnoreCase(flag2.getCountry());
				}
		});

		return flags;
	}
	/**
	 * The annotation silences the lint warning about toLowerCase below, which uses the device's
	 * default locale.
	 */
	@SuppressLint("DefaultLocale")
	private void filterFlags(String queryText) {
		// Saved before filtering so the click listener can later tell whether a query has been
		// typed.
		searchLength = queryText.length();
		// If an earlier call has already made shownFlags point at matches, this clear empties
		// both, so the next line then clears the same object a second time.
		matches.clear();
		shownFlags.clear();

		for (int ix = 0; ix < sourceFlags.size(); ix++) {
			// Entries with a null country are skipped and can never appear in search results.
			if (sourceFlags.get(ix).getCountry() != null) {
				
				// A country shorter than the query cannot contain it, so the length check only skips
				// the substring test. An empty query has length 0 and matches every entry with a
				// non-null country.
				if (searchLength <= sourceFlags.get(ix).getCountry().length()) {
				// Both sides are lowercased, so the match ignores case and can fall anywhere in
				// the name. For example, "Ger" becomes "ger" and matches Germany as well as
				// Algeria, Niger and Nigeria.
				if (sourceFlags.get(ix).getCountry().toLowerCase()
						.contains(queryText.toLowerCase()))
					matches.add(sourceFlags.get(ix));
				}
			}
			// These visibility and adapter updates sit inside the for loop, so they run once per
			// source entry and the last pass decides the final state. If sourceFlags were empty
			// the loop body would never run and nothing here would be updated.
			if (matches.size() <= 0) {
				// Shown only when no entry contains the query, for example for text that appears
				// in no country name.
				noResultView.setVisibility(View.VISIBLE);
				noResultView.setText(R.string.no_search_result_found_label);
			} else {
				noResultView.setVisibility(View.GONE);
			}
			// A reference, not a copy, so shownFlags reflects every later clear or add on matches.
			shownFlags = matches;
			// The adapter receives the same list, and notifyDataSetChanged makes the grid redraw
			// from it. Grid position n then corresponds to shownFlags.get(n).
			adapter.setFlags(matches);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBackPressed() {
		// The back action continues to super.onBackPressed whether or not an ad was loaded.
		if (AdController.isAdLoaded(getApplication())){	AdController.showAd();}
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flag_emoji_activity);

		// Built fresh each time the activity is created; no other code shown here changes this
		// list.
		flags = buildFlagList();

		gridView = (GridView) findViewById(R.id.gridFlag);

		// The adapter starts with the full sorted list, so until the first text change the grid
		// order is the order of flags.
		adapter= new FlagGridAdapter(this, flags);
			gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Share the tapped flag as plain text through the system chooser
				    Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// After any search that found results, including an emptied box (length 0
					// matches every named entry), shownFlags holds exactly what the grid shows.
					// For example, after "ger", position 0 is Algeria, so its emoji is shared.
					if ( (shownFlags !=null) && (shownFlags.size()>0)) {
			 		shareIntent.putExtra(Intent.EXTRA_TEXT, (searchLength>0) ?shownFlags.get(position).getEmoji():flags.get(position).getEmoji() );
				// A second putExtra with the same key replaces the value set on the line above, so
				// the shared text is always the filtered entry's getEmoji().
				shareIntent.putExtra(Intent.EXTRA_TEXT, shownFlags.get(position).getEmoji() );
				}else{
					// When searchLength is above 0 this expression also evaluates
					// matches.get(position). Its value is replaced on the next line, which sets
					// flags.get(position), the entry at that position in the unfiltered grid.
					shareIntent.putExtra(Intent.EXTRA_TEXT, (searchLength>0) ?matches.get(position).getEmoji():flags.get(position).getEmoji() );
					shareIntent.putExtra(Intent.EXTRA_TEXT, flags.get(position).getEmoji() );
				}
				// createChooser wraps the ACTION_SEND intent so the user can pick the receiving
				// app each time, with "Share via" as the chooser title.
				startActivity(Intent.createChooser(shareIntent, "Share via"));
			}
		});
		
		// matches, sourceFlags and noResultView must all be set before filterFlags can run. They
		// are assigned here, before the TextWatcher is attached, so no text change can reach
		// filterFlags while any of them is still null.
		matches = new ArrayList<FlagInfo>();
		sourceFlags = flags;
		searchBox = (EditText) findViewById(R.id.editText_search);
		noResultView = (TextView) findViewById(R.id.textnosearch);
		// Only onTextChanged does any work. Each typed or deleted character refilters the whole
		// list from scratch rather than narrowing the previous result.
		searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {

			}
 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// s holds the box's full current text, not just the changed span, so the filter
				// always reflects the whole query.
				filterFlags(s.toString());
			}

		});
		
		// The same loaded-ad check as on back press; no ad is shown if none has loaded yet.
		if(AdController.isAdLoaded(getApplication())){
			AdController.showAd();}
			
	}

	@Override
	protected void onResume() {
		// Only the superclass hook runs. The grid and search state are set up once, in onCreate.
		super.onResume();

	}
}
