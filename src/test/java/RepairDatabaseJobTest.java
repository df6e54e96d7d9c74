/*
 * Runs the repair straight from the database: each test writes references and instances as bus and
 * rel lines, runs RepairManager with a map of arguments and reads back the SQL updates it wrote.
 * Instances of one reference that share a logical id are duplicates; the first keeps the id, and a
 * later one gets a fresh id that also goes to a matching instance under the other reference. In
 * every test the paired references share a version id. The tests pin how the match is chosen, by
 * instance identifier or else the last candidate, and how claas mode filters references by their
 * E_Master value.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanvebex.RepairTool.RepairManager;

import matrix.db.Context;

public class RepairDatabaseJobTest
{
	/**
	 * Group 1 is the new logical id and group 2 the physical id of the instance it goes to.
	 */
	private static final Pattern UPDATE = Pattern.compile("update mxIdent set mxLogicalId='(\\w+)' where mxPhysicalId='(\\w+)';");

	@TempDir
	Path mDir;

	private static String reference(String pid, String vid, String master)
	{
		// The versionid pairs references in these tests, and E_Master is the value that claas mode
		// filters on.
		return "bus|VPLMtyp/LPAbstractReference|vplm|physicalid=" + pid + "|logicalid=L" + pid + "|versionid=" + vid
				+ "|attribute[VPLMatt/CL_VPMReference/E_Master]=" + master;
	}

	private static String instance(String pid, String lid, String ref, String ident)
	{
		// Both identifier attributes get the same text, so a match by identifier comes out the
		// same whichever attribute the repair reads.
		return "rel|VPLMrel/LPAbstractInstance|vplm|id=1.2." + pid + "|physicalid=" + pid + "|logicalid=" + lid + "|from.physicalid=" + ref
				+ "|attribute[PLM_ExternalID]=" + ident + "|attribute[VPLMatt/CL_VPMInstance/E_InstanceID]=" + ident;
	}

	/** Runs the repair from the database and returns the new logical id of each repaired instance. */
	private Map<String, String> repair(boolean claas, String... data) throws Exception
	{
		Map<String, String> arguments = new HashMap<String, String>();
		// Output goes under out, which the test does not create.
		arguments.put("dir", mDir.resolve("out").toString());
		// Without this key, claas mode stays off.
		if (claas) {
			arguments.put("claas", "true");
		}
		new RepairManager(new Context(TestFiles.write(mDir.resolve("data.txt"), data).toString()), arguments).runRepair();
		Map<String, String> newLids = new HashMap<String, String>();
		// Only the first SQL file is read, which holds all updates of these small cases.
		Matcher matcher = UPDATE.matcher(TestFiles.read(mDir.resolve("out/SqlFiles/SQL" + TestFiles.pid() + "_1.sql")));
		while (matcher.find()) {
			// Keyed by physical id, so two updates of one instance would keep only the last.
			newLids.put(matcher.group(2), matcher.group(1));
		}
		return newLids;
	}

	private static List<String> sortedLines(String text)
	{
		List<String> lines = new ArrayList<String>();
		// split drops the empty string after the final newline, and sorting makes the comparison
		// ignore the order in which lines are written.
		Collections.addAll(lines, text.split("\n"));
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void duplicateAndItsMatchOfTheOtherReferenceGetOneNewLogicalId() throws Throwable
	{
		// R1 holds A1 and A2, both with X, so A2 is the duplicate; B2 under R2 has the same
		// identifier, nut, and gets the same new id. The path holds A2 as its element.
		Map<String, String> newLids = repair(false,
				reference("R1", "V1", "V6"), reference("R2", "V1", "V6"),
				instance("A1", "X", "R1", "bolt"), instance("A2", "X", "R1", "nut"),
				instance("B1", "X", "R2", "bolt"), instance("B2", "X", "R2", "nut"),
				"path|SemanticRelation|vplm|id=P1|element.physicalid=A2|element.type=LPAbstractInstance");
		// A1 and B1, the first instances of X, keep it.
		String nlid = newLids.get("A2");
		// A fresh logical id is 32 uppercase hex digits.
		assertTrue(nlid.matches("[0-9A-F]{32}"), nlid);
		assertEquals(2, newLids.size());
		assertEquals(nlid, newLids.get("B2"));
		String pid = TestFiles.pid();
		// The rollback puts the old id X back on both instances.
		assertEquals(sortedLines("update mxIdent set mxLogicalId='X' where mxPhysicalId='A2';\nupdate mxIdent set mxLogicalId='X' where mxPhysicalId='B2';\n"),
				sortedLines(TestFiles.read(mDir.resolve("out/SqlFiles/RollbackSQL" + pid + "_1.sql"))));
		// Each log line gives the reference, the instance, the old logical id and the new one.
		assertEquals(sortedLines("R1|A2|X|" + nlid + "\nR2|B2|X|" + nlid + "\n"), sortedLines(TestFiles.read(mDir.resolve("out/Repair_" + pid + ".log"))));
		// The path's element 0 is A2, so its command carries the new id; MQL files count from 0
		// while SQL files count from 1.
		assertEquals("trigger off;\nverbose off;\nmodify path P1 element 0 logicalid " + nlid + " ;\ntrigger on;\n",
				TestFiles.read(mDir.resolve("out/MqlFiles/MQL" + pid + "_0.mql")));
	}

	@Test
	public void newLogicalIdGoesToTheIdentMatchElseToTheLastCandidate() throws Throwable
	{
		// In R1, A2 (nut) is the duplicate and B1 under R2 has identifier nut, so they share one
		// id. In R3, C2 (nut) is the duplicate and R4 has no nut, so D2, the last instance with Y,
		// gets its id. That makes four updates.
		Map<String, String> newLids = repair(false,
				reference("R1", "V1", "V6"), reference("R2", "V1", "V6"),
				instance("A1", "X", "R1", "bolt"), instance("A2", "X", "R1", "nut"),
				instance("B1", "X", "R2", "nut"), instance("B2", "X", "R2", "screw"),
				reference("R3", "V3", "V6"), reference("R4", "V3", "V6"),
				instance("C1", "Y", "R3", "bolt"), instance("C2", "Y", "R3", "nut"),
				instance("D1", "Y", "R4", "pin"), instance("D2", "Y", "R4", "screw"));
		assertEquals(4, newLids.size());
		assertEquals(newLids.get("A2"), newLids.get("B1"));
		assertEquals(newLids.get("C2"), newLids.get("D2"));
	}

	@Test
	public void duplicatesOfALaterVersionAreRepairedWhenTheFirstHasNone() throws Throwable
	{
		// R1 has only A1, so the duplicate is B2 in R2, and A1, with the same identifier nut,
		// shares its new id.
		Map<String, String> newLids = repair(false,
				reference("R1", "V1", "V6"), reference("R2", "V1", "V6"),
				instance("A1", "X", "R1", "nut"),
				instance("B1", "X", "R2", "bolt"), instance("B2", "X", "R2", "nut"));
		assertEquals(2, newLids.size());
		assertEquals(newLids.get("B2"), newLids.get("A1"));
	}

	@Test
	public void claasModeLeavesOutReferencesThatAreNotV6() throws Throwable
	{
		// Only R1 has E_Master V6; R2 and R3 are dropped, so A2 is repaired with no partner and C2
		// is not repaired at all.
		Map<String, String> newLids = repair(true,
				reference("R1", "V1", "V6"), reference("R2", "V1", "V5"), reference("R3", "V3", "V5"),
				instance("A1", "X", "R1", "bolt"), instance("A2", "X", "R1", "nut"),
				instance("B1", "X", "R2", "bolt"), instance("B2", "X", "R2", "nut"),
				instance("C1", "Y", "R3", "bolt"), instance("C2", "Y", "R3", "nut"));
		assertEquals(Collections.singleton("A2"), newLids.keySet());
	}
}
