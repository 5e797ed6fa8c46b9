/*
 * Sortable list item pairing a name and address with vehicle data. The constructor converts the
 * name to toneless lowercase pinyin once, and compareTo orders items by that string, so Chinese
 * names sort by their pinyin spelling.
 */
package com.mireza.music.filter;

import com.mireza.music.entity.VehicleListRoot;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 索引列表项：按拼音排序
 */
public class Girl implements Comparable<Girl> {
    private String name;
    private String url;
    private String pinyin;
    private VehicleListRoot.VehicleListBean vehicleListBean;

    public Girl(String name, String url, VehicleListRoot.VehicleListBean vehicleListBean) {
        this.name = name;
        this.url = url;
        this.vehicleListBean = vehicleListBean;
        // name must not be null, since toPinyin walks its characters.
        this.pinyin = toPinyin(name);
    }

    private static String toPinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Each Chinese character adds its first pinyin reading, so characters with several
        // readings always use one. Any other character is added lowercased. Example: 宝马X5 becomes
        // baomax5.
        for (char c : name.toCharArray()) {
            try {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(Character.toLowerCase(c)));
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPinyin() {
        return pinyin;
    }

    public VehicleListRoot.VehicleListBean getVehicleListBean() {
        return vehicleListBean;
    }

    @Override
    public int compareTo(Girl another) {
        // Plain String comparison. Readings are joined without separators, so ordering runs letter
        // by letter across syllable boundaries.
        return pinyin.compareTo(another.pinyin);
    }
}
