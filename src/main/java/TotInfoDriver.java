import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class TotInfoDriver {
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
		// Exactly four arguments are required; version is not read.
		if (args.length != 4) {
			System.err.println("The format is: java Driver version start end base_dir");
			System.exit(1);
			return;
		}
	
		String version = args[0];
		int start = Integer.parseInt(args[1]);
		int end = Integer.parseInt(args[2]);
		String base = args[3];
		// The universe file sits directly under base_dir, unlike NanoXMLDriver.
		String universe = getPath( base, "universe" );
	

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

			// Checked before start so no line past end is processed.
			if ( counter > end)
				break; // limit the number of tests to run

			if ( counter >= start ) {
				System.out.println( "------------------------- Test Case " + counter + " -------------------------" );


				// put the input file as parameter
				String[] mainArgs = { getPath( base, "inputs", line.trim() ) };
				tot_info.main(mainArgs);
			}	

			counter++;	
		}

		univ.close();
	}
}
