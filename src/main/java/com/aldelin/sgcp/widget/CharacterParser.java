package com.aldelin.sgcp.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in pinyin, so a list of names can be searched by what is typed on a Latin
 * keyboard.
 */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * The pinyin of each Chinese character (its first reading, lower case, no tones) run together;
	 * other characters are kept as they are. "张三" gives "zhangsan".
	 */
	public String getSelling(String chs) {
		StringBuilder spelling = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			spelling.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
		}
		return spelling.toString();
	}
}
