/*
 * Holds one record parsed from JSON, including a forecasts JSONArray, and stays Serializable by
 * writing that array as its JSON text. JSONArray does not implement Serializable, so the field is
 * transient. The custom writeObject and readObject carry the array after the default fields, and
 * both methods depend on that order.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dfs implements Serializable, Cloneable {
    private Integer id;
    private String dfsType;
    private String tm;
    private Integer x;
    private Integer y;
    private transient JSONArray forecasts;

    public Dfs() {}

    /**
     * The "forecasts" value is fetched as text and parsed into a JSONArray, so malformed text
     * throws JSONException. x and y go through AppUtility.toInt with 0 as its second argument.
     */
    public Dfs(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getInt("id");
        this.dfsType = jsonObject.getString("dfs_type");
        this.tm = jsonObject.getString("tm");
        this.x = AppUtility.toInt(jsonObject.getString("x"), 0);
        this.y = AppUtility.toInt(jsonObject.getString("y"), 0);
        this.forecasts = new JSONArray(jsonObject.getString("forecasts"));
    }

    public String getDfsType() {
        return dfsType;
    }

    public JSONArray getForecasts() {
        return forecasts;
    }

    public Integer getId() {
        return id;
    }

    public String getTm() {
        return tm;
    }

    public Integer getX() {
        return x;
    }

    public Integer getY() {
        return y;
    }

    public void setDfsType(String dfsType) {
        this.dfsType = dfsType;
    }

    public void setForecasts(JSONArray forecasts) {
        this.forecasts = forecasts;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setX(Integer x) {
        this.x = x;
    }

    public void setY(Integer y) {
        this.y = y;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The default fields are written first, then the array's text, or null when there is no
        // array. readObject reads them back in this same order.
        out.writeObject(forecasts == null ? null : forecasts.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The second object in the stream is the forecasts text. A null written for a null array
        // restores a null field.
        String text = (String) in.readObject();
        try {
            forecasts = text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            // A parse failure is rethrown as InvalidObjectException, an IOException, so
            // deserialization fails through its usual exception type.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "Dfs{" +
                "id=" + id +
                ", dfsType='" + dfsType + '\'' +
                ", tm='" + tm + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", forecasts=" + forecasts +
                '}';
    }
}
