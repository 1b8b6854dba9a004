/*
 * Turns one JSON status report into a ScoreBean: the top-level ret, score and des values, four
 * FaultBean sections, and two sections (Dtss, Trs) that carry their own status, score and a list
 * of fault rows for display. getScoreBean drives the whole parse and hands each sub-section's text
 * to its parser. getDtss and getTrs share one shape: each reads status and, only when status is 0,
 * a score and a keyed fault object whose entries become SystemFaultDTO rows titled through
 * CarConditionDataUtils. Any missing required key or malformed text throws out of getScoreBean, so
 * no partly filled bean is returned.
 */
package cn.obnotra.iov.app.condition;

import android.content.Context;

import cn.obnotra.iov.app.util.MyJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ScoreBean {


    /**
     * Default status -1 marks a section not yet parsed, and isDtssNormal treats it as not normal.
     */
    public static class Dtss {
        public int status = -1;
        public int score;
        public ArrayList<SystemFaultDTO> systemFaultDTOList;
    }

    public static class Trs {
        public int status = -1;
        public int score;
        public ArrayList<SystemFaultDTO> systemFaultDTOList;
    }

    public int ret = -1;
    public int score;
    public String des;

    public Dtss dtss;
    public Trs trs;

    public FaultBean dss;
    public FaultBean uss;
    public FaultBean css;
    public FaultBean sss;


    /**
     * Each sub-section is fetched with getString and parsed again by its own parser. So a section
     * may arrive as a nested object or as an escaped JSON string. Only score has a fallback, 100,
     * passed to MyJsonUtils.getInt. ret, des and every section key are required.
     */
    public static ScoreBean getScoreBean(Context context, String scoreBeanJson)
            throws Exception {
        ScoreBean scoreBean = new ScoreBean();
        JSONObject scoreJson;
        scoreJson = new JSONObject(scoreBeanJson);
        scoreBean.ret = scoreJson.getInt("ret");
        scoreBean.score = MyJsonUtils.getInt(scoreJson, "score", 100);
        scoreBean.des = scoreJson.getString("des");
        // Each FaultBean section is paired with a fixed second key, passed as given: dss with ucd,
        // uss with ccd, css with scd, sss with dcd.
        scoreBean.dss = FaultBean.getFaultBean(scoreJson.getString("dss"), "ucd");
        scoreBean.uss = FaultBean.getFaultBean(scoreJson.getString("uss"), "ccd");
        scoreBean.css = FaultBean.getFaultBean(scoreJson.getString("css"), "scd");
        scoreBean.sss = FaultBean.getFaultBean(scoreJson.getString("sss"), "dcd");
        scoreBean.dtss = getDtss(context, scoreJson.getString("dtss"));
        scoreBean.trs = getTrs(context, scoreJson.getString("trs"));
        return scoreBean;
    }

    /**
     * Only status 1 counts as normal, so 0 and the unparsed default -1 both give false. Valid only
     * after getScoreBean has set dtss.
     */
    public boolean isDtssNormal() {
        return (dtss.status == 1);
    }

    public boolean isTrsNormal() {
        return (trs.status == 1);
    }

    private static Dtss getDtss(Context context, String dtssJson) throws Exception {
        Dtss dtss = new Dtss();
        JSONObject jo = new JSONObject(dtssJson);
        dtss.status = jo.getInt("status");

        // For any status other than 0, score stays 0 and systemFaultDTOList stays null. Callers
        // must check status before using the list.
        if (dtss.status == 0) {
            if (jo.has("score")) {
                dtss.score = jo.getInt("score");
            } else {
                dtss.score = 0;
            }
        }

        if (dtss.status == 0) {
            // tcd is itself a JSON object text. Each of its keys becomes one row, in the order
            // JSONObject.keys() yields them.
            String systemFaultListJson = jo.getString("tcd");
            JSONObject systemFaultJson = new JSONObject(systemFaultListJson);
            Iterator<String> keyJson = systemFaultJson.keys();
            List<SystemFaultDTO> systemFaultDTOList = new ArrayList<>();
            while (keyJson.hasNext()) {
                SystemFaultDTO saveFaultDTO = new SystemFaultDTO();
                String key = keyJson.next().toString();
                String value = systemFaultJson.getString(key);
                CarConditionDataUtils.ConditionItemDesc itemDesc = CarConditionDataUtils.getItemDesc(context, key);
                if (itemDesc != null) {
                    // The title joins itemDesc.t, 为, the raw value and itemDesc.unit. For example,
                    // a key whose description has t A and unit B, with value "5", gives A为5B.
                    saveFaultDTO.setSystemTitle(itemDesc.t + "为" + value + itemDesc.unit);
                    saveFaultDTO.setSystemContent(itemDesc.d);
                } else {
                    // A key with no description still yields a row, with placeholder title and
                    // content, so the row count always equals the number of keys.
                    saveFaultDTO.setSystemTitle("未知");
                    saveFaultDTO.setSystemContent("未知");
                }
                systemFaultDTOList.add(saveFaultDTO);
            }
            // The cast always holds because the list was built as an ArrayList just above.
            dtss.systemFaultDTOList = (ArrayList<SystemFaultDTO>) systemFaultDTOList;
        }
        return dtss;
    }

    /**
     * Same steps as getDtss, but the fault object is read from rcd. Non-zero statuses again leave
     * score 0 and the list null.
     */
    private static Trs getTrs(Context context, String trsJson) throws Exception {
        Trs trs = new Trs();
        JSONObject jo = new JSONObject(trsJson);
        trs.status = jo.getInt("status");

        if (trs.status == 0) {
            if (jo.has("score")) {
                trs.score = jo.getInt("score");
            } else {
                trs.score = 0;
            }

        }

        if (trs.status == 0) {
            String systemFaultListJson = jo.getString("rcd");
            JSONObject systemFaultJson = new JSONObject(systemFaultListJson);
            Iterator<String> keyJson = systemFaultJson.keys();
            List<SystemFaultDTO> systemFaultDTOList = new ArrayList<>();
            while (keyJson.hasNext()) {
                SystemFaultDTO saveFaultDTO = new SystemFaultDTO();
                String key = keyJson.next().toString();
                String value = systemFaultJson.getString(key);
                CarConditionDataUtils.ConditionItemDesc itemDesc = CarConditionDataUtils.getItemDesc(context, key);
                if (itemDesc != null) {
                    saveFaultDTO.setSystemTitle(itemDesc.t + "为" + value + itemDesc.unit);
                    saveFaultDTO.setSystemContent(itemDesc.d);
                } else {
                    saveFaultDTO.setSystemTitle("未知");
                    saveFaultDTO.setSystemContent("未知");
                }
                systemFaultDTOList.add(saveFaultDTO);
            }
            trs.systemFaultDTOList = (ArrayList<SystemFaultDTO>) systemFaultDTOList;
        }
        return trs;
    }
}
