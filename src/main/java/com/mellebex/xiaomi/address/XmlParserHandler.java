/*
 * Builds the province, city and district tree while SAX streams the XML. Each start tag creates a
 * model and hangs it under the most recent parent, so nesting follows document order alone. The
 * current province and city stay in fields between callbacks, and getDataList returns the finished
 * list after parsing.
 */
package com.mellebex.xiaomi.address;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX 解析 assets/province_data.xml：
 * &lt;root&gt;&lt;province name=".."&gt;&lt;city name=".."&gt;&lt;district name=".." zipcode=".."/&gt;…
 */
public class XmlParserHandler extends DefaultHandler {
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Tags are matched by qName and other tags are ignored. A city before any province, or a
        // district before any city, finds a null parent and throws NullPointerException.
        if (qName.equals("province")) {
            province = new ProvinceModel(attributes.getValue("name"));
            provinceList.add(province);
        } else if (qName.equals("city")) {
            city = new CityModel(attributes.getValue("name"));
            province.getCityList().add(city);
        } else if (qName.equals("district")) {
            city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }
}
