/*
 * Turns OpenWeatherMap JSON text into model objects: parseWeather fills a WeatherData from one
 * current-weather response, and parseSearchResults builds id and display-name items from a find
 * response. Both use the strict org.json getters wrapped at the bottom, which throw when a key is
 * missing or has the wrong type.
 */
package com.cydaren.digiclockyweatherwidget.parser;

import com.cydaren.digiclockyweatherwidget.model.CityInfo;
import com.cydaren.digiclockyweatherwidget.model.SearchResults;
import com.cydaren.digiclockyweatherwidget.model.WeatherData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {

	/**
	 * Never returns null and never throws: parsing stops at the first failure and the exception is
	 * dropped, leaving the fields read so far set. Because location is assigned only after coord,
	 * sys and name are read, it stays null when any of them is missing, including for null or
	 * non-JSON input.
	 */
	public static WeatherData parseWeather(String data) {
		JSONObject jObj = null;
		WeatherData weather = new WeatherData();
		try {
			jObj = new JSONObject(data);
			
			// CityInfo parsing...
			
			CityInfo cityInfo = new CityInfo();
			
			JSONObject coordObj = getJsonObject("coord", jObj);
			cityInfo.setLatitude(getFloat("lat", coordObj));
			cityInfo.setLongitude(getFloat("lon", coordObj));
			
			// sys info
			JSONObject sysObj = getJsonObject("sys", jObj);
			cityInfo.setCountry(getString("country", sysObj));
			cityInfo.setSunrise(getInt("sunrise", sysObj));
			cityInfo.setSunset(getInt("sunset", sysObj));
            cityInfo.setCity( getString("name", jObj) );
			
			weather.location = cityInfo;
			
			// Weather info...
			JSONArray jArr = jObj.getJSONArray("weather");
			// Only the first entry of the weather array is used.
			JSONObject JSONweather = jArr.getJSONObject(0);
					
			weather.currentCondition.setWeatherId(getInt("id", JSONweather));
			weather.currentCondition.setDescription(getString("description", JSONweather));
			weather.currentCondition.setCondition(getString("main", JSONweather));			
			weather.currentCondition.setIcon(getString("icon", JSONweather));
			
			// Temperature and pressure
			JSONObject mainObj = getJsonObject("main", jObj);
			weather.currentCondition.setHumidity(getInt("humidity", mainObj));
			weather.currentCondition.setPressure(getInt("pressure", mainObj));
			weather.temperature.setMaxTemp(getFloat("temp_max", mainObj));
			weather.temperature.setMinTemp(getFloat("temp_min", mainObj));
			// temp is stored unconverted; WeatherUpdater treats it as Kelvin.
			weather.temperature.setTemp(getFloat("temp", mainObj));
			
			// Wind
			JSONObject wObj = getJsonObject("wind", jObj);
			weather.wind.setSpeed(getFloat("speed", wObj));
			weather.wind.setDeg(getFloat("deg", wObj));
				
			// Clouds
			JSONObject cObj = getJsonObject("clouds", jObj);
			weather.clouds.setPerc(getInt("all", cObj));
		} catch (Exception e) {
		}
		
		return weather;
	}

	/**
	 * Returns null only for null input; otherwise the result is non-null, items is not assigned
	 * when list is missing, and a failure part-way leaves the remaining slots null.
	 */
	public static SearchResults parseSearchResults(String data) {
		SearchResults res = null;
		
		if(data == null)
			return res;
		
		res = new SearchResults();

		try {
			JSONObject jObj = new JSONObject(data);
			JSONArray jArr = jObj.getJSONArray("list");

			res.items = new SearchResults.SearchResultItem[jArr.length()];

			for(int i = 0; i < jArr.length(); i++) {
				SearchResults.SearchResultItem item = res.new SearchResultItem();
				int id = 0;
				String city = "";
				String country = "";
				
				JSONObject JSONitem = jArr.getJSONObject(i);
				id = getInt("id", JSONitem);
				city = getString("name", JSONitem);
				country = getString("country", getJsonObject("sys", JSONitem));
				
				item.setId(id);
				// Example: name Split and country HR give "Split, HR".
				item.setName(city + ", " + country);
				
				res.items[i] = item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}

	private static JSONObject getJsonObject(String tagName, JSONObject jObj) throws JSONException  {
		return jObj.getJSONObject(tagName);
	}

	private static String getString(String tagName, JSONObject jObj) throws JSONException  {
		return jObj.getString(tagName);
	}

	private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
		// getDouble also accepts integer or numeric-string values; the result is narrowed to
		// float.
		return (float) jObj.getDouble(tagName);
	}

	private static int getInt(String tagName, JSONObject jObj) throws JSONException {
		return jObj.getInt(tagName);
	}
}
