/*
 * Sorts lists in place, either with a plain comparator or in segments. For the segmented sort, a
 * Segmentor names an ordered set of keys, and each item goes into the bucket at the index of its
 * key. Items whose key matches no listed key go into one trailing bucket. The caller's list is
 * then cleared and refilled bucket by bucket, each bucket sorted by the comparator, so segment
 * order takes priority over comparator order. String comparison uses Chinese-locale collation.
 */
package cn.mitenix.kartor.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 列表排序工具类
 * 
 */
public final class ListSortUtils {

    /**
     * Segmentor 用于在排序时给列表中的每一项指定一个关键字。
     * 
     * @param <T>
     *            sort时传入的List列表中所存放的对象类型
     * @param <V>
     *            关键字的类型
     */
    public interface Segmentor<T, V> {

        /**
         * 获取所有关键字值列表，必须是按顺序排列
         * 
         * <p>
         * <i>
         * <b>注意：</b>
         * 此方法返回的列表中不可以出现重复的关键字值
         * </i>
         * </p>
         */
        public V[] getSegmentKeyValues();

        /**
         * 获取指定项的关键字值<br>
         * 返回值必须位于方法{@link #getSegmentKeyValues()}返回的列表中
         */
        public V getSegmentKeyValue(T t);
    }

    /**
     * 按照某种规则对列表进行排序
     * 
     * @param list
     *            待排序列表
     * @param comp
     *            排序比较规则
     */
    public static final <T> void sort(List<T> list, Comparator<? super T> comp) {
        Collections.sort(list, comp);
    }

    /**
     * 按照某种规则对列表进行排序<br>
     * 首先将列表“分段”，再对每一段的内容进行排序
     * 
     * @param list
     *            待排序列表
     * @param comp
     *            排序比较规则
     * @param segmentor
     *            分段规则
     */
    @SuppressWarnings("unchecked")
    public static final <T, V> void sort(List<T> list, Comparator<? super T> comp, Segmentor<T, V> segmentor) {
        // 创建分段列表
        ArrayList<T>[] indexedLists;

        // 获取所有分段
        V[] keyValues = segmentor.getSegmentKeyValues();
        int length = keyValues.length;

        // 初始化维大小为length + 1个的分段列表
        indexedLists = new ArrayList[length + 1];
        // One bucket beyond the key count holds unmatched items, and length is reassigned here so
        // it now counts all buckets including that one.
        length = indexedLists.length;
        for (int i = 0; i < length; i++) {
            indexedLists[i] = new ArrayList<T>();
        }

        // 根据指定的分段规则给列表中的每一项进行分段
        for (T t : list) {

            V keyValue = segmentor.getSegmentKeyValue(t);
            // Starts at the overflow bucket. For example, keys {A, B} give buckets 0 to 2: an item
            // keyed B lands in bucket 1, and one keyed C stays in bucket 2.
            int index = length - 1;

            for (int i = 0; i < length - 1; i++) {
                // A null key returned by getSegmentKeyValue throws NullPointerException here,
                // since equals is called on it.
                if (keyValue.equals(keyValues[i])) {
                    index = i;
                    break;
                }
            }

            indexedLists[index].add(t);
        }

        // 清除原有列表内容，以便重新添加排好序的列表项
        list.clear();

        // 遍历每一分段列表
        for (ArrayList<T> indexedList : indexedLists) {

            // 对每一分段列表内的列表项进行排序
            Collections.sort(indexedList, comp);

            // 逐个累加到列表中
            for (T t : indexedList) {
                list.add(t);
            }
        }
    }

    /**
     * 按常用中文规则比较两个字符串
     */
    public static int compareStringChineseAsc(String str1, String str2) {
        return compareString(str1, str2, Locale.CHINESE);
    }

    /**
     * 按照指定语言环境的规则比较两个字符串
     */
    private static int compareString(String str1, String str2, Locale local) {
        // Collator.getInstance returns a new collator on each call, so no collator state is shared
        // between comparisons.
        return Collator.getInstance(local).compare(str1, str2);
    }
}
