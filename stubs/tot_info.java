import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the subject program tot_info (no registry serves it). It reads contingency tables
 * from the file named by its argument, each a line "rows cols" followed by rows lines of cols
 * counts ('#' lines are comments), and prints for each table its information statistic
 * 2*sum(x*ln(x*N/(row*col))) and degrees of freedom (rows-1)*(cols-1), then the totals.
 */
public class tot_info {
	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: tot_info input_file");
			return;
		}
		ArrayList<String> tokens = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new FileReader(args[0]))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				for (String t : line.split("\\s+"))
					tokens.add(t);
			}
		} catch (IOException e) {
			System.err.println("tot_info: cannot read " + args[0]);
			return;
		}

		double totalInfo = 0;
		int totalDf = 0;
		int pos = 0;
		while (pos + 1 < tokens.size()) {
			int rows, cols;
			try {
				rows = Integer.parseInt(tokens.get(pos));
				cols = Integer.parseInt(tokens.get(pos + 1));
			} catch (NumberFormatException e) {
				System.out.println("bad table size");
				return;
			}
			pos += 2;
			if (rows < 2 || cols < 2 || pos + rows * cols > tokens.size()) {
				System.out.println("table too small or incomplete");
				return;
			}
			double[][] x = new double[rows][cols];
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					x[i][j] = Double.parseDouble(tokens.get(pos++));
			double info = info(x);
			if (info < 0) {
				System.out.println("table has negative or no counts");
				continue;
			}
			int df = (rows - 1) * (cols - 1);
			System.out.printf("2info = %5.2f\tdf = %2d%n", info, df);
			totalInfo += info;
			totalDf += df;
		}
		System.out.printf("Totals 2info = %5.2f\tdf = %2d%n", totalInfo, totalDf);
	}

	// 2*sum(x*ln(x*N/(row*col))) over the cells; -1 for a negative count or an all-zero table.
	static double info(double[][] x) {
		double[] rowSum = new double[x.length];
		double[] colSum = new double[x[0].length];
		double n = 0;
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < x[i].length; j++) {
				if (x[i][j] < 0)
					return -1;
				rowSum[i] += x[i][j];
				colSum[j] += x[i][j];
				n += x[i][j];
			}
		if (n == 0)
			return -1;
		double info = 0;
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < x[i].length; j++)
				if (x[i][j] > 0)
					info += x[i][j] * Math.log(x[i][j] * n / (rowSum[i] * colSum[j]));
		return 2 * info;
	}
}
