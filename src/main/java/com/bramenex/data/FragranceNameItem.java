/*
 * Gson-mapped entry holding an id and one name per language, read from the name_cn, name_en and
 * name_tc keys.
 */
package com.bramenex.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FragranceNameItem implements Serializable {
    public int id;
    @SerializedName("name_cn")
    public String chinese;
    @SerializedName("name_en")
    public String english;
    @SerializedName("name_tc")
    public String traditionalChinese;

    @NonNull
    @Override
    public String toString() {
        // String concatenation prints any null name as the text null.
        return "id=" + id + ",chinese=" + chinese + ",english=" + english + ",tc=" + traditionalChinese;
    }
}
