package com.aldelin.sgcp.widget;

import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.Comparator;

/**
 * Orders contacts by their first letter (ContactMobileManage.firstZm), A to Z; entries under "#"
 * (names that start with no letter) come last.
 */
public class PinyinComparator implements Comparator<ContactMobileManage> {

	@Override
	public int compare(ContactMobileManage o1, ContactMobileManage o2) {
		String a = o1.getFirstZm() == null ? "#" : o1.getFirstZm();
		String b = o2.getFirstZm() == null ? "#" : o2.getFirstZm();
		if (a.equals(b)) {
			return 0;
		}
		if (a.equals("#")) {
			return 1;
		}
		if (b.equals("#")) {
			return -1;
		}
		return a.compareTo(b);
	}
}
