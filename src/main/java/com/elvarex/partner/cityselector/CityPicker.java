/*
 * readData loads the whole tree once into three parallel arrays indexed by province, city and
 * district. setValues refills a picker from one slice of those arrays. The province listener
 * refills both lower pickers. The city listener reads the province picker's current value to
 * choose its district slice. getCity_string indexes the same arrays with the three current values.
 */
package com.elvarex.partner.cityselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elvarex.partner.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Three pickers: province, city and district (couny). Choosing a province shows its cities, and
 * choosing a city shows its districts, each list starting at its first entry. The names come from
 * assets/city.json: an array of provinces {"name", "city": [{"name", "area": [district, ...]}]}.
 */
public class CityPicker extends LinearLayout {

	/**
	 * The indexes line up: cities[i] holds the cities of provinces[i], and counies[i][j] holds the
	 * districts of cities[i][j].
	 */
	private NumberPicker provincePicker, cityPicker, counyPicker;
	private String[] provinces;
	private String[][] cities;
	private String[][][] counies;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		provincePicker = (NumberPicker) findViewById(R.id.province);
		cityPicker = (NumberPicker) findViewById(R.id.city);
		counyPicker = (NumberPicker) findViewById(R.id.couny);
		// readData must fill the arrays before any setValues call, because setValues indexes them.
		readData(context);
		setValues(provincePicker, provinces);
		// Starts on the first province and its first city, which matches each picker's value 0.
		setValues(cityPicker, cities[0]);
		setValues(counyPicker, counies[0][0]);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setValues(cityPicker, cities[newVal]);
				// Always shows the first city's districts, because setValues has just reset the
				// city picker to 0.
				setValues(counyPicker, counies[newVal][0]);
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// provincePicker.getValue() names the province whose cities are showing, so this
				// district slice matches both pickers.
				setValues(counyPicker, counies[provincePicker.getValue()][newVal]);
			}
		});
	}

	/**
	 * Reads the whole asset into memory, then walks it three levels deep. getJSONObject, getString
	 * and getJSONArray throw JSONException on a missing key, which ends the walk; that exception
	 * is caught and printed.
	 */
	private void readData(Context context) {
		try {
			InputStream in = context.getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The bytes are decoded only after all of them are in. A multi-byte character that
			// spans two 1024-byte reads therefore stays whole.
			JSONArray provinceArray = new JSONArray(out.toString("UTF-8"));
			provinces = new String[provinceArray.length()];
			cities = new String[provinceArray.length()][];
			counies = new String[provinceArray.length()][][];
			for (int i = 0; i < provinceArray.length(); i++) {
				JSONObject province = provinceArray.getJSONObject(i);
				provinces[i] = province.getString("name");
				JSONArray cityArray = province.getJSONArray("city");
				cities[i] = new String[cityArray.length()];
				counies[i] = new String[cityArray.length()][];
				for (int j = 0; j < cityArray.length(); j++) {
					JSONObject city = cityArray.getJSONObject(j);
					cities[i][j] = city.getString("name");
					JSONArray areaArray = city.getJSONArray("area");
					counies[i][j] = new String[areaArray.length()];
					for (int k = 0; k < areaArray.length(); k++) {
						counies[i][j][k] = areaArray.getString(k);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows names in the picker and selects the first. The old names are dropped before the range
	 * changes, since the picker refuses a range longer than the names it holds.
	 */
	private void setValues(NumberPicker picker, String[] names) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// names must hold at least one entry, because NumberPicker throws on setMaxValue(-1).
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		// setValue does not fire the change listener, so the callers refill the dependent pickers
		// themselves.
		picker.setValue(0);
	}

	/**
	 * The chosen "province city district", separated by spaces.
	 */
	public String getCity_string() {
		// For example, picker values 0, 1 and 2 give provinces[0], cities[0][1] and
		// counies[0][1][2], joined by spaces.
		return provinces[provincePicker.getValue()] + " " + cities[provincePicker.getValue()][cityPicker.getValue()]
				+ " " + counies[provincePicker.getValue()][cityPicker.getValue()][counyPicker.getValue()];
	}
}
