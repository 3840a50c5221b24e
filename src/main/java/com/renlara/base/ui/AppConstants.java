package com.renlara.base.ui;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Shared constants. supportEmails is the feedback email's recipient list, imageSizes is in
 * descending order, and the TreeSet keeps reminderMonths sorted.
 */
public interface AppConstants {
	static final String[] supportEmails = new String[]{"feedback@mail.example"};
	static final int[] imageSizes = {2048, 1920, 1660, 1080, 1024, 720, 540, 480, 320};
	static final TreeSet<Integer> reminderMonths = new TreeSet<Integer>(Arrays.asList(3, 6, 9, 12));
}
