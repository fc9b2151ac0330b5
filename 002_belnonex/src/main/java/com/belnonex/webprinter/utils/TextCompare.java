/*
 * Scores how alike two texts are, from 0 to 1, after removing everything except letters, digits
 * and ideographs in U+4E00 to U+9FA5. The score is 0 if either text becomes empty, 1 if they are
 * equal, and the length ratio if one contains the other ("abc" in "abcdef" gives 0.5). Otherwise a
 * token-matching score is used.
 */
package com.belnonex.webprinter.utils;

public class TextCompare {
	
	private static final String content_regex="(?i)[^a-zA-Z0-9\u4E00-\u9FA5]";
	
	public static float calculateContentSimilarityS(String content1, String content2) {
		if (content1 == null || content2 == null) {
			return 0;
		}
		if (content1.length() == 0 || content2.length() == 0) {
			return 0;
		}
		String s1 = content1.replaceAll(content_regex, "").trim();
		String s2 = content2.replaceAll(content_regex, "").trim();

		// 如果其中之一为空就返回
		if (s1.length() == 0 || s2.length() == 0) {
			return 0;
		}
		// 完全相等返回1
		if (s1.equals(s2)) {
			return 1;
		}
		// 包含关系

		if (s1.length() > s2.length() ? s1.indexOf(s2) > -1 : s2.indexOf(s1) > -1) {
			return s1.length() > s2.length() ? (float) s2.length() / s1.length() : (float) s1.length() / s2.length();
		}
		return calculateContentSimilarityDS(content1.replaceAll(" ", "").replaceAll(content_regex, "#/"),
				content2.replaceAll(" ", "").replaceAll(content_regex, "#/"));

	}
	
	/**
	 * Tokens of the shorter text that appear whole in the longer one are cut from it; each
	 * unmatched token adds its length plus one. Example: "a,b" and "a,c" become a#/b and a#/c, b
	 * is unmatched, so the score is 1 - (3 + 2) / 8 = 0.375.
	 */
	private static float calculateContentSimilarityDS(String content1, String content2) {
		String s1;
		StringBuffer s2;
		if (content1.length() > content2.length()) {
			s1 = content2;
			s2 = new StringBuffer(content1);
		} else {
			s1 = content1;
			s2 = new StringBuffer(content2);
		}
		String s1s[] = s1.split("#/");
		int abandenCount = 0;
		int totalLength = s1.length() + s2.length();
		for (String s : s1s) {
			int index = ("/" + s2 + "#").indexOf("/" + s + "#");
			if (index >= 0) {
				s2 = s2.replace(index, index + s.length(), "");
			} else {
				abandenCount += s.length() + 1;
			}
		}
		return 1 - (float) (s2.length() + abandenCount) / (totalLength);
	}
}
