/*
 * Sorts a source list by each item's index letter and records where each letter's items start, so
 * an index bar can jump into the list. setItems copies the source into items, sorts it and fills
 * letterPositions in buildIndex, then buildIndexes picks the displayed index characters from the
 * index string. notifyDataSetChanged repeats both build steps before refreshing views. Subclasses
 * choose whether letters come from pinyin or from the key's first character, and whether the index
 * lists every character or only those present.
 */
package com.evralin.pulltorefreshex.adapter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.evralin.pulltorefreshex.util.PinyinUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Base class for Adapters with indexes
 */
public abstract class PinyinIndexAdapter<T> extends BaseAdapter {
    protected static final char SYMBOL_PLUS = '+';
    protected static final char SYMBOL_HASH = '#';
    protected static final char SYMBOL_BLANK = ' ';         // 无索引字母时使用，不加入索引
    protected ArrayList<T> items;                           // 经过分组处理并排序后的数据列表

    protected ArrayList<String> pinyinKeys;                     // 每个条目的关键字转出的拼音
    protected ArrayList<Character> indexes;
    protected ArrayMap<Character, Integer> letterPositions;

    /**
     * Static, so it is shared by every instance; each setItems call overwrites it with that
     * adapter's getIndexChars result.
     */
    private static String indexChars;
    private ArrayList<T> sourceList;

    /**
     * setItems calls the overridable usesPinyin, getIndexChars, getKey and getComparator, so
     * subclass overrides run before the subclass's own field initializers.
     */
    public PinyinIndexAdapter(ArrayList<T> items) {
        setItems(items);
    }

    /**
     * 设置关联的数据源
     *
     * @param items 数据
     */
    protected void setItems(ArrayList<T> items) {
        this.sourceList = items;
        indexChars = getIndexChars();

        letterPositions = new ArrayMap<Character, Integer>();               // <Letter, Positions>，这个要缓存起来用于快速获取索引位置
        indexes = new ArrayList<Character>();                 // <Letter>          items字段根据索引分组后的的列表
        this.items = new ArrayList<T>();                          // <IndexedItem> 经过分组处理并排序后的数据列表
        if (usesPinyin()) {
            pinyinKeys = new ArrayList<String>();                   // <Pinyin>      获取getKey之后转出的拼音字符串
        }

        // buildIndex must run first, because buildIndexes reads letterPositions to decide which
        // index characters to keep.
        buildIndex();                                               // 完成分组并排序
        buildIndexes();                                             // 确定索引列表


    }

    /**
     * Returns the index in the sorted items list where the letter's items start, or -1 if none has
     * it; letters are stored upper-cased, so pass upper case.
     */
    public int getPositionForLetter(char letter) {
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }

    protected String getPinyin(T item) {
        String key = getKey(item);
        // A null or empty key gives an empty string, which getFirstChar turns into a blank letter
        // that buildIndex skips.
        return TextUtils.isEmpty(key) ? "" : PinyinUtils.toPinyin(key);
    }

    protected char getIndexLetter(T item) {
        char c;
        String key = getKey(item);
        if (TextUtils.isEmpty(key)) {
            return SYMBOL_BLANK;
        }

        // Only the first character of the key decides the letter; a key such as "apple" ends up as
        // 'A' below.
        c = key.charAt(0);

        // 如果为汉字，则切换到拼音
        String[] array = PinyinHelper.toHanyuPinyinStringArray(c);
        // pinyin4j returns readings only for Han characters; for those the first letter of the
        // first reading replaces the character, while other characters keep their value.
        if (null != array && array.length > 0) {
            c = array[0].charAt(0);
        }

        // 如果是字母，一律切换成大写形式
        if (Character.isLowerCase(c)) {
            c = Character.toUpperCase(c);
        }

        return c;
    }


    /**
     * 完成字母索引的分组并排序。
     */
    protected void buildIndex() {
        // Without a source list, items, letterPositions and pinyinKeys stay empty.
        if (null == sourceList) {
            return;
        }

        sortItems();

        // Clearing lets notifyDataSetChanged rebuild from scratch; pinyinKeys then gets one entry
        // per sorted item, in the same order.
        if (!letterPositions.isEmpty()) {
            letterPositions.clear();
        }
        if (usesPinyin()) {
            pinyinKeys.clear();
        }

        char section = SYMBOL_BLANK;
        // Only the first position of each new letter is recorded: sorted letters A, A, B give
        // {A=0, B=2}. Blank letters are skipped without changing section, so A, blank, A records A
        // once.
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            char letter;
            if (usesPinyin()) {
                String pinyin = getPinyin(item);
                pinyinKeys.add(pinyin);
                letter = getFirstChar(pinyin);
            } else {
                letter = getIndexLetter(item);
            }

            if (Character.isLowerCase(letter)) {
                letter = Character.toUpperCase(letter);
            }
            if (section == letter || letter == SYMBOL_BLANK) {
                continue;                                           // 与上一个相同或为空白，跳过
            }

            section = letter;
            letterPositions.put(section, i);                        // 记录该字母的首个位置
        }
    }

    private char getFirstChar(String s) {
        return TextUtils.isEmpty(s) ? ' ' : s.charAt(0);
    }

    /**
     * Rebuilds items as a sorted copy, so the source list's own order is untouched and changes
     * made to it are picked up on the next rebuild.
     */
    private void sortItems() {
        items.clear();
        items.addAll(sourceList);
        Collections.sort(items, getComparator());
    }


    /**
     * 数据源内容变化时，需要重新分组并排序，重建索引，刷新视图。
     * <p/>
     * {@link BaseAdapter}.
     */
    @Override
    public void notifyDataSetChanged() {
        // The index is rebuilt before super notifies observers, so views querying counts or
        // positions see the new grouping.
        buildIndex();
        buildIndexes();

        super.notifyDataSetChanged();
    }

    /**
     * 获取索引字母列表
     *
     * @return Index list
     */
    public ArrayList<Character> getIndexes() {
        return indexes;
    }

    private void buildIndexes() {
        indexes.clear();
        final char[] chars = indexChars.toCharArray();
        // Characters keep the order of the index string; with showOnlyExisting, a character is
        // kept only if some item starts with it.
        if (showOnlyExisting()) {
            for (char c : chars) {
                if (letterPositions.containsKey(c)) {
                    indexes.add(c);
                }
            }
        } else {
            for (char c : chars) {
                indexes.add(c);
            }
        }
    }

    /**
     * 获取构造时保存的数据源列表。
     *
     * @return 保存的数据源
     */
    public ArrayList<T> getSourceList() {
        return sourceList;
    }

    /**
     * 返回指定索引位置关联的view，默认返回null。
     *
     * @param position 索引在indexes中的位置
     * @return 默认为null
     */
    public TextView getSectionHeader(int position) {
        return null;
    }

    protected boolean isSpecialItem(T item) {
        return false;
    }

    protected String getIndexChars() {
        return "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }

    /**
     * 返回索引列表是否仅包含有内容的索引，即"存在的索引"。
     * 1，返回true：indexes只包含存在的索引字符（就是说有索引就会有数据），
     * 2，返回false：indexes包含所有的索引。
     *
     * @return true：只包含存在的索引字符（就是说有索引就会有数据）；false：indexes包含所有的索引。
     */
    public abstract boolean showOnlyExisting();

    /**
     * 是否按getPinyin转出的拼音分类，返回false时按getIndexLetter取得的索引字母分类。
     */
    public abstract boolean usesPinyin();


    /**
     * Sorting is by index letter alone; Collections.sort is stable, so items with the same letter
     * keep their source order.
     */
    protected Comparator<T> getComparator() {
        Comparator<T> comparator = new PinyinComparator();
        return comparator;
    }

    /**
     * 获取每个条目用于分组索引的关键字。
     * 因为在字母索引分组的时，每个条目需要判断其索引字母，这时需要取一个关键字进行判断，
     * 如果有必要（调用{@link com.evralin.pulltorefreshex.util.PinyinUtils#toPinyin})，实现该方法
     * 的时候需要对获得关键字进行处理。
     *
     * @param item 条目对象
     * @return 索引分组的关键字
     */
    public abstract String getKey(T item);

    /**
     * 按索引字母比较
     */
    private class PinyinComparator implements Comparator<T> {

        @Override
        public int compare(T t1, T t2) {
            // Char difference: digits sort before upper-case letters, and a blank key's space
            // sorts before both.
            return getIndexLetter(t1) - getIndexLetter(t2);
        }
    }
}
