/*
 * Three-level area tree, from province to city to district, where each node has an id and a name.
 * The getters return the held lists themselves, not copies. No node exposes its id through a
 * getter.
 */
package com.aldelin.lib.widget.picker;

import java.util.List;

/**
 * Area data read by AreaPickerView from assets/locations.json:
 * {"data":[{"id":..,"name":"省名","cities":[{"id":..,"name":"市名","districts":[{"id":..,"name":"区名"}]}]}]}
 */
public class Location {

    private List<Province> data;

    public List<Province> getData() {
        return data;
    }

    public static class Province {
        private int id;
        private String name;
        private List<City> cities;

        public String getName() {
            return name;
        }

        public List<City> getCities() {
            return cities;
        }
    }

    public static class City {
        private int id;
        private String name;
        private List<District> districts;

        /**
         * City is the only node with setters, so code can give a city entry a new id or name after
         * it is read.
         */
        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<District> getDistricts() {
            return districts;
        }
    }

    public static class District {
        private int id;
        private String name;

        public String getName() {
            return name;
        }
    }
}
