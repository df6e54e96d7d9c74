/*
 * Builds the program's input as bus lines for mapping objects and rel lines for instances, runs
 * the program and compares the log it writes with lines built by line. A mapping object carries a
 * source identifier, the hex of ASCII text ending in a VPM id, and a target identifier, built byte
 * by byte by target, that names an instance's physical and logical ids. Each log line names the
 * reference, the instance's two ids and the VPM id. One test calls the decoder of target
 * identifiers through reflection, and the last checks exit codes for bad options or an open
 * transaction.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanvebex.IdentifyTool.IdentifyManager;

import matrix.db.Context;

public class IdentifyJobTest
{
	/**
	 * Thirty hex digits; the helpers append two digits, so each id they build has 32.
	 */
	private static final String ID = "8A3C51F20000153C64A1B2C3000000";
	private static final String SOURCE = "attribute[CATMpgReference.V_SourceIdentifier]";
	private static final String TARGET = "attribute[CATMpgReference.V_TargetIdentifier]";

	@TempDir
	Path mDir;

	/** The VPM id that a source identifier carries: 58 bytes holding $EXT at 40 and ending with VPM1. */
	private static String vpmId(String name)
	{
		// Pads the name to 40 characters and turns every space, padding or not, into '-', then
		// adds 18 characters; for "KEPT" that gives KEPT, 36 dashes and $EXT-000000001VPM1.
		return String.format("%-40s", name).replace(' ', '-') + "$EXT-000000001VPM1";
	}

	private static String hex(String text)
	{
		// Uppercase hex of the ASCII bytes, two digits a character as long as the first byte is
		// 0x10 or more, since BigInteger drops leading zeros; "SRC" gives 535243.
		return String.format("%X", new BigInteger(1, text.getBytes(StandardCharsets.US_ASCII)));
	}

	private static void writeItem(ByteArrayOutputStream out, String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		// A four-byte length, low byte first, of which only the first byte comes from the text's
		// length; "vplm" gives 04 00 00 00 and then its four bytes.
		out.write(bytes.length);
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(bytes, 0, bytes.length);
	}

	/** A target identifier naming one instance; an empty lid is written with format 0. */
	private static String target(int depth, String pid, String lid)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Endian and version markers, a total length of 0 (never read), the version
		out.write(1);
		out.write(1);
		writeItem(out, "");
		out.write(1);
		// One item, read as five bytes
		out.write(new byte[] { (byte) 0x81, 0, 0, 0, 0 }, 0, 5);
		writeItem(out, "vplm");
		// The depth is written with the high bit set: 0x83 for depth 3, 0x84 for depth 4.
		out.write(0x80 | depth);
		writeItem(out, "Customer");
		writeItem(out, "Domain");
		writeItem(out, "LPAbstractInstance");
		if (depth == 4) {
			out.write(7);
		}
		// %X drops the first byte's leading zero digit, which leaves the parsed value as it is
		String ids = "01" + pid + (lid.isEmpty() ? "00" + pid.replaceAll(".", "0") : "01" + lid);
		// The six characters TGT01: are the prefix that the decoding test strips with
		// substring(6).
		return "TGT01:" + String.format("%X", new BigInteger(1, out.toByteArray())) + ids;
	}

	private static String mapping(String source, String target)
	{
		// The mapping object's own physical id ends in 99, which no instance uses; a null target
		// leaves the target attribute out of the line.
		return "bus|CATMpgReference|vplm|id=1.2.3.4|physicalid=" + ID + "99|" + SOURCE + "=" + source + (target == null ? "" : "|" + TARGET + "=" + target);
	}

	private static String instance(String n)
	{
		// Every instance hangs from the reference ID+01, which is why each expected log line
		// starts with that id.
		return "rel|LPAbstractInstance|vplm|physicalid=" + ID + n + "1|logicalid=" + ID + n + "2|from.physicalid=" + ID + "01";
	}

	private static String line(String n, String name)
	{
		// The instance's physical id ends in 1 and its logical id in 2, matching the ids that
		// instance writes into the data.
		return ID + "01|" + ID + n + "1|" + ID + n + "2|" + vpmId(name) + "\n";
	}

	@Test
	public void logsTheInstancesThatQualifyingMappingObjectsName() throws Throwable
	{
		assertEquals(0, TestFiles.runProgram("stubs/sample-data.txt", "-dir", mDir.toString()));
		// The first mapping object names its instance at depth 3, the second at depth 4, with one
		// more byte before the ids; the third has $INT where $EXT should be and gives no line.
		assertEquals(line("1", "PART-BOLT-M8X40") + line("2", "PART-NUT-M8"),
				TestFiles.read(mDir.resolve("Identify_" + TestFiles.pid() + ".log")));
	}

	@Test
	public void skipsSourcesWithoutTheVpm1MarkOrTooShortAndMappingsWithoutReadableTarget() throws Throwable
	{
		// Instances 1 and 2 exist, so the first two mappings drop out for their sources alone: one
		// ends in VPM2, the other ends in VPM1 but is far shorter than a VPM id. The next two have
		// no target attribute, or a target with its prefix and no items; only KEPT reaches
		// instance 4.
		Path data = TestFiles.write(mDir.resolve("data.txt"),
				mapping(hex("SRC:001" + vpmId("NO-MARK").replace("VPM1", "VPM2")), target(3, ID + "11", ID + "12")),
				mapping(hex("SRC:001SHORT-VPM1"), target(3, ID + "21", ID + "22")),
				mapping(hex("SRC:001" + vpmId("NO-TARGET")), null),
				mapping(hex("SRC:001" + vpmId("NO-ITEM")), "TGT01:01"),
				mapping(hex("SRC:001" + vpmId("KEPT")), target(3, ID + "41", ID + "42")),
				instance("1"), instance("2"), instance("4"));
		// Not created beforehand, so the run itself has to create it.
		Path dir = mDir.resolve("out");
		assertEquals(0, TestFiles.runProgram(data, "-dir", dir.toString()));
		assertEquals(line("4", "KEPT"), TestFiles.read(dir.resolve("Identify_" + TestFiles.pid() + ".log")));
	}

	@Test
	public void logicalIdFallsBackToThePhysicalId() throws Throwable
	{
		// The data file has no lines, so the context holds no records.
		Path data = TestFiles.write(mDir.resolve("empty.txt"));
		IdentifyManager manager = new IdentifyManager(new Context(data.toString()), new HashMap<String, String>());
		Method decode = IdentifyManager.class.getDeclaredMethod("fromShortIDToPLMID", String.class);
		decode.setAccessible(true);
		// Depth 4 and an empty lid give the ids part 01, the physical id, 00 and 32 zeros; the
		// decoded lid must then equal the physical id.
		Object plmid = decode.invoke(manager, target(4, ID + "11", "").substring(6));
		Field lid = plmid.getClass().getDeclaredField("lid");
		lid.setAccessible(true);
		assertEquals(ID + "11", lid.get(plmid));
	}

	@Test
	public void wrongOptionsOrAnOpenTransactionEndWithExitCodeOne() throws Throwable
	{
		Path dir = mDir.resolve("out");
		String[] args = { "-dir", dir.toString() };
		Context context = new Context("stubs/sample-data.txt");
		// start(false) opens a read transaction, so isTransactionActive is true when the program
		// starts.
		context.start(false);
		assertEquals(1, new emxIdentifyLogicalIdProgram_mxJPO(context, args).mxMain(context, args));
		// Each of the next four runs has an unknown flag, -dir with no value, -dir followed by
		// another option, or -verbose without -dir.
		assertEquals(1, TestFiles.runProgram("stubs/sample-data.txt", "-dir", dir.toString(), "-unknown"));
		assertEquals(1, TestFiles.runProgram("stubs/sample-data.txt", "-dir"));
		assertEquals(1, TestFiles.runProgram("stubs/sample-data.txt", "-dir", "-verbose"));
		assertEquals(1, TestFiles.runProgram("stubs/sample-data.txt", "-verbose"));
		// None of the failing runs may create the output directory.
		assertFalse(Files.exists(dir));
	}
}
