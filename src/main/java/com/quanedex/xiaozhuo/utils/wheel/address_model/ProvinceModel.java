/*
 * A province in the area data, with its name, code and cities.
 */
package com.quanedex.xiaozhuo.utils.wheel.address_model;

import java.util.List;

public class ProvinceModel {
    public String name;
    public String code;
    public List<CityModel> city;
}
