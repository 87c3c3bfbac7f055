/*
 * Reads a universe file of test lines. For each line numbered from start to end (counting from 1),
 * it calls, by reflection, the static main of the class named before "#". The argument it passes
 * is the path of the input file named after "#". The program argument picks the default universe
 * and the input folder under base_dir. Errors from the called main are printed, not rethrown.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Scanner;

public class NanoXMLDriver {
	public static void callMain(String className, String[] args) {
		try {
			Class<?> c = Class.forName(className);
			Class<?>[] argTypes = new Class<?>[] { String[].class };
			Method main = c.getDeclaredMethod("main", argTypes);
			// The null receiver works because main is static, and the Object cast passes the array
			// as one argument instead of spreading it as varargs.
			main.invoke(null, (Object) args);
		} catch (ClassNotFoundException x) {
			x.printStackTrace();
		} catch (NoSuchMethodException x) {
			x.printStackTrace();
		} catch (IllegalAccessException x) {
			x.printStackTrace();
		} catch (InvocationTargetException x) {
			x.printStackTrace();
		}
	}

	/**
	 * Puts a separator after every part, the last one included: on Unix, ("b", "inputs", "p",
	 * "f.xml") gives "b/inputs/p/f.xml/".
	 */
	public static String getPath( String... parts ) {
		StringBuilder sb = new StringBuilder();
		String sep = File.separator;
	
		for ( int i = 0; i < parts.length; i++ ) {
			sb.append(parts[i]); 
			sb.append(sep);
		}
		return sb.toString();
	}

	public static void main(String[] args) {
		if (args.length != 5 && args.length != 6) {
			System.err.println("The format is: java Driver program version start end base_dir [universe]");
			System.exit(1);
			return;
		}

		String program = args[0];
		String version = args[1];
		int start = Integer.parseInt(args[2]);
		int end = Integer.parseInt(args[3]);
		String base = args[4];
		// Without a sixth argument, the path becomes base/universes/program/universe/.
		String universe = args.length == 6 ? args[5] : getPath( base, "universes", program, "universe" );

	
		// file is a test file that stores the name of tests to be run
		Scanner univ;
		try {
			univ = new Scanner( new File( universe ));
		} catch (FileNotFoundException e) {
			System.err.println("The universe was not found");
			System.exit(1);
			return;
		}
	
		int counter = 1;
		while ( univ.hasNextLine() ) {
			String line = univ.nextLine(); // read input

			// End is checked before start, so reading stops at the first line past end.
			if ( counter > end)
				break; // limit the number of tests to run

			if ( counter >= start ) {
				System.out.println( "------------------------- Test Case " + counter + " -------------------------" );


				// put the input file as parameter
				System.out.println(line.trim());
				String[] parts = line.split("#");
				// Only a line with exactly one "#" gets an argument: "Foo#in.xml" runs Foo with
				// base/inputs/program/in.xml/, and any other line runs with none.
				String[] mainArgs = parts.length == 2 ? new String[]{ getPath( base, "inputs", program, parts[1].trim() ) } : new String[]{  };
				callMain(parts[0], mainArgs);
			}	

			counter++;	
		}

		univ.close();
	}
}
