/*
 * Turns a string into lowercase pinyin initials with pinyin4j, one output character per input
 * character.
 */
package com.quaralia.androidmobile.core.string;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class HanzhisToPinYin {
	/**
	 * 汉字转小写拼音首字母，其他字符转小写后保留，如"张伟"得"zw"
	 */
	public static String cn2FirstSpell(String chinese) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			// A character with several readings uses the first one returned. Characters with no
			// reading, such as Latin letters and digits, give null and are kept, lowercased.
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0) {
				// Example: "Li张" gives "l", "i", then "z" from zhang, so "liz".
				sb.append(py[0].charAt(0));
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
