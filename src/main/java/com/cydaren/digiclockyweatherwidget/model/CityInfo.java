/*
 * Holds one city's latitude, longitude, country code, name and sunrise and sunset times as bare
 * fields with getters and setters. WeatherParserTest expects parseWeather to fill it from the
 * coord, sys and name parts of a reply. Sunrise and sunset are ints holding values such as
 * 1700000000, in the reply's own unit, and nothing here checks ranges.
 */
package com.cydaren.digiclockyweatherwidget.model;

// Grad iz odgovora servera
public class CityInfo {
    private float latitude;
    private float longitude;
    private String country;
    private int sunrise;
    private int sunset;
    private String city;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getSunrise() {
        return sunrise;
    }

    public void setSunrise(int sunrise) {
        this.sunrise = sunrise;
    }

    public int getSunset() {
        return sunset;
    }

    public void setSunset(int sunset) {
        this.sunset = sunset;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
