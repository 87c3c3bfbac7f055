/*
 * Compares the running times of two runs. readValues scans .with_err and .without_err in the
 * working directory for the "Total Runtime=...ns" and "Iterations=..." lines that RuntimeDriver
 * writes to stderr, and returns the mean nanoseconds per iteration. main prints both means in
 * seconds and the percentage increase. With at least three arguments, args[1] and args[2] are read
 * as time-command outputs and their user times are compared the same way. readTimeCommandValues
 * returns its results through the static fields, so they must be read before the next call.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// DESCRIPTION:
//   Lee salida del instrumenter y analizador
//
public class RuntimeAnalyze {

	/**
	 * They hold the last value matched, and keep the old value when a file has no matching line.
	 */
	static String elapsed;
	static double utime;

	/**
	 * Captures the time after the colon, such as "1:02.35".
	 */
	static Pattern pattern_elapsed = Pattern.compile("\\s*Elapsed \\(wall clock\\) time \\(h:mm:ss or m:ss\\):\\s*([0-9.:]+)\\s*");
	static Pattern pattern_user    = Pattern.compile("\\s*User time \\(seconds\\):\\s*([0-9.]+)\\s*");

	public static void main(String[] args) {

		double t_with    = readValues(".with_err");
		double t_without = readValues(".without_err");
		// For example, 1.2e9 ns with and 1.0e9 ns without gives 20.0%.
		double change    = 100.0*(t_with - t_without)/t_without;
		double ratio     = t_with / t_without;

		System.out.printf("Without matcher average: %.4fs measured\n", 1e-9*t_without);
		System.out.printf("With    matcher average: %.4fs measured\n", 1e-9*t_with);
		System.out.printf("Increase percentage: %.4f%% measured\n", change);

		System.out.println();
		// args[0] is not read; the two time files are args[1] and args[2].
		if (args.length >= 3) {

			String e_with = "-", e_without = "-";
			readTimeCommandValues(args[1]);
			t_with = utime;
			e_with = elapsed;
			readTimeCommandValues(args[2]);
			t_without = utime;
			e_without = elapsed;

			change = 100.0*(t_with - t_without) / t_without;
			ratio = t_with / t_without;

			System.out.printf("Without matcher average: %.4fs utime\n", t_without);
			System.out.printf("With    matcher average: %.4fs utime\n", t_with);
			System.out.printf("Increase percentage: %.4f%% utime\n", change);
			System.out.println();
		}
	}

	public static double readValues(String filename) {
		Scanner scanner;
		try {
			scanner = new Scanner(new File(filename));
		} catch(FileNotFoundException e) {
			System.err.println("The 'with matcher' error stream was not found");
			System.exit(1);
			return -1;
		}

		// If a line is missing, -1 stays in its place and flows into the division.
		long runtime = -1;
		long iterations = -1;
		while ( scanner.hasNextLine() ) {
			String line = scanner.nextLine();
			// substring(14, length-2) strips the 14-character "Total Runtime=" and the trailing
			// "ns", so "Total Runtime=5000ns" gives 5000, and "Iterations=" is 11 characters.
			if ( line.startsWith( "Total Runtime=" ) )
				runtime = Long.valueOf(line.substring(14, line.length() - 2));
			else if ( line.startsWith( "Iterations=" ) )
				iterations = Long.valueOf(line.substring(11));
		}
		scanner.close();
		// For example, 5000 ns over 10 iterations gives 500.0.
		return ((double) runtime)/iterations;
	}

	public static void readTimeCommandValues(String filename) {

		Scanner scanner;
		try {
			scanner = new Scanner(new File(filename));
		} catch(FileNotFoundException e) {
			System.err.println("The user time output stream was not found");
			System.exit(1);
			return;
		}

		while ( scanner.hasNextLine() ) {
			String line = scanner.nextLine();

			// Both patterns are tried on each line, matches() needs the whole line to fit, and a
			// later match overwrites an earlier one.
			Matcher matcher_elapsed = pattern_elapsed.matcher(line);
			Matcher matcher_user = pattern_user.matcher(line);
			if (matcher_elapsed.matches())
				elapsed = matcher_elapsed.group(1);
			if (matcher_user.matches())
				utime = Double.valueOf(matcher_user.group(1));
		}
		scanner.close();
	}
}
