/*
 * One area within a city of the area data, given by name.
 */
package com.quanedex.xiaozhuo.utils.wheel.address_model;

public class AreaModel {
    public String name;
}
