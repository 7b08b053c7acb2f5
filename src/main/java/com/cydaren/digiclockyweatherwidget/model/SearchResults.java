/*
 * Carries a search's query and its matches, and items may hold null slots, which SearchStore
 * skips. SearchResultItem is an inner class, so creating one needs a SearchResults instance.
 */
package com.cydaren.digiclockyweatherwidget.model;

// Rezultati pretrage lokacija
public class SearchResults {
    public SearchResultItem[] items;
    public String query;

    public class SearchResultItem {
        private int id;
        private String name; // "Grad, DRZAVA"

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
