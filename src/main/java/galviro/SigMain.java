/*
 * Agent entry point run before the application's main. It derives the statement-matching setting
 * from the agent argument, starts TRManager, collects the unique structural events as
 * SigCombinations, and registers a SigTransformer with them and TRManager's relevant variables.
 */
package galviro;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;

public class SigMain {

	public static void premain(String agentArguments, Instrumentation instrumentation) {
		ArrayList<SigCombination> sigDB;
		boolean statementMapping;

		try {
			//An agent argument of DISABLE_STATEMENT_MATCHING turns statement mapping off
			if("DISABLE_STATEMENT_MATCHING".equals(agentArguments)) {
				statementMapping = false;
			} else {
				statementMapping = true;
			}

			TRManager.begin(statementMapping);
			sigDB = TRManager.getUniqueStructuralEventsAsSigCombinations();
			instrumentation.addTransformer(new SigTransformer(sigDB, TRManager.allRelevantVariables));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);

		}
	}

}
