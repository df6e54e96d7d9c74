// Stand-in for the PLM server's part in starting the program: creates a Context on the stand-in's
// data file named by the first argument, runs the program with the rest of the command line and
// exits with the code it returns.
import java.util.Arrays;

import matrix.db.Context;

public class JpoHost
{
	public static void main(String[] args) throws Throwable
	{
		Context context = new Context(args[0]);
		String[] programArgs = Arrays.copyOfRange(args, 1, args.length);
		System.exit(new emxIdentifyLogicalIdProgram_mxJPO(context, programArgs).mxMain(context, programArgs));
	}
}
