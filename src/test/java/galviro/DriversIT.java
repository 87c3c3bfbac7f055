/*
 * Runs each driver main from the packaged jar in a child JVM, over inputs that the tests write
 * into temporary folders. Tests check the printed results, and for bad arguments exit code 1 with
 * the expected error text. RuntimeAnalyze is fed hand-written timing files, so its averages and
 * percentages can be checked exactly.
 */
package galviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drivers run from the packaged jar on data the tests write, and their error
 * paths.
 */
public class DriversIT {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static Path write(Path dir, String name, String text) throws Exception {
        Path file = dir.resolve(name);
        // Creates parent folders, so names such as "inputs/a" work.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes());
        return file;
    }

    static Jvm run(Path dir, String... mainAndArgs) throws Exception {
        // Puts "-cp" and the jar in front of the main class and its arguments.
        String[] args = new String[mainAndArgs.length + 2];
        args[0] = "-cp";
        args[1] = Jvm.JAR;
        System.arraycopy(mainAndArgs, 0, args, 2, mainAndArgs.length);
        return Jvm.java(dir, args);
    }

    /** A base_dir with a universe of three tot_info inputs. */
    static Path totInfoBase() throws Exception {
        Path base = tmp.newFolder().toPath();
        write(base, "universe", "a\nb\nc\n");
        write(base, "inputs/a", "2 2\n10 20\n30 40\n");
        // Input b has a comment line and zero cells, and input c is all ones.
        write(base, "inputs/b", "# comment\n2 3\n5 0 7\n3 9 0\n");
        write(base, "inputs/c", "2 2\n1 1\n1 1\n");
        return base;
    }

    @Test
    public void totInfoDriverRunsTheCasesFromStartToEnd() throws Exception {
        Path base = totInfoBase();
        // Start 2 and end 3 run b and c only, so no "Test Case 1" header appears.
        Jvm run = run(base, "TotInfoDriver", "v1", "2", "3", base.toString());
        assertEquals(run.toString(), 0, run.exit);
        assertFalse(run.out.contains("Test Case 1 "));
        assertTrue(run.out.contains("------------------------- Test Case 2 -------------------------\n2info = 22.69\tdf =  2\n"));
        assertTrue(run.out.contains("Test Case 3 -------------------------\n2info =  0.00\tdf =  1\n"));
    }

    @Test
    public void nanoXmlDriverCallsEachUniverseLinesMain() throws Exception {
        Path base = totInfoBase();
        // Each universe line is echoed and then run. The "tot_info#a" line reads inputs/prog/a,
        // and the class-name line runs that driver's main.
        write(base, "universes/prog/universe", "tot_info#a\nMiveRex.RedBlackTreeTestDriver\n");
        write(base, "inputs/prog/a", "2 2\n10 20\n30 40\n");
        Jvm run = run(base, "NanoXMLDriver", "prog", "v1", "1", "2", base.toString());
        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.out.contains("Test Case 1 -------------------------\ntot_info#a\n2info =  0.80\tdf =  1\n"));
        assertTrue(run.out.contains("MiveRex.RedBlackTreeTestDriver\nCase 1: passed"));

        write(base, "other", "tot_info#a\n");
        // An extra last argument names a different universe file.
        Jvm other = run(base, "NanoXMLDriver", "prog", "v1", "1", "1", base.toString(), base.resolve("other").toString());
        assertTrue(other.toString(), other.out.contains("2info =  0.80"));
    }

    @Test
    public void runtimeDriverTimesEachProgram() throws Exception {
        Path base = totInfoBase();
        write(base, "universes/nanoxml/universe", "MiveRex.TrieTestDriver\n");
        String[][] progs = { { "nanoxml", "nanoxml", "v1", "1", "1", base.toString() }, { "totinfo", "v1", "1", "3", base.toString() },
                { "trie" }, { "binaryheap" }, { "redblacktree" }, { "joda208" }, { "joda238" } };
        for (String[] prog : progs) {
            // The layout is RuntimeDriver, program, iterations "2", ".", then the rest of the
            // entry. For example, {"totinfo","v1","1","3",base} gives 8 arguments: RuntimeDriver
            // totinfo 2 . v1 1 3 base.
            String[] args = new String[prog.length + 3];
            args[0] = "RuntimeDriver";
            args[1] = prog[0];
            args[2] = "2";
            args[3] = ".";
            System.arraycopy(prog, 1, args, 4, prog.length - 1);
            Jvm run = run(base, args);
            assertEquals(run.toString(), 0, run.exit);
            assertTrue(run.toString(), run.out.matches("(?s).*iterations=2,\\d+,\\d+\n"));
            // One dot per iteration on stderr, followed by the average, total and count lines in
            // exactly this form.
            assertTrue(run.toString(), run.err.matches("\n\\.\n\\.\nAverage Runtime=\\d+\\.\\d\\ds\nTotal Runtime=\\d+ns\nIterations=2\n"));
        }
    }

    @Test
    public void runtimeAnalyzeComparesRunsWithAndWithoutTheAgent() throws Exception {
        Path dir = tmp.newFolder().toPath();
        write(dir, ".without_err", "\n..\nAverage Runtime=0.20s\nTotal Runtime=400000000ns\nIterations=2\n");
        // The with file has no Average line. The expected 0.3000s equals 900000000 ns over 3
        // iterations, against 0.20s without, which is a 50% increase.
        write(dir, ".with_err", "warning\nTotal Runtime=900000000ns\nIterations=3\n");
        write(dir, "with.txt", "\tUser time (seconds): 1.50\n\tElapsed (wall clock) time (h:mm:ss or m:ss): 0:02.10\n");
        write(dir, "without.txt", "\tUser time (seconds): 1.00\n\tElapsed (wall clock) time (h:mm:ss or m:ss): 0:01.40\n");
        Jvm run = run(dir, "RuntimeAnalyze", "x", "with.txt", "without.txt");
        assertEquals(run.toString(), 0, run.exit);
        // The utime figures are read from with.txt and without.txt: 1.50 against 1.00, also 50%.
        assertTrue(run.out, run.out.contains("Without matcher average: 0.2000s measured\nWith    matcher average: 0.3000s measured\n"
                + "Increase percentage: 50.0000% measured\n"));
        assertTrue(run.out, run.out.contains("Without matcher average: 1.0000s utime\nWith    matcher average: 1.5000s utime\n"
                + "Increase percentage: 50.0000% utime\n"));
    }

    @Test
    public void trieTestDriverRunsToTheEnd() throws Exception {
        Jvm run = run(tmp.getRoot().toPath(), "MiveRex.TrieTestDriver");
        assertEquals(run.toString(), 0, run.exit);
        // An empty stderr is part of passing.
        assertEquals(run.toString(), "", run.err);
    }

    @Test
    public void redBlackTreeTestDriverPassesEveryCase() throws Exception {
        Jvm run = run(tmp.getRoot().toPath(), "MiveRex.RedBlackTreeTestDriver");
        assertEquals(run.toString(), 0, run.exit);
        for (int i = 1; i <= 9; i++)
            assertTrue(run.toString(), run.out.contains("Case " + i + ": passed\n"));
    }

    @Test
    public void binaryHeapTreeTestDriverRunsToTheEnd() throws Exception {
        Jvm run = run(tmp.getRoot().toPath(), "MiveRex.BinaryHeapTreeTestDriver");
        assertEquals(run.toString(), 0, run.exit);
        assertEquals(run.toString(), "", run.err);
    }

    @Test
    public void mistakesAreReported() throws Exception {
        Path dir = tmp.getRoot().toPath();
        // Entries come in pairs: an argument list, then the error text that run must print.
        String[][] cases = { { "TotInfoDriver", "v1", "1", "2" }, { "The format is: java Driver version start end base_dir" },
                { "TotInfoDriver", "v1", "1", "2", "missing" }, { "The universe was not found" },
                { "NanoXMLDriver", "prog", "v1", "1" }, { "The format is: java Driver program version start end base_dir [universe]" },
                { "NanoXMLDriver", "prog", "v1", "1", "2", "missing" }, { "The universe was not found" },
                { "RuntimeDriver", "nothing", "1", "." }, { "No tests for this thing of yours: nothing" },
                { "RuntimeAnalyze" }, { "The 'with matcher' error stream was not found" } };
        // Steps by 2 to take one pair at a time.
        for (int i = 0; i < cases.length; i += 2) {
            Jvm run = run(dir, cases[i]);
            assertEquals(run.toString(), 1, run.exit);
            assertTrue(run.toString(), run.err.contains(cases[i + 1][0]));
        }
    }
}
