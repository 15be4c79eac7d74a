/*
 * Gson-mapped response holding a numeric code, a message read from "msg" and the item list read
 * from "data".
 */
package com.bramenex.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FragranceNameDatas implements Serializable {
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public List<FragranceNameItem> data;
}
