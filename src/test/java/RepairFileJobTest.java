/*
 * Runs the program with -repair on a repair file and checks what it writes: SQL updates and their
 * rollback, a repair log, MQL commands that rewrite logical ids held in semantic relation paths
 * with their rollback, and a RunMQL file that runs each MQL file in a transaction of its own. Each
 * repair line names an instance and its new logical id, and the updates set that id by physical
 * id. Other tests check that a thousand entries fill a file, that an empty repair file writes
 * nothing and that a short line fails the run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RepairFileJobTest
{
	private static final String ID = "8A3C51F20000153C64A1B2C3000000";
	/**
	 * Thirty-one hex digits; the tests append one digit to make each new 32-digit id.
	 */
	private static final String NEW = "0E6F2B7C41D04A5B9C8E3F1A2B4C6D0";

	@TempDir
	Path mDir;

	private static String wrap(String commands)
	{
		// Every MQL file and its rollback opens with these two lines and ends with trigger on.
		return "trigger off;\nverbose off;\n" + commands + "trigger on;\n";
	}

	private static String run(String... files)
	{
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < files.length; i++) {
			// One line for each file, with output counting from 0; one empty line closes the text.
			run.append("start transaction;run \"").append(files[i]).append(".mql\";commit transaction;output ").append(i).append(";\n");
		}
		return run.append("\n").toString();
	}

	@Test
	public void repairFileGivesSqlLogAndPathCommands() throws Throwable
	{
		String pid = TestFiles.pid();
		assertEquals(0, TestFiles.runProgram("stubs/sample-data.txt", "-dir", mDir.toString(), "-repair", "stubs/sample-repair.txt"));
		// The first %s is the logical id, the second the digit before the physical id's final 1.
		String update = "update mxIdent set mxLogicalId='%s' where mxPhysicalId='" + ID + "%s1';\n";
		assertEquals(String.format(update, NEW + "1", "1") + String.format(update, NEW + "2", "2"),
				TestFiles.read(mDir.resolve("SqlFiles/SQL" + pid + "_1.sql")));
		assertEquals(String.format(update, ID + "12", "1") + String.format(update, ID + "22", "2"),
				TestFiles.read(mDir.resolve("SqlFiles/RollbackSQL" + pid + "_1.sql")));
		// Each log line gives the reference, the instance, the old logical id and the new one.
		assertEquals(ID + "01|" + ID + "11|" + ID + "12|" + NEW + "1\n" + ID + "01|" + ID + "21|" + ID + "22|" + NEW + "2\n",
				TestFiles.read(mDir.resolve("Repair_" + pid + ".log")));
		// The second semantic relation holds the first instance at position 1 and is left alone.
		String modify = "modify path 62104.17384.41522.29871 element 0 logicalid %s element 2 logicalid %s ;\n";
		assertEquals(wrap(String.format(modify, NEW + "1", NEW + "2")), TestFiles.read(mDir.resolve("MqlFiles/MQL" + pid + "_0.mql")));
		// The rollback command gives back the old ids ending in 12 and 22.
		assertEquals(wrap(String.format(modify, ID + "12", ID + "22")), TestFiles.read(mDir.resolve("MqlFiles/RollbackMQL" + pid + "_0.mql")));
		assertEquals(run("MQL" + pid + "_0"), TestFiles.read(mDir.resolve("MqlFiles/RunMQL" + pid + ".mql")));
	}

	@Test
	public void aThousandUpdatesOrCommandsFillAFile() throws Throwable
	{
		List<String> data = new ArrayList<String>();
		List<String> repair = new ArrayList<String>();
		// What the first and the second file of each kind must hold
		StringBuilder[] sql = { new StringBuilder(), new StringBuilder() };
		StringBuilder[] mql = { new StringBuilder(), new StringBuilder() };
		for (int i = 0; i < 1001; i++) {
			// Each instance id is i as 32 zero-padded hex digits: 1000 becomes 29 zeros and 3E8.
			String instance = String.format("%032X", i);
			data.add("path|SemanticRelation|vplm|id=path" + i + "|element.physicalid=" + instance + "|element.type=LPAbstractInstance");
			// Five fields: the second names the instance whose physical id is updated, the fifth
			// its new logical id.
			repair.add("REF|" + instance + "|OLD|VPM|NEW" + i);
			// i / 1000 puts entries 0 to 999 into the first file and entry 1000 into the second.
			sql[i / 1000].append("update mxIdent set mxLogicalId='NEW" + i + "' where mxPhysicalId='" + instance + "';\n");
			mql[i / 1000].append("modify path path" + i + " element 0 logicalid NEW" + i + " ;\n");
		}
		String pid = TestFiles.pid();
		Path dataFile = TestFiles.write(mDir.resolve("data.txt"), data.toArray(new String[0]));
		Path repairFile = TestFiles.write(mDir.resolve("repair.txt"), repair.toArray(new String[0]));
		assertEquals(0, TestFiles.runProgram(dataFile, "-dir", mDir.resolve("out").toString(), "-repair", repairFile.toString()));
		// The 1001st update starts SQL file _2 and the 1001st command starts MQL file _1; RunMQL
		// lists both MQL files.
		assertEquals(sql[0].toString(), TestFiles.read(mDir.resolve("out/SqlFiles/SQL" + pid + "_1.sql")));
		assertEquals(sql[1].toString(), TestFiles.read(mDir.resolve("out/SqlFiles/SQL" + pid + "_2.sql")));
		assertEquals(wrap(mql[0].toString()), TestFiles.read(mDir.resolve("out/MqlFiles/MQL" + pid + "_0.mql")));
		assertEquals(wrap(mql[1].toString()), TestFiles.read(mDir.resolve("out/MqlFiles/MQL" + pid + "_1.mql")));
		assertEquals(run("MQL" + pid + "_0", "MQL" + pid + "_1"), TestFiles.read(mDir.resolve("out/MqlFiles/RunMQL" + pid + ".mql")));
	}

	@Test
	public void nothingToRepairWritesNoFile() throws Throwable
	{
		Path repairFile = TestFiles.write(mDir.resolve("repair.txt"));
		Path dir = Files.createDirectory(mDir.resolve("out"));
		assertEquals(0, TestFiles.runProgram("stubs/sample-data.txt", "-dir", dir.toString(), "-repair", repairFile.toString()));
		// No SQL, MQL, log or RunMQL file is written, not even an empty one.
		assertEquals(0, dir.toFile().list().length);
	}

	@Test
	public void aRepairLineWithFewerThanFiveFieldsEndsWithExitCodeOne() throws Throwable
	{
		// Four fields, one short of the five that a repair line needs.
		Path repairFile = TestFiles.write(mDir.resolve("repair.txt"), "REF|INSTANCE|OLD|VPM");
		assertEquals(1, TestFiles.runProgram("stubs/sample-data.txt", "-dir", mDir.toString(), "-repair", repairFile.toString()));
	}
}
