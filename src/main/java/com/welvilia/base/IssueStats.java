/*
 * Keeps an in-memory count for each issue type in a static map and renders all the counts as text
 * for support reports.
 */
package com.welvilia.base;

import java.util.HashMap;

public class IssueStats {
	private static HashMap<String, Integer> issueCounts = new HashMap<>();

	public static String dumpIssueStats() {
		StringBuilder builder = new StringBuilder("\n======= Issue Stats =========\n");
		// Lines come out in HashMap iteration order, which is unspecified.
		for (String type : issueCounts.keySet()) {
			builder.append(type + " : " + issueCounts.get(type) + "\n");
		}
		return builder.toString();
	}

	public static int getIssueCount(String errorType) {
		int value = 0;
		// An unknown type counts as 0, so the first increment stores 1.
		if (issueCounts.containsKey(errorType)) {
			value = issueCounts.get(errorType);
		}
		return value;
	}

	public static void incrementIssue(String errorType) {
		int value = getIssueCount(errorType) + 1;
		issueCounts.put(errorType, value);
	}
}
