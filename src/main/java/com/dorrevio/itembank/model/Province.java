/*
 * Serializable tree of provinces: each province holds a name and its cities, and each nested City
 * holds a name and its district names as plain strings. There are only getters, and an unfilled
 * list stays at its default of null.
 */
package com.dorrevio.itembank.model;

import java.io.Serializable;
import java.util.List;

/**
 * One province of assets/city.json, with its cities and each city's districts.
 */
public class Province implements Serializable {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }

    public static class City implements Serializable {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
