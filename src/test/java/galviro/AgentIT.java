/*
 * Integration tests that run the packaged agent in child JVMs. The shared Subj run is made once
 * before any test, and tests read its requirement results by ID. Other tests compile their own
 * folders, including old and new versions of Prog for statement mapping. In those runs the
 * WriteBDT plugin reads the old class before the agent runs the new one.
 */
package galviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The packaged agent run as a user runs it, on the subjects in
 * src/test/resources/agent.
 */
public class AgentIT {
    /**
     * Made absolute because every child JVM runs in its own working directory.
     */
    static final Path RES = Paths.get("src/test/resources/agent").toAbsolutePath();

    /**
     * One temporary folder serves the whole class, so each test's newFolder name must differ from
     * every other.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Subj under the requirements of UserInput.java, without statement mapping. */
    static Jvm subj;
    /**
     * Whole output lines, so summary checks need an exact line rather than a substring.
     */
    static List<String> lines;

    @BeforeClass
    public static void runSubj() throws Exception {
        Path dir = tmp.newFolder("subj").toPath();
        Jvm.javac(dir, Jvm.JAR, RES.resolve("Subj.java"), RES.resolve("UserInput.java"));
        // The classpath "." holds both the compiled Subj and galviro/UserInput.
        subj = Jvm.agent(dir, "DISABLE_STATEMENT_MATCHING", ".", "Subj");
        assertEquals(subj.toString(), 0, subj.exit);
        // Checks that the subject reached its final print before any test reads the results.
        assertTrue(subj.toString(), subj.out.contains("done 29 8"));
        lines = Arrays.asList(subj.out.split("\n"));
    }

    static void met(String kind, int id) {
        // A met requirement needs both a hit line with "@" and the satisfied summary line. unmet
        // needs no hit line and a "not satisfied" summary.
        assertTrue(subj.toString(), subj.out.contains("tr " + id + " satisfied @ "));
        assertTrue(subj.toString(), lines.contains(kind + " was satisfied, tr id: " + id));
    }

    static void unmet(String kind, int id) {
        assertFalse(subj.toString(), subj.out.contains("tr " + id + " satisfied @ "));
        assertTrue(subj.toString(), lines.contains(kind + " was not satisfied, tr id: " + id));
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the number of occurrences is pieces minus
        // one. Three hits of "tr 4 satisfied @ " give 4 pieces, hence 3. Pattern.quote keeps
        // characters such as "@" and "." literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void statementIsMetWhenItRuns() {
        met("Primitive_btr", 0);
        unmet("Primitive_btr", 1);
    }

    @Test
    public void branchIsMetOnlyForTheEdgeTaken() {
        met("Primitive_btr", 2);
        unmet("Primitive_btr", 3);
    }

    @Test
    public void methodIsMetAtEachEntry() {
        met("Primitive_btr", 4);
        // A method element is reported at every entry, here three times, unlike the rtr at 414,
        // which is reported once.
        assertEquals(3, count(subj.out, "tr 4 satisfied @ "));
        unmet("Primitive_btr", 5);
    }

    @Test
    public void localDefUseNeedsNoDefBetween() {
        met("Primitive_btr", 6);
        unmet("Primitive_btr", 7);
    }

    @Test
    public void instanceFieldDefUseIsFollowedPerObject() {
        met("Primitive_btr", 8);
        unmet("Primitive_btr", 9);
    }

    @Test
    public void staticFieldDefUse() {
        met("Primitive_btr", 10);
    }

    @Test
    public void arrayElementDefUse() throws Exception {
        met("Primitive_btr", 11);
        // Alone, with no block probe in front of the load that a[c ? 0 : 1] jumps to.
        Path dir = tmp.newFolder("array").toPath();
        // A one-requirement UserInput with a single array-element def-use pair is compiled into
        // its own folder. The pair's ID is therefore 0.
        Jvm.javac(dir, Jvm.JAR, RES.resolve("Subj.java"), Jvm.userInput(dir, "String S = \"([Ljava/lang/String;)V\";"
                + " add(new Primitive_btr(new DU_Pair(new ArrayVariable(\"Subj\", \"main\", S, 59, \"[I\", 0),"
                + " new ArrayVariable(\"Subj\", \"main\", S, 63, \"[I\", 0))));"));
        Jvm run = Jvm.agent(dir, "DISABLE_STATEMENT_MATCHING", ".", "Subj");
        assertTrue(run.toString(), run.out.contains("pick 9 wide 8"));
        assertTrue(run.toString(), run.out.contains("Primitive_btr was satisfied, tr id: 0"));
    }

    @Test
    public void combinations() {
        unmet("Conjunctive_btr", 12);
        met("Disjunctive_btr", 13);
        // Only the summary line is checked for the negation, not a hit line.
        assertTrue(lines.contains("Negation_btr was satisfied, tr id: 14"));
    }

    @Test
    public void constrainedRequirementsNeedTheirPredicate() {
        met("ctr", 15);
        unmet("ctr", 16);
        met("ctr", 17);
        met("ctr", 18);
        met("ctr", 21);
        met("ctr", 22);
    }

    @Test
    public void repeatedRequirementsCountRepetitions() {
        met("rtr", 19);
        // The repeated requirement reports a single hit even though its element occurs more than
        // once.
        assertEquals(1, count(subj.out, "tr 19 satisfied @ "));
        unmet("rtr", 20);
    }

    /** Old statements 12 ("end") and 5 ("none") of Prog, as written against old/Prog.java. */
    static final String OLD_STATEMENTS = "String S = \"([Ljava/lang/String;)V\";"
            + " add(new Primitive_btr(new Statement(\"Prog\", \"main\", S, %d)));"
            + " add(new Primitive_btr(new Statement(\"Prog\", \"main\", S, %d)));";

    /** Compiles old and new Prog and a UserInput; the program is new/Prog.class. */
    static Path mappingFolder(String name, String requirements) throws Exception {
        // Old and new Prog are compiled into separate folders because both declare the same class
        // name.
        Path dir = tmp.newFolder(name).toPath();
        Files.createDirectories(dir.resolve("old"));
        Files.createDirectories(dir.resolve("new"));
        Jvm.javac(dir.resolve("old"), ".", RES.resolve("old/Prog.java"));
        Jvm.javac(dir.resolve("new"), ".", RES.resolve("new/Prog.java"));
        Jvm.javac(dir, Jvm.JAR, Jvm.userInput(dir, requirements));
        return dir;
    }

    static Jvm mapped(Path dir) throws Exception {
        // The plugin must run on the old class before the agent starts.
        Jvm plugin = Jvm.java(dir, "-cp", Jvm.JAR, "galviro.plugin.WriteBDT", "old/Prog.class");
        assertEquals(plugin.toString(), 0, plugin.exit);
        Files.createDirectories(dir.resolve("new_code"));
        Files.copy(dir.resolve("new/Prog.class"), dir.resolve("new_code/Prog.class"));
        // A null agent argument leaves statement mapping on; "new" on the classpath supplies the
        // new Prog.
        return Jvm.agent(dir, null, ".:new", "Prog", "x");
    }

    @Test
    public void statementMappingMovesOldStatementsOntoNewCode() throws Exception {
        // Old statements 12 and 5 become requirements 0 and 1.
        Jvm run = mapped(mappingFolder("mapping", String.format(OLD_STATEMENTS, 12, 5)));
        assertTrue(run.toString(), run.out.contains("tr 0 satisfied @ "));
        assertTrue(run.toString(), run.out.contains("Primitive_btr was not satisfied, tr id: 1"));

        Jvm unmapped = mapped(mappingFolder("unmappable", String.format(OLD_STATEMENTS, 12, 10)));
        // Old statement 10 cannot be placed in the new code. The run must report it and print no
        // "end " text.
        assertTrue(unmapped.toString(), unmapped.out.contains("Statement mapping failed for: Prog.main([Ljava/lang/String;)V @ 10"));
        assertFalse(unmapped.toString(), unmapped.out.contains("end "));

        // One event object in two requirements is mapped once: old 16, the return, is new 17.
        Jvm shared = mapped(mappingFolder("shared", "StmtElement ret = new StmtElement(\"Prog\", \"main\", \"([Ljava/lang/String;)V\", 16);"
                + " add(new Primitive_btr(ret)); add(new Primitive_btr(ret));"));
        // ID 1 being satisfied shows that the second requirement, which holds the same event
        // object, also sees the mapped number.
        assertTrue(shared.toString(), shared.out.contains("Primitive_btr was satisfied, tr id: 1"));
    }

    @Test
    public void disabledMappingTakesNumbersAsTheyAre() throws Exception {
        Path dir = mappingFolder("nomapping", String.format(OLD_STATEMENTS, 12, 5));
        // With mapping disabled, the old numbers are applied to the new code as they stand.
        Jvm run = Jvm.agent(dir, "DISABLE_STATEMENT_MATCHING", ".:new", "Prog", "x");
        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.toString(), run.out.contains("end 1"));
        assertTrue(run.toString(), run.out.contains("Primitive_btr was not satisfied, tr id: 0"));
    }

    @Test
    public void callSequenceSignatures() throws Exception {
        Path dir = tmp.newFolder("nest").toPath();
        Jvm.javac(dir, ".", RES.resolve("Nest.java"));
        // target/test-classes is added to the classpath so that the test-side SeqCaller main can
        // be found next to the jar.
        Jvm run = Jvm.java(dir, "-noverify", "-cp", Jvm.JAR + ":" + Paths.get("target/test-classes").toAbsolutePath(),
                "galviro.SeqCaller", dir.toString());
        assertEquals(run.toString(), 0, run.exit);
        // Exactly one match, and only in combination 0.
        assertEquals(run.toString(), 1, count(run.out, "!!! Matching signature 0 in signature combination 0"));
        assertFalse(run.toString(), run.out.contains("in signature combination 1"));
    }

    @Test
    public void exampleRequirementsOnTotInfoDriver() throws Exception {
        Path dir = tmp.newFolder("example").toPath();
        Jvm.javac(dir, Jvm.JAR, Paths.get("example/galviro/UserInput.java"));
        // Runs in the example folder, with the freshly compiled UserInput ahead of the jar. Cases
        // 1 to 3 are read from ".".
        Jvm run = Jvm.agent(Paths.get("example"), "DISABLE_STATEMENT_MATCHING", dir + ":" + Jvm.JAR, "TotInfoDriver", "v1", "1", "3", ".");
        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.toString(), run.out.contains("Totals 2info = 33.67\tdf =  5"));
        // The summary lists requirements in the ID order that UserInput's add assigns.
        assertTrue(run.toString(), run.out.contains("--- Results ---\nPrimitive_btr was satisfied, tr id: 0\n"
                + "Primitive_btr was not satisfied, tr id: 1\nPrimitive_btr was satisfied, tr id: 2\nrtr was satisfied, tr id: 3"));
    }

    @Test
    public void badUserInputIsRefused() throws Exception {
        Path dir = tmp.newFolder("bad").toPath();
        Path source = dir.resolve("UserInput.java");
        // The list field is not public, and the agent must refuse this with exit code 1.
        Files.write(source, "package galviro; public class UserInput { java.util.ArrayList<tr> userTRList; }".getBytes());
        Jvm.javac(dir, Jvm.JAR, source);
        Jvm noPublicList = Jvm.agent(dir, "DISABLE_STATEMENT_MATCHING", ".", "Subj");
        assertEquals(noPublicList.toString(), 1, noPublicList.exit);
        assertTrue(noPublicList.toString(), noPublicList.err.contains("Invalid UserInput file supplied!"));

        // An empty folder has no UserInput at all, and the same refusal is expected.
        Jvm missing = Jvm.agent(tmp.newFolder("none").toPath(), "DISABLE_STATEMENT_MATCHING", ".", "Subj");
        assertEquals(missing.toString(), 1, missing.exit);
        assertTrue(missing.toString(), missing.err.contains("Invalid UserInput file supplied!"));
    }
}
