/*
 * Times repeated runs of a chosen program's tests. The arguments are the program name, the
 * iteration count and a third argument, and any further arguments go to the program under test.
 * nanoxml and totinfo run through a reflective call to their main method; trie, binaryheap,
 * redblacktree, joda208 and joda238 run JUnit test classes. stdout gets "iterations=N" plus each
 * run's nanoseconds. stderr gets progress dots, the average, and the "Total Runtime=...ns" and
 * "Iterations=..." lines that RuntimeAnalyze parses.
 */
import MiveRex.BinaryHeapTreeTestDriver;
import MiveRex.RedBlackTreeTestDriver;
import MiveRex.TrieTestDriver;

import com.jwetherell.algorithms.data_structures.test.BinaryHeapTests;
import com.jwetherell.algorithms.data_structures.test.RedBlackTreeTests;
import com.jwetherell.algorithms.data_structures.test.TrieTests;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.joda.time.tz.TestAll;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class RuntimeDriver {
	/**
	 * The timed span covers only runClasses, and failures are printed after the clock stops.
	 */
	private static long junitTests( Class<?> klass ) {

		long startTime = System.nanoTime();

		Result result = JUnitCore.runClasses( klass );

		long endTime = System.nanoTime();

		for (Failure failure : result.getFailures())
			System.err.println( failure.toString() );

		return endTime - startTime;

	}

	/**
	 * The method is looked up before the clock starts, so only the call is timed. A reflection
	 * failure returns -1, which the caller still adds to the totals.
	 */
	private static long mainRunner( Class<?> klass, String[] args ) {
		try {
			Class<?>[] argTypes = new Class<?>[] { String[].class };
			Method main = klass.getDeclaredMethod("main", argTypes);

			long startTime = System.nanoTime();

			main.invoke(null, (Object) args);

			long endTime = System.nanoTime();
	
			return endTime - startTime;
		} catch (NoSuchMethodException x) {
			x.printStackTrace();
		} catch (IllegalAccessException x) {
			x.printStackTrace();
		} catch (InvocationTargetException x) {
			x.printStackTrace();
		}
		return -1;
	}

	public static void main(String[] args) {

		String prog = args[0];
		int iterations = Integer.valueOf(args[1]);
		String cwd = args[2];
		// With exactly three arguments this is empty; with fewer, an earlier index throws.
		String[] test_args = Arrays.copyOfRange( args, 3, args.length );

		int counter = 0;
		long accumulate = 0;
		long[] runtimes = new long[iterations];


		if (!".".equals("cwd")) { }

		Class<?> klass;
		// Only nanoxml and totinfo reach this branch, and both are run through their main method
		// with test_args.
		if ("nanoxml".equals(prog) || "totinfo".equals(prog)) {
			if ("nanoxml".equals(prog))
				klass = NanoXMLDriver.class;
			else if ("totinfo".equals(prog))
				klass = TotInfoDriver.class;
			else if ("trie".equals(prog))
				klass = TrieTestDriver.class;
			else if ("binaryheap".equals(prog))
				klass = BinaryHeapTreeTestDriver.class;
			else if ("redblacktree".equals(prog))
				klass = RedBlackTreeTestDriver.class;
			else
				throw new RuntimeException( "No tests for this thing of yours: " + prog );
	
			// Prints a newline every tenth of the runs: 25 iterations gives br 2, while 5 gives
			// max(1, 0) = 1.
			int br = Math.max(1, iterations/10);
			for (int i = 0; i < iterations; i++) {
				if (i%br==0)
					System.err.println();
				System.err.print(".");

				long runningTime = mainRunner(klass, test_args);
				runtimes[i] = runningTime;
				accumulate += runningTime;
				counter++;
			}
		} else {
			// joda208 runs the time-zone TestAll and joda238 the format TestAll.
			if ("trie".equals(prog))
				klass = TrieTests.class;
			else if ("binaryheap".equals(prog))
				klass = BinaryHeapTests.class;
			else if ("redblacktree".equals(prog))
				klass = RedBlackTreeTests.class;
			else if ("joda208".equals(prog))
				klass = TestAll.class;
			else if ("joda238".equals(prog))
				klass = org.joda.time.format.TestAll.class;
			else
				throw new RuntimeException( "No tests for this thing of yours: " + prog );
	
			int br = Math.max(1, iterations/10);
			for (int i = 0; i < iterations; i++) {
				if (i%br==0)
					System.err.println();
				System.err.print(".");

				long runningTime = junitTests(klass);
				runtimes[i] = runningTime;
				accumulate += runningTime;
				counter++;
			}
		}

		// Prints, for example, "iterations=3,120,98,101", with times in nanoseconds.
		System.out.print( "iterations=" + counter );
		for (int i = 0; i < runtimes.length; i++)
			System.out.print("," + runtimes[i]);
		System.out.println();

		System.err.println();
		// Divides by the requested iteration count, so zero iterations gives NaN.
		System.err.printf( "Average Runtime=%.2fs\n", 1e-9*accumulate/iterations );
		// These two lines match the prefixes that RuntimeAnalyze.readValues strips.
		System.err.printf( "Total Runtime=%dns\n", accumulate );
		System.err.printf( "Iterations=%d\n", iterations );
	}
}
