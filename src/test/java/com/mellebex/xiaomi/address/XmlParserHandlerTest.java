/*
 * Parses the province_data.xml asset with a SAX parser driven by XmlParserHandler. It then checks
 * the province, city and district tree the handler builds, down to one district's zip code.
 */
package com.mellebex.xiaomi.address;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class XmlParserHandlerTest {
    @Test
    public void shippedAssetGivesProvincesCitiesAndDistricts() throws Exception {
        InputStream input = RuntimeEnvironment.getApplication().getAssets().open("province_data.xml");
        XmlParserHandler handler = new XmlParserHandler();
        // The handler collects the tree as SAX events arrive, so getDataList is read only after
        // parse returns.
        SAXParserFactory.newInstance().newSAXParser().parse(input, handler);
        input.close();

        List<ProvinceModel> provinces = handler.getDataList();
        // The asset holds three provinces. Index 1 is 广东省, whose second city 深圳市 has two
        // districts; the first of these is 南山区 with zip 518052.
        assertEquals(3, provinces.size());
        assertEquals("广东省", provinces.get(1).getName());
        CityModel city = provinces.get(1).getCityList().get(1);
        assertEquals("深圳市", city.getName());
        assertEquals(2, city.getDistrictList().size());
        assertEquals("南山区", city.getDistrictList().get(0).getName());
        assertEquals("518052", city.getDistrictList().get(0).getZipcode());
    }
}
