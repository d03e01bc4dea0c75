/*
 * Holds a city's name and a list of its districts; the list starts empty and callers add to it
 * through the getter.
 */
package com.mellebex.xiaomi.address;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市：名称及其下属区县。
 */
public class CityModel {
    private String name;
    private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
