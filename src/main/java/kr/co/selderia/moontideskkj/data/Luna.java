/*
 * Holds one record of four values parsed from a JSON object: an integer id and the strings solar,
 * luna and ganji, with getters and setters. The JSON constructor throws JSONException when any of
 * the four keys is missing or id cannot be read as an integer. The no-argument constructor leaves
 * every field null.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Luna implements Serializable, Cloneable {
    private Integer id;
    private String solar;
    private String luna;
    private String ganji;

    public Luna() {}

    public Luna(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.solar = jsonObject.getString("solar");
        this.luna = jsonObject.getString("luna");
        this.ganji = jsonObject.getString("ganji");
    }

    public String getGanji() {
        return ganji;
    }

    public Integer getId() {
        return id;
    }

    public String getLuna() {
        return luna;
    }

    public String getSolar() {
        return solar;
    }

    public void setGanji(String ganji) {
        this.ganji = ganji;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLuna(String luna) {
        this.luna = luna;
    }

    public void setSolar(String solar) {
        this.solar = solar;
    }

    @Override
    public String toString() {
        return "Luna{" +
                "id=" + id +
                ", solar='" + solar + '\'' +
                ", luna='" + luna + '\'' +
                ", ganji='" + ganji + '\'' +
                '}';
    }
}
