/*
 * Parses one JSON object into a status, a score and an optional list of fault entries.
 * getFaultBean keeps the score and list only when status is 0. It takes the list from the key
 * named by fault, which holds a JSON array encoded as a string. isNormal treats status 1 as
 * normal.
 */
package cn.obnotra.iov.app.condition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaultBean {
    public int status = -1;
    public int score;
    public List<SpecificFault> specificFaultList;

    public static class SpecificFault {
        public String faultKey;
        public String faultDes;
    }

    public static FaultBean getFaultBean(String result, String fault) throws Exception {
        FaultBean bean = new FaultBean();
        JSONObject obj = new JSONObject(result);
        // Throws when status is absent, so -1 never survives a completed parse.
        bean.status = obj.getInt("status");
        // The score is zeroed unless status is 0 and a score exists, so a normal item always
        // scores 0.
        if (bean.status == 0 && obj.has("score")) {
            bean.score = obj.getInt("score");
        }else{
            bean.score = 0;
        }
        // The list stays null when the key is absent or status is not 0.
        if (bean.status == 0 && obj.has(fault)) {
            String specificFault = obj.getString(fault);
            bean.specificFaultList = getSpecificFault(specificFault);
        }
        return bean;
    }

    public boolean isNormal() {
        return status == 1;
    }

    private static List<SpecificFault> getSpecificFault(String result) throws Exception {
        JSONArray objArr = new JSONArray(result);
        List<SpecificFault> list = new ArrayList<>();
        for (int i = 0; i < objArr.length(); i++) {
            SpecificFault mSpecificFault = new SpecificFault();
            // Each element needs both err and edes; if either is missing, getString throws and the
            // whole parse fails.
            mSpecificFault.faultKey = objArr.getJSONObject(i).getString("err");
            mSpecificFault.faultDes = objArr.getJSONObject(i).getString("edes");
            list.add(mSpecificFault);
        }
        return list;
    }
}
