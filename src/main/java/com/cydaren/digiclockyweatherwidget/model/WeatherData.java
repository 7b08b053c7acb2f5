/*
 * Collects one weather reading in four section objects that are built with the holder, so a parser
 * can call their setters at once and unread values stay 0 or null. Only location must be checked
 * for null. WeatherParserTest expects a reply without coord to leave location null and the
 * temperature at 0. Nothing here converts or validates units.
 */
package com.cydaren.digiclockyweatherwidget.model;

// Podaci o vremenu; location ostaje null dok grad nije procitan
public class WeatherData {
    public CityInfo location;
    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();
    public Wind wind = new Wind();
    public Clouds clouds = new Clouds();

    public static class CurrentCondition {
        private int weatherId;
        private String description;
        private String condition;
        private String icon;
        private int humidity;
        /**
         * WeatherParserTest expects a reply pressure of 1013.7 to be stored as 1013, with the
         * fraction dropped.
         */
        private float pressure;

        public int getWeatherId() {
            return weatherId;
        }

        public void setWeatherId(int weatherId) {
            this.weatherId = weatherId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getHumidity() {
            return humidity;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public float getPressure() {
            return pressure;
        }

        public void setPressure(float pressure) {
            this.pressure = pressure;
        }
    }

    // Temperature u Kelvinima
    public static class Temperature {
        /**
         * For example 293.15 is 20 degrees Celsius (293.15 − 273.15), which WeatherUpdaterTest
         * expects to be saved as "20°C".
         */
        private float temp;
        private float minTemp;
        private float maxTemp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getMinTemp() {
            return minTemp;
        }

        public void setMinTemp(float minTemp) {
            this.minTemp = minTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public void setMaxTemp(float maxTemp) {
            this.maxTemp = maxTemp;
        }
    }

    public static class Wind {
        private float speed;
        /**
         * Direction in degrees as the reply gives it, e.g. 220.
         */
        private float deg;

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getDeg() {
            return deg;
        }

        public void setDeg(float deg) {
            this.deg = deg;
        }
    }

    public static class Clouds {
        /**
         * Filled from the reply's clouds.all value, e.g. 20.
         */
        private int perc;

        public int getPerc() {
            return perc;
        }

        public void setPerc(int perc) {
            this.perc = perc;
        }
    }
}
