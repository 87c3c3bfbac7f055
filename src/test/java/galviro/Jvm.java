/*
 * Test helper that compiles sources in-process with javac and runs child JVMs the way a user does.
 * Exit code, stdout and stderr are captured in an immutable Jvm. agent() adds -noverify and the
 * -javaagent option, and userInput() writes a UserInput source whose constructor runs given
 * statements.
 */
package galviro;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Test helper: compiles sources with debug information and starts JVMs the way a user does.
 */
public class Jvm {
    /** The agent jar the build packages. */
    public static final String JAR = new File("target/galviro.jar").getAbsolutePath();

    public final int exit;
    public final String out;
    public final String err;

    private Jvm(int exit, String out, String err) {
        this.exit = exit;
        this.out = out;
        this.err = err;
    }

    public static void javac(Path outDir, String classPath, Path... sources) throws Exception {
        // -g keeps debug information in the classes, and -nowarn keeps compiler output quiet.
        List<String> args = new ArrayList<String>(Arrays.asList("-g", "-nowarn", "-d", outDir.toString(), "-cp", classPath));
        for (Path s : sources)
            args.add(s.toString());
        // The message carries the full argument list, so a failed compile shows what was passed.
        assertEquals("javac " + args, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    /** Writes the source of a galviro.UserInput whose constructor runs the given statements. */
    public static Path userInput(Path dir, String body) throws Exception {
        Path file = dir.resolve("UserInput.java");
        // add assigns IDs in insertion order, so each requirement's ID equals its position in
        // userTRList.
        Files.write(file, ("package galviro; import java.util.ArrayList;\n"
                + "public class UserInput {\n  public ArrayList<tr> userTRList = new ArrayList<tr>();\n"
                + "  void add(tr t) { t.setID(userTRList.size()); userTRList.add(t); }\n"
                + "  public UserInput() {\n" + body + "\n  }\n}\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs java with the given arguments in dir. */
    public static Jvm java(Path dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // Uses the same Java installation as the running test JVM.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.addAll(Arrays.asList(args));
        // Output goes to files rather than pipes, so a child that writes a lot cannot block while
        // this thread waits for it.
        Path out = Files.createTempFile("out", ".txt"), err = Files.createTempFile("err", ".txt");
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
        // Waits with no time limit until the child exits.
        int exit = p.waitFor();
        return new Jvm(exit, new String(Files.readAllBytes(out), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(err), StandardCharsets.UTF_8));
    }

    /** Runs a program under the agent: classPath holds galviro/UserInput.class and the program. */
    public static Jvm agent(Path dir, String agentArgument, String classPath, String... mainAndArgs) throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("-noverify",
                "-javaagent:" + JAR + (agentArgument == null ? "" : "=" + agentArgument), "-cp", classPath));
        args.addAll(Arrays.asList(mainAndArgs));
        return java(dir, args.toArray(new String[0]));
    }

    public String toString() {
        // Used as the assertion message, so a failing test shows the exit code and both streams.
        return "exit " + exit + "\n--- out ---\n" + out + "--- err ---\n" + err;
    }
}
