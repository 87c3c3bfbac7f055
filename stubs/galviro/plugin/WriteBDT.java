package galviro.plugin;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.MethodGen;

import galviro.BDT;

/**
 * Stand-in for the part of the IDE plug-in (not here) that writes plugin_output_BDT: the BDTs of
 * every method with code in the old class files given as arguments, serialized as one
 * ArrayList&lt;BDT&gt; into plugin_output_BDT in the working directory.
 */
public class WriteBDT {
	public static void main(String[] args) throws Exception {
		ArrayList<BDT> bdts = new ArrayList<BDT>();
		for (String classFile : args) {
			JavaClass jc = new ClassParser(classFile).parse();
			ConstantPoolGen cpg = new ClassGen(jc).getConstantPool();
			for (Method m : jc.getMethods())
				if (!(m.isAbstract() || m.isNative()))
					bdts.add(new BDT(new MethodGen(m, jc.getClassName(), cpg), cpg));
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("plugin_output_BDT"))) {
			out.writeObject(bdts);
		}
		System.out.println("plugin_output_BDT: " + bdts.size() + " methods");
	}
}
