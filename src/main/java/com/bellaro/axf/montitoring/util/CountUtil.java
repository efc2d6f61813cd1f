/*
 * Holds step, count, seconds and timer values as static fields shared by all code in the process.
 */
package com.bellaro.axf.montitoring.util;

import java.util.Timer;

public class CountUtil {

	public static int steps = 0;

	public static int counts = 0;

	public static int counts_befor = 0;

	public static int seconds = 0;

	public static long per_steps = 0;

	public static Timer timer=null;
}
