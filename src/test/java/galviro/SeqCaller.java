package galviro;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * A caller of the agent's sequence signatures: builds the signature combinations
 * "Nest.outer calling Nest.inner" (0) and "Nest.inner calling Nest.outer" (1), hands them to a
 * SigTransformer, and runs Nest, loaded from the folder args[0], through it.
 */
public class SeqCaller {
    public static void main(String[] args) throws Exception {
        ArrayList<SigCombination> db = new ArrayList<SigCombination>();
        db.add(sequence("outer", "inner"));
        db.add(sequence("inner", "outer"));
        final SigTransformer transformer = new SigTransformer(db, new ArrayList<StateVariable>());
        ClassLoader loader = new ClassLoader(SeqCaller.class.getClassLoader()) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    byte[] bytes = Files.readAllBytes(Paths.get(args[0], name + ".class"));
                    byte[] out = transformer.transform(this, name, null, null, bytes);
                    return defineClass(name, out, 0, out.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        loader.loadClass("Nest").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }

    private static SigCombination sequence(String first, String second) {
        SigElement sig = new SigElement();
        sig.addSeqElement(new MethodElement("Nest", first, "(I)I"));
        sig.addSeqElement(new MethodElement("Nest", second, "(I)I"));
        SigCombination comb = new SigCombination();
        comb.addSignature(sig);
        comb.matchLevel++;
        return comb;
    }
}
