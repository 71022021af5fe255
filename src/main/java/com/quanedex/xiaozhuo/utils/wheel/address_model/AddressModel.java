package com.quanedex.xiaozhuo.utils.wheel.address_model;

import java.util.List;

/**
 * The area data (area.txt, JSON): all provinces.
 */
public class AddressModel {
    public List<ProvinceModel> province;
}
