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
		long lo1 = 0, lo2 = 0;
		try {
			lo1 = Long.parseLong(o1.getTime());
		} catch (Exception e) {
		}
		try {
			lo2 = Long.parseLong(o2.getTime());
		} catch (Exception e) {
		}
		return lo2 > lo1 ? 1 : (lo2 < lo1 ? -1 : 0);
	}

}
