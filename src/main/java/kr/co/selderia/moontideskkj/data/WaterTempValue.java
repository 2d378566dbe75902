/*
 * Plain holder, without Parcel or Serializable support, for a name, a tsid and a list of ObsValue
 * entries; setValues and getValues pass the list reference through without copying.
 */
package kr.co.selderia.moontideskkj.data;

import java.util.List;

public class WaterTempValue {
    List<ObsValue> values;

    String tsid;

    String name;

    public String getName() {
        return name;
    }

    public String getTsid() {
        return tsid;
    }

    public List<ObsValue> getValues() {
        return values;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTsid(String tsid) {
        this.tsid = tsid;
    }

    public void setValues(List<ObsValue> values) {
        this.values = values;
    }
}
