/*
 * Holds a province's name and its cities; the city list starts empty and is returned live, so the
 * XML parser appends to it in place.
 */
package com.mellebex.xiaomi.address;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份：名称及其下属城市，由 XmlParserHandler 从 province_data.xml 读出。
 */
public class ProvinceModel {
    private String name;
    private List<CityModel> cityList = new ArrayList<CityModel>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
