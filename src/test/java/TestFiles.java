import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import matrix.db.Context;

/**
 * Writes the stand-in's data files, starts the program as the host does and reads what it wrote.
 */
public class TestFiles
{
	static Path write(Path file, String... lines) throws IOException
	{
		return Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static String read(Path file) throws IOException
	{
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * The process id that names the output files.
	 */
	static String pid()
	{
		return ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
	}

	static int runProgram(Object dataFile, String... args) throws Throwable
	{
		Context context = new Context(dataFile.toString());
		return new emxIdentifyLogicalIdProgram_mxJPO(context, args).mxMain(context, args);
	}
}
