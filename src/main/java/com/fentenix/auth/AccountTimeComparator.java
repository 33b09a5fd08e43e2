/*
 * Orders AccountItem objects by their time string, newest first. For times 200 and 100,
 * compare(100, 200) returns 1, so 200 sorts ahead; times that fail to parse count as 0 and sort
 * last.
 */
package com.fentenix.auth;

import java.util.Comparator;

final class AccountTimeComparator implements Comparator {
	AccountCache	cache;

	AccountTimeComparator(AccountCache c) {
		cache = c;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return compareByTime((AccountItem) o1, (AccountItem) o2);
	}

	private static int compareByTime(AccountItem o1, AccountItem o2) {
		long time1 = 0, time2 = 0;
		try {
			time1 = Long.parseLong(o1.getTime());
		} catch (Exception e) {
		}
		try {
			time2 = Long.parseLong(o2.getTime());
		} catch (Exception e) {
		}
		return time2 > time1 ? 1 : (time2 < time1 ? -1 : 0);
	}

}
