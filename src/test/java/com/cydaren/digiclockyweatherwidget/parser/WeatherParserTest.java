/*
 * Feeds WeatherParser hand-written JSON. A full weather reply must fill every WeatherData field, a
 * reply without coord must leave location null, and a search list must become "Name, COUNTRY"
 * items. Values are compared with 0.001 tolerance except where an exact result is required.
 */
package com.cydaren.digiclockyweatherwidget.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cydaren.digiclockyweatherwidget.model.SearchResults;
import com.cydaren.digiclockyweatherwidget.model.WeatherData;

import org.junit.Test;

public class WeatherParserTest {

	private static final String WEATHER = "{\"coord\":{\"lon\":2.35,\"lat\":48.85},"
			+ "\"sys\":{\"country\":\"FR\",\"sunrise\":1700000000,\"sunset\":1700030000},\"name\":\"Paris\","
			+ "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}],"
			+ "\"main\":{\"temp\":293.15,\"temp_min\":291.5,\"temp_max\":295.0,\"pressure\":1013.7,\"humidity\":60},"
			+ "\"wind\":{\"speed\":3.6,\"deg\":220},\"clouds\":{\"all\":20}}";

	@Test
	public void fullWeatherFillsEveryField() {
		WeatherData w = WeatherParser.parseWeather(WEATHER);

		assertEquals(48.85f, w.location.getLatitude(), 0.001f);
		assertEquals(2.35f, w.location.getLongitude(), 0.001f);
		assertEquals("FR", w.location.getCountry());
		assertEquals(1700000000, w.location.getSunrise());
		assertEquals(1700030000, w.location.getSunset());
		assertEquals("Paris", w.location.getCity());
		assertEquals(800, w.currentCondition.getWeatherId());
		assertEquals("clear sky", w.currentCondition.getDescription());
		assertEquals("Clear", w.currentCondition.getCondition());
		assertEquals("01d", w.currentCondition.getIcon());
		assertEquals(60, w.currentCondition.getHumidity());
		// Zero tolerance: pressure 1013.7 must come back as exactly 1013.
		assertEquals(1013f, w.currentCondition.getPressure(), 0f);
		assertEquals(293.15f, w.temperature.getTemp(), 0.001f);
		assertEquals(291.5f, w.temperature.getMinTemp(), 0.001f);
		assertEquals(295.0f, w.temperature.getMaxTemp(), 0.001f);
		assertEquals(3.6f, w.wind.getSpeed(), 0.001f);
		assertEquals(220f, w.wind.getDeg(), 0.001f);
		assertEquals(20, w.clouds.getPerc());
	}

	@Test
	public void weatherWithoutCoordHasNoLocation() {
		WeatherData w = WeatherParser.parseWeather(WEATHER.replace("\"coord\"", "\"nocoord\""));

		assertNull(w.location);
		// main is still in the reply, so a temperature of 0 means the expected parse reads nothing
		// further once coord is missing.
		assertEquals(0f, w.temperature.getTemp(), 0f);
	}

	@Test
	public void searchEntryWithoutSysLeavesLaterSlotsNull() {
		SearchResults res = WeatherParser.parseSearchResults("{\"list\":["
				+ "{\"id\":2988507,\"name\":\"Paris\",\"sys\":{\"country\":\"FR\"}},"
				+ "{\"id\":4717560,\"name\":\"Paris\"},"
				+ "{\"id\":4246659,\"name\":\"Paris\",\"sys\":{\"country\":\"US\"}}]}");

		assertEquals(3, res.items.length);
		assertEquals(2988507, res.items[0].getId());
		assertEquals("Paris, FR", res.items[0].getName());
		// The second entry has no sys, so it and every later slot stay null even though the third
		// is complete; the array still has the list's length of 3.
		assertNull(res.items[1]);
		assertNull(res.items[2]);
		// Null input gives null, while text that is not JSON still gives a results object.
		assertNull(WeatherParser.parseSearchResults(null));
		assertNotNull(WeatherParser.parseSearchResults("not json"));
	}
}
