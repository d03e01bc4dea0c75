/*
 * Holds a district's name and zip code, both kept exactly as given and never changed after
 * construction.
 */
package com.mellebex.xiaomi.address;

/**
 * 区/县：名称及邮编。
 */
public class DistrictModel {
    private String name;
    private String zipcode;

    public DistrictModel(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
