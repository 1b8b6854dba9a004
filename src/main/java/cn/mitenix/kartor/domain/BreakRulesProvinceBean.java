/*
 * Holds a province with its cities, plus a comparator that orders provinces by pinyin through
 * PinyinCompareUtils.
 */
package cn.mitenix.kartor.domain;

import cn.mitenix.kartor.util.PinyinCompareUtils;

import java.util.ArrayList;
import java.util.Comparator;

public final class BreakRulesProvinceBean {
	public String province;
	public String acronym;
	public String province_code;
	public ArrayList<BreakRulesCityBean> citys;

	/**
	 * Before comparing, a name starting with 重庆 has every 重 replaced by 冲, so PinyinCompareUtils
	 * sees 冲 in its place. A null province name throws NullPointerException.
	 */
	public final static class PinyinComparator implements Comparator<BreakRulesProvinceBean> {
		@Override
		public int compare(BreakRulesProvinceBean o1, BreakRulesProvinceBean o2) {
			String str1 = o1.province;
			String str2 = o2.province;
			// 主要是重庆要改一下再排序
			if (str1.startsWith("重庆")) {
				str1 = str1.replace("重", "冲");
			}
			if (str2.startsWith("重庆")) {
				str2 = str2.replace("重", "冲");
			}
			return PinyinCompareUtils.compare(str1, str2);
		}
	}
}
