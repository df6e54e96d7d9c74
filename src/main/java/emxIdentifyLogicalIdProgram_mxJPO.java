/*
 * Entry point that turns command-line style arguments into a map and runs either the identify pass
 * or the repair pass. mxMain refuses to run inside an already active transaction. It chooses
 * RepairManager whenever a 'repair' key is present and IdentifyManager otherwise, and reports any
 * Exception as exit code 1.
 */
import com.lanvebex.IdentifyTool.IdentifyManager;
import com.lanvebex.RepairTool.RepairManager;

import java.util.HashMap;

import matrix.db.Context;

public class emxIdentifyLogicalIdProgram_mxJPO
{

	/**
	 * Does nothing; all work happens in mxMain.
	 */
	public emxIdentifyLogicalIdProgram_mxJPO (Context context, String[] args) throws Exception
    {
    }

	/**
	 * Returns 0 on success; errors reach the caller only as exit code 1 and a printed stack trace.
	 */
	public int mxMain(Context context, String[] args) throws Throwable {
		int iExitCode = 0;
		try {
			if (context.isTransactionActive()) {
				throw new Exception("emxIdentifyLogicalIdProgram_mxJPO: TRANSACTION MUST NOT BE ALREADY STARTED!! ");
			}
			HashMap<String, String> m = parseArguments(args);
			boolean blnIdentifyOnly = true;
			if (m.get("repair") != null) {
				blnIdentifyOnly = false;
			}
			if (blnIdentifyOnly) {
				IdentifyManager oIdentifyManager = new IdentifyManager(context, m);
				oIdentifyManager.runIdentify();
			}
			else {
				RepairManager oRepairManager = new RepairManager(context, m);
				oRepairManager.runRepair();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			iExitCode = 1;
		}
		return (iExitCode);
	}

	/**
	 * Getting command-line arguments and create a Map
	 *
	 */
	private static HashMap<String, String> parseArguments(String[] args) throws Exception {
		// Options match case-insensitively; -dir and -repair take the next argument, which must
		// not start with '-', while -verbose and -claas store true. A repeated option keeps its
		// last value, and an unknown option throws. A trailing carriage return is removed from the
		// last argument, so -dir out -verbose plus a carriage return gives {dir=out,
		// verbose=true}.
		HashMap<String, String> m = new HashMap<String, String>(6);
		String arg;
		String key = "";
		String value = "";
		int argLength = args.length;
		String strError = "";

		for (int i = 0, lastIndex = argLength - 1; i < argLength; i++) {
			arg = args[i];
			if (i == lastIndex) {
				arg = arg.replaceFirst("\r", "");
			}
			if (arg.equalsIgnoreCase("-dir")) {
				key = "dir";
				i++;
				if (i < argLength && args[i].charAt(0) != '-') {
					value = args[i];
				}
				else {
					// A missing value stops parsing, and the error is thrown after the loop.
					strError = "Must enter a valid value for files directory.";
					break;
				}
			}
			else if (arg.equalsIgnoreCase("-repair")) {
				key = "repair";
				i++;
				if (i < argLength && args[i].charAt(0) != '-') {
					value = args[i];
				}
				else {
					strError = "Must enter a valid value for reparation file.";
					break;
				}
			}
			else if (arg.equalsIgnoreCase("-verbose")) {
				key = "verbose";
				value = "true";
			}
			else if (arg.equalsIgnoreCase("-claas")) {
				key = "claas";
				value = "true";
			}

			else {
				throw new Exception("Unknown argument option: " + args[i]);
			}
			if (i == lastIndex) {
				value = value.replaceFirst("\r", "");
			}
			m.put(key, value);
		}
		if (!strError.isEmpty()) {
			throw new Exception(strError);
		}
		return m;
	}
}
