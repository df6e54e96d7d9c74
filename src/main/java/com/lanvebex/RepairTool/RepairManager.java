/*
 * Finds reference objects whose child instances share a logical id, gives the extra instances
 * fresh logical ids, and writes SQL update and rollback files, a repair log, and MQL scripts that
 * rewrite matching semantic relation paths. runRepair reads the argument map and then follows one
 * of two paths. It either queries the database (getReferences2, then getInstances3, then
 * assignNewLogicalId) or reads a pipe-separated repair file. After that, runRepairOnIdentifiedData
 * and updateSRs_Path run in that order. They share state through the instance maps, and
 * updateSRs_Path depends on the PID maps that runRepairOnIdentifiedData fills. Each database step
 * opens its own frame context, and that context is aborted and shut down when the step ends.
 */
package com.lanvebex.RepairTool;

import com.matrixone.apps.domain.util.MqlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class RepairManager
{
	/**
	 * Reference physical id mapped to its instances that need a new logical id. Filled by
	 * getInstances3 or analyseRepairFile, extended by repairSimilarInstance, and read by
	 * runRepairOnIdentifiedData.
	 */
	protected Map<String, List<InstanceData>> mMapDataToRepair = new HashMap<String, List<InstanceData>>();
	Context mainCtx = null;
	Map<String, String> mMapArguments = null;

	/**
	 * Reference physical ids in query order, walked by getInstances and getInstances2.
	 */
	List<String> referencesPID = new ArrayList<String>();
	/**
	 * Versionids of references having at least one instance whose logical id repeats under the
	 * same reference; each one is processed once by assignNewLogicalId.
	 */
	Set<String> toRepairVIDs = new HashSet<String>();
	/**
	 * versionid mapped to the physical ids of all references sharing it, in query order; the first
	 * entry with queued duplicates becomes the anchor in assignNewLogicalId.
	 */
	protected Map<String, List<String>> mMapVIDtoPIDs = new HashMap<String, List<String>>();
	/**
	 * Reference physical id mapped to its id pair. getInstances3 also uses it to drop
	 * relationships whose from-side reference was not returned by the reference query.
	 */
	protected Map<String, ReferenceData> mMapRefData = new HashMap<String, ReferenceData>();
	/**
	 * Instance physical id mapped to its InstanceData. The same objects sit in mMapDataToRepair
	 * lists, so a NewLID set through one map is seen through the other.
	 */
	protected Map<String, InstanceData> mMapInstData = new HashMap<String, InstanceData>();
	/**
	 * Reference physical id mapped to its instance physical ids in iteration order;
	 * repairSimilarInstance scans this order.
	 */
	protected Map<String, List<String>> mMapRefInst = new HashMap<String, List<String>>();
	/**
	 * Logical ids already seen under each reference; a logical id found here again marks the
	 * current instance for repair.
	 */
	protected Map<String, Set<String>> mMapRefInstLIDs = new HashMap<String, Set<String>>();


	/**
	 * Static gate for all trace output, set when a "verbose" argument is present.
	 */
	static boolean mVerbose = false;

	/**
	 * mNumModObj counts SQL update lines written by runRepairOnIdentifiedData.
	 */
	int mNumModObj = 0;
	int mNumModPath = 0;

	/**
	 * mFilesDirectory comes from the "dir" argument and gains a trailing separator on first use;
	 * the SQL and MQL directories are created under it.
	 */
	String mFilesDirectory = "";
	String mSqlFilesDirectory = "";
	String mMqlFilesDirectory = "";
	String mSqlFileExt = ".sql";
	String mMqlFileExt = ".mql";
	String mLogFileExt = ".log";

	/**
	 * mClaasMode adds an E_Master attribute filter to the reference queries; mRepair is set when a
	 * repair file path is given and replaces the database analysis.
	 */
	boolean mClaasMode = false;
	boolean mRepair = false;

	/**
	 * Instance physical id mapped to its old and its new logical id. Filled per SQL line in
	 * runRepairOnIdentifiedData and read by updateSRs_Path to build the forward and rollback path
	 * edits.
	 */
	protected Map<String, String> mMapPIDtoLIDs = new HashMap<String, String> ();
	protected Map<String, String> mMapPIDtoNLIDs = new HashMap<String, String> ();
	/**
	 * Appended together, one entry each per SQL update line, so equal indexes describe the same
	 * instance.
	 */
	List<String> lpid = new ArrayList<String>();
	List<String> llid = new ArrayList<String>();
	List<String> lnlid = new ArrayList<String>();
	/**
	 * Number of paths that get at least one element edit; when it is zero, no RunMQL driver file
	 * is written.
	 */
	int nbSRToCorrect = 0;

	String newline = System.getProperty("line.separator");
	String fileSeparator = System.getProperty("file.separator");
	private static final String mWarning = "<<WARNING!!!>> ";

	private static final String mError = ">>ERROR<< ";

	protected static final short PAGE_SIZE_FOR_ITER = 6000;

	/**
	 * Only stores the arguments; no context is opened and nothing is read until runRepair.
	 */
	public RepairManager(Context argMainCtx, Map<String, String> mapArguments) {
		mMapArguments = mapArguments;
		mainCtx = argMainCtx;
	}

	public void runRepair() throws Exception {
		trace("-> Repair mode is enabled !");
		Map<String, String> mapArguments = mMapArguments;

		// The directory check comes before any database access, so a missing "dir" fails without
		// opening a context.
		String dirname = mapArguments.get("dir");
		if (dirname == null || dirname.isEmpty()) {
			throw new Exception ("A files directory must be used with '-dir' option");
		}

		// Only the presence of the key matters; its value is ignored. The "claas" key works the
		// same way.
		String verboseValue = mapArguments.get("verbose");
		if (verboseValue != null) {
			mVerbose = true;
			trace("-> verbose mode is enabled !");
		}
		if (dirname != null && dirname.isEmpty() == false) {
			mFilesDirectory = dirname;
		}

		String claasValue = mapArguments.get("claas");
		if (claasValue != null) {
			mClaasMode = true;
			traceln("-> CLAAS mode is enabled !");
		}

		String repairFile = mapArguments.get("repair");
		if (repairFile != null) {
			mRepair = true;
			traceln("-> repair file provided !");
		}
		
		// getFilesDirectory creates the directory if it does not exist, so a bad path fails here
		// before any query runs.
		traceln("-> "+getFilesDirectory() + " will be used !");
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		System.out.println(dateFormat.format(new Date()));
		// References must load before instances because getInstances3 skips relationships from
		// unknown references and looks up their versionid. assignNewLogicalId then needs
		// toRepairVIDs and mMapVIDtoPIDs.
		if (mRepair == false) {
		traceln("-> NO repair file provided ! looking data in DB");

			getReferences2();
			 System.out.println(dateFormat.format(new Date()));
			
			getInstances3();
			 System.out.println(dateFormat.format(new Date()));
			traceln("");
			traceln("-> Nb data to be repaired :"+mMapDataToRepair.size());

			traceln("-> Analysing data  !");
			assignNewLogicalId();
			 System.out.println(dateFormat.format(new Date()));
		}
		else {
			// The file already carries the new logical ids, so no id assignment step runs on this
			// path.
			analyseRepairFile(repairFile);
			traceln("");
			traceln("-> Nb data to be repaired :"+mMapDataToRepair.size());
		}	
		traceln("-> Generating SQL and report  !");
		// Must precede updateSRs_Path, which only edits path elements whose physical id was put
		// into mMapPIDtoLIDs here.
		runRepairOnIdentifiedData();
		 System.out.println(dateFormat.format(new Date()));

		traceln("-> Generating MQL for relation and report  !");
		updateSRs_Path();
		traceln("-> Nb data to be repaired :"+nbSRToCorrect);
		traceln("-> end  !");
	}

	/**
	 * Text-based variant: runs the MQL reference query and parses its printed output with
	 * analyseReferences. The frame context is aborted in finally whether or not the request
	 * succeeds.
	 */
	private void getReferences() throws Exception
	{
		Context clonedContext = null;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Ref_" + getCurrentProcessID());
			clonedContext.start(false);

			traceln("-> Running Request on Database  !");
			traceln("-> Running VPM Reference request  !");
			String referencesRequestResult = runReferenceRequest(clonedContext);

			traceln("-> Analysing VPM Reference request  !");
			analyseReferences(referencesRequestResult);
		}
		catch (Exception iExe)
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex)
				{

				}
			}
			iExe.printStackTrace();

			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}

		}
	}

	/**
	 * Iterates every VPLMtyp/LPAbstractReference in vault "vplm" in pages of PAGE_SIZE_FOR_ITER,
	 * recording each reference's physicalid and versionid. An empty where expression applies no
	 * filter.
	 */
	private void getReferences2() throws Exception
	{
		traceln("-> Running VPM Reference request  !");
		Context clonedContext = null;

		QueryIterator itr = null;
		Query mainQuery = null;
		String sWhereClause;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Ref_" + getCurrentProcessID());
			clonedContext.start(false);

			StringList busSltbl = new StringList();
			busSltbl.addElement("physicalid");
			busSltbl.addElement("logicalid");
			busSltbl.addElement("versionid");

			mainQuery = new Query();
			mainQuery.setBusinessObjectType("VPLMtyp/LPAbstractReference");

			sWhereClause = "";
			if (mClaasMode) { sWhereClause = "attribute[VPLMatt/CL_VPMReference/E_Master] == 'V6' "; }
			mainQuery.setWhereExpression(sWhereClause);

			mainQuery.setVaultPattern("vplm");

			itr = mainQuery.getIterator(clonedContext, busSltbl, PAGE_SIZE_FOR_ITER);

			while (itr.hasNext()) {
				BusinessObjectWithSelect busObject = itr.next();
				String physicalId = busObject.getSelectData("physicalid");
				String logicalId = busObject.getSelectData("logicalid");
				String versionId = busObject.getSelectData("versionid");

				referencesPID.add(physicalId); 
				ReferenceData refData = new ReferenceData();
				refData.PID = physicalId;
				refData.VID = versionId;
				mMapRefData.put(physicalId, refData);
			
			  	// Physical ids are grouped per versionid in iteration order; that order later
			  	// decides which reference becomes the anchor.
			  	if (mMapVIDtoPIDs.containsKey(versionId) == false) {
			  	  mMapVIDtoPIDs.put(versionId, new ArrayList<String>());
			  	}
			  	mMapVIDtoPIDs.get(versionId).add(physicalId);
			
			}
			
			
			traceln("-> VPM Reference request done !");

		}
		catch (Exception iExe)
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex)
				{

				}
			}
			iExe.printStackTrace();
			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if ( null != itr ) {
	             itr.close();
	          }
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}

		}
	}

	/**
	 * Runs one MQL instance query per reference and parses each result with analyseInstances, so
	 * mMapRefData must already hold every entry of referencesPID.
	 */
	private void getInstances() throws Exception
	{
		Context clonedContext = null;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Inst_" + getCurrentProcessID());
			clonedContext.start(false);
			StringBuilder progress = new StringBuilder("|                     |\r");
			traceln("");
			trace(progress.toString());
			int cpt = 0;
			int nbRef = referencesPID.size();
			String instancesRequestResult = "";
			traceln("-> Running VPM Instances request  !");

			for (String referencePID : referencesPID)
			{
				instancesRequestResult = runInstancesRequest(clonedContext, referencePID);

				analyseInstances(referencePID, instancesRequestResult);

				cpt++;
				// The bar holds 21 slots between the pipes at indexes 1 to 21, and the trailing
				// carriage return redraws it on the same line. For example, with 40 references,
				// after 20 of them cpt*20/nbRef+1 is 11, and after all 40 it is 21.
				progress.setCharAt(cpt * 20 / nbRef + 1, '=');
				trace(progress.toString());
			}
			traceln("");
	}
		catch (Exception iExe)
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex) {
				}
			}
			iExe.printStackTrace();
			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Batched variant that sends one matchlist query per group of up to 301 references instead of
	 * one query per reference.
	 */
	private void getInstances2() throws Exception
	{
		Context clonedContext = null;
		RelationshipQueryIterator itr = null;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Inst_" + getCurrentProcessID());
			clonedContext.start(false);
			StringBuilder progress = new StringBuilder("|                     |\r");
			traceln("");
			trace(progress.toString());
			String referencePID = "";
			int cpt = 0;
			int nbRef = referencesPID.size();
			int lastCpt = -1;
			traceln("-> Running VPM Instances request  !");
			RelationshipQuery mainQuery = null;
			String sWhereClause;
			
			for (int i = 0; i < nbRef; i++) {
								
				referencePID = referencesPID.get(i);
				int nbref = 0;
				mMapRefInst.put(referencePID, new ArrayList<String>());
				mMapRefInstLIDs.put(referencePID,  new HashSet<String>());
				// Group up to 300 further references into one matchlist query
				sWhereClause = "from.physicalid matchlist \"" + referencePID;
				// The inner loop advances the same index as the outer loop. A batch starting at
				// index 0 covers indexes 0 to 300, and the outer increment then starts the next
				// batch at 301.
				while (i<nbRef && nbref < 300) {
					i++;
					if (i < nbRef) {
						String rpidI = referencesPID.get(i);
						mMapRefInst.put(rpidI, new ArrayList<String>());
						mMapRefInstLIDs.put(rpidI, new HashSet<String>());

						sWhereClause = sWhereClause +"," + rpidI;
						cpt = (i + 1) * 20 / nbRef;
						if (cpt != lastCpt) {
							lastCpt = cpt;
							progress.setCharAt(cpt + 1, '=');
							trace(progress.toString());
						}
						nbref++;
					}
				}
				// Closes the quoted list and names "," as the matchlist separator.
				sWhereClause = sWhereClause + "\" \",\"" ;
				mainQuery = new RelationshipQuery();
				mainQuery.setRelationshipType("VPLMrel/LPAbstractInstance");
				mainQuery.setWhereExpression(sWhereClause);
				mainQuery.setVaultPattern("vplm");
				StringList relSltbl = new StringList();
				relSltbl.addElement("physicalid");
				relSltbl.addElement("logicalid");
				relSltbl.addElement("from.physicalid");
				itr = mainQuery.getIterator(clonedContext, relSltbl, PAGE_SIZE_FOR_ITER);
			while ( itr.hasNext()) {
				  boolean repair = false;
			      RelationshipWithSelect inst = itr.next();

			      String instancePID = inst.getSelectData("physicalid");
			      String logicalId = inst.getSelectData("logicalid");
			      String ref_PID = inst.getSelectData("from.physicalid");
			      Set<String> listLID = mMapRefInstLIDs.get(ref_PID);
			      // The first instance carrying a logical id is left as is; only later ones are
			      // queued. For instances A, B and C under one reference that all carry id x, B
			      // and C are queued and A keeps x.
			      if (listLID.contains(logicalId)) {
						String VID = mMapRefData.get(ref_PID).VID;
						
						if (toRepairVIDs.contains(VID) == false) {
						  toRepairVIDs.add(VID);
						}
						if (mMapDataToRepair.containsKey(ref_PID) == false) {
						  mMapDataToRepair.put(ref_PID, new ArrayList<InstanceData>());
						}
						repair = true;
				}

				listLID.add(logicalId);
				InstanceData instData = new InstanceData();
				instData.PID = instancePID;
				instData.LID = logicalId;
				mMapInstData.put(instancePID, instData);
				mMapRefInst.get(ref_PID).add(instancePID);
				mMapRefInstLIDs.get(ref_PID).add(logicalId);

				if (repair) {
					mMapDataToRepair.get(ref_PID).add(instData);
				}
			
			}
			if ( null != itr ) {
	             itr.close() ; }
			

			cpt = (i + 1) * 20 / nbRef;
			if (cpt != lastCpt) {
				lastCpt =cpt;
				progress.setCharAt(cpt + 1, '=');
				trace(progress.toString());
			}
		}
			traceln("");
		}
		catch (Exception iExe)
		{
			if ( null != itr ) {
	             itr.close() ; }
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex) {
				}
			}
			iExe.printStackTrace();
			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if ( null != itr ) {
	             itr.close() ; }
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs a single query over all VPLMrel/LPAbstractInstance relationships in "vplm" and applies
	 * the same first-seen rule as getInstances2, creating per-reference collections lazily.
	 */
	private void getInstances3() throws Exception
	{
		Context clonedContext = null;
		RelationshipQueryIterator itr = null;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Inst_" + getCurrentProcessID());
			clonedContext.start(false);
			traceln("-> Running VPM Instances request  !");
			RelationshipQuery mainQuery = null;
		
				mainQuery = new RelationshipQuery();
				mainQuery.setRelationshipType("VPLMrel/LPAbstractInstance");
				mainQuery.setVaultPattern("vplm");
				StringList relSltbl = new StringList();
				relSltbl.addElement("physicalid");
				relSltbl.addElement("logicalid");
				relSltbl.addElement("from.physicalid");
				itr = mainQuery.getIterator(clonedContext, relSltbl, PAGE_SIZE_FOR_ITER);
			while ( itr.hasNext()) {
				  boolean repair = false;
			      RelationshipWithSelect inst = itr.next();

			      String instancePID = inst.getSelectData("physicalid");
			      String logicalId = inst.getSelectData("logicalid");
			      String ref_PID = inst.getSelectData("from.physicalid");
			      // Relationships whose from-side reference was not loaded, for example because
			      // the claas filter excluded it, are ignored entirely.
			      if (mMapRefData.containsKey(ref_PID) == false) {
			    	  continue;
			      }
			      if (mMapRefInst.containsKey(ref_PID) == false) {
			    	  mMapRefInst.put(ref_PID, new ArrayList<String>());
			    	  mMapRefInstLIDs.put(ref_PID,  new HashSet<String>());
			      }
			      Set<String> listLID = mMapRefInstLIDs.get(ref_PID);
			      if (listLID.contains(logicalId)) {
						String VID = mMapRefData.get(ref_PID).VID;
						
						if (toRepairVIDs.contains(VID) == false) {
						  toRepairVIDs.add(VID);
						}
						if (mMapDataToRepair.containsKey(ref_PID) == false) {
						  mMapDataToRepair.put(ref_PID, new ArrayList<InstanceData>());
						}
						repair = true;
				}

				listLID.add(logicalId);
				InstanceData instData = new InstanceData();
				instData.PID = instancePID;
				instData.LID = logicalId;
				mMapInstData.put(instancePID, instData);
				mMapRefInst.get(ref_PID).add(instancePID);
				mMapRefInstLIDs.get(ref_PID).add(logicalId);
				if (repair) {
					mMapDataToRepair.get(ref_PID).add(instData);
			  	}

			
			}
			if ( null != itr ) {
	             itr.close() ; }
			
			traceln("Instances Query end !");
		}
		catch (Exception iExe)
		{
			if ( null != itr ) {
	             itr.close() ; }
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex) {
				}
			}
			iExe.printStackTrace();
			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if ( null != itr ) {
	             itr.close() ; }
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}
		}
	}

	

	/**
	 * Provides a frame context for the MQL ident lookups that repairSimilarInstance performs; here
	 * the finally block only shuts the context down.
	 */
	private void assignNewLogicalId() throws Exception
	{
		Context clonedContext = null;

		try
		{
			clonedContext = mainCtx.getFrameContext("RepairManager_Context_Assign_" + getCurrentProcessID());
			clonedContext.start(false);
			assignNewLogicalId(clonedContext);
		}
		catch (Exception iExe)
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.abort();
				}
				catch (Exception ex)
				{

				}
			}
			iExe.printStackTrace();

			throw new Exception("RepairManager: Execution failed."+iExe);
		}
		finally
		{
			if (clonedContext != null)
			{
				try
				{
					clonedContext.shutdown();
				}
				catch (Exception iExe)
				{
					iExe.printStackTrace();
				}
			}

		}
	}

	/**
	 * The output of this query is parsed line by line by analyseReferences, which expects
	 * "versionid =", "physicalid =" and "id =" lines.
	 */
	public String buildRequestForReference()
	{
		String request = "";
		request += "temp query bus VPLMtyp/LPAbstractReference * *";
		if (mClaasMode) {
			request += " where 'attribute[VPLMatt/CL_VPMReference/E_Master]== \"V6\"'";
		}
		request += " select versionid physicalid id;";
		return request;
	}

	public String buildRequestForInstances(String pid)
	{
		String request = "";
		request += "query connection type VPLMrel/LPAbstractInstance";
		request += " where 'from.physicalid==\"" + pid + "\"'";
		request += " select logicalid physicalid id;";

		return request;
	}

	/**
	 * Selects the attribute that serves as an instance's ident when repairSimilarInstance matches
	 * instances across references: E_InstanceID in claas mode, PLM_ExternalID otherwise.
	 */
	public String buildRequestForSimilarInstance(String pid)
	{
		String request = "";
		request += "query connection type VPLMrel/LPAbstractInstance";
		request += " where 'physicalid==\"" + pid + "\"' ";
		if (mClaasMode)
		{
			request += " select attribute[VPLMatt/CL_VPMInstance/E_InstanceID] id;";
		}
		else
		{
			request += " select attribute[PLM_ExternalID] id;";
		}
		return request;
	}

	private String runReferenceRequest(Context ctx) throws Exception
	{
		String referencesRequest = buildRequestForReference();
		return MqlUtil.mqlCommand(ctx, false, referencesRequest, true);
	}

	private String runInstancesRequest(Context ctx, String pid) throws Exception
	{
		String instancesRequest = buildRequestForInstances(pid);
		return MqlUtil.mqlCommand(ctx, false, instancesRequest, true);
	}

	private String runSimilarInstanceRequest(Context ctx, String pid) throws Exception
	{
		String request = buildRequestForSimilarInstance(pid);
		return MqlUtil.mqlCommand(ctx, false, request, true);
	}

	private String getSimilarInstanceRequest(Context context, String pid) throws Exception
	{
		String requestResult = runSimilarInstanceRequest(context, pid);
		return analyseSimilarInstance(requestResult);
	}

	/**
	 * The "id =" line of each object commits the PID and VID read before it, so the versionid line
	 * must come before it or the later get on mMapVIDtoPIDs finds no list.
	 */
	private void analyseReferences(String in)
	{
		StringTokenizer st = new StringTokenizer(in, "\n");
		String PID = "";
		String VID = "";

		int nbBo = 0;
		while (st.hasMoreTokens())
		{
			String v1 = st.nextToken().trim();
			if (v1.startsWith("businessobject"))
			{
				nbBo++;
			}
			if (v1.contains("physicalid ="))
			{
				// Thirteen characters is the length of "physicalid = ", so only the value remains.
				PID = v1.substring(13);
				referencesPID.add(PID);
			} else if(v1.contains("versionid =")) {
				VID = v1.substring(v1.lastIndexOf("=") + 1).trim();
			  	if (mMapVIDtoPIDs.containsKey(VID) == false) {
			  	  mMapVIDtoPIDs.put(VID, new ArrayList<String>());
			  	}
			}
			else if (v1.startsWith("id ="))
			{
				String info = v1.substring(5);
				ReferenceData refData = new ReferenceData();
				refData.PID = PID;
				refData.VID = VID;
				mMapRefData.put(PID, refData);
				
			  	mMapVIDtoPIDs.get(VID).add(PID);
			}
		}

	}

	/**
	 * Each "relationship" line resets the flag. The logicalid line then tests against the ids of
	 * earlier instances of rPID, and the "id =" line records the instance. rPID must already be in
	 * mMapRefData.
	 */
	private void analyseInstances(String rPID, String in)
	{
		StringTokenizer st = new StringTokenizer(in, "\n");
		String PID = "";
		String LID = "";
		String info = "";
		int nbRel = 0;
		List<String> listLID = new ArrayList<String>();
		String VID = mMapRefData.get(rPID).VID;
		mMapRefInst.put(rPID, new ArrayList<String>());

		boolean repair = false;
		while (st.hasMoreTokens())
		{
			String v1 = st.nextToken().trim();
			if (v1.startsWith("relationship"))
			{
				nbRel++;
				repair = false;
			}
			if (v1.startsWith("physicalid ="))
			{
				PID = v1.substring(13);
			} else if(v1.startsWith("logicalid =")) {

				LID = v1.substring(v1.lastIndexOf("=") + 1).trim();
				if (listLID.contains(LID)) {
					if (repair == false) {
						if (toRepairVIDs.contains(VID) == false) {
						  toRepairVIDs.add(VID);
						}
						if (mMapDataToRepair.containsKey(rPID) == false) {
							  mMapDataToRepair.put(rPID, new ArrayList<InstanceData>());
						}
					}
					repair = true;
				}
			}
			else if (v1.startsWith("id ="))
			{
				info = v1.substring(5);
				InstanceData instData = new InstanceData();
				instData.PID = PID;
				instData.LID = LID;
				listLID.add(LID);
				mMapInstData.put(PID, instData);
				
				mMapRefInst.get(rPID).add(PID);
				
				if (repair){
					if (toRepairVIDs.contains(VID) == false) {
					  toRepairVIDs.add(VID);
					}
				}
				if (repair){
				  mMapDataToRepair.get(rPID).add(instData);
				}
			}
		}

	}

	/**
	 * Returns the last attribute value found in the output, or an empty string when neither
	 * attribute line appears.
	 */
	private String analyseSimilarInstance(String in)
	{
		StringTokenizer st = new StringTokenizer(in, "\n");
		String similarityID = "";

		int nbBo = 0;
		while (st.hasMoreTokens())
		{
			String v1 = st.nextToken().trim();
			if (v1.startsWith("businessobject"))
			{
				nbBo++;
			}
			if (v1.contains("PLM_ExternalID] ="))
			{
				similarityID = v1.substring(v1.lastIndexOf("=") + 1).trim();
			} else if (v1.contains("E_InstanceID] ="))
			{
				similarityID = v1.substring(v1.lastIndexOf("=") + 1).trim();
			} else if (v1.startsWith("id ="))
			{
				String info = v1.substring(5);
			}
		}
		return similarityID;
	}

	/**
	 * Runs once per versionid in toRepairVIDs. The progress index uses the same 21-slot arithmetic
	 * as getInstances.
	 */
	private void assignNewLogicalId(Context context) throws Exception
	{
		StringBuilder progress = new StringBuilder("|                     |\r");

		trace(progress.toString());

		int cpt = 0;
		int nbReference = toRepairVIDs.size();

		for (String vid : toRepairVIDs)
		{
			List<String> listVPID = mMapVIDtoPIDs.get(vid);
			// The first physical id of the version that has queued duplicates acts as the anchor.
			// Each of its queued duplicates gets a fresh logical id, which is then carried over to
			// matching instances of the other references in the list.
			String PID = listVPID.get(0);
			// If no physical id in the list has queued instances, PID ends on the last one,
			// listInst is null, and the version is only counted for progress.
			for (int k = 1; k < listVPID.size() && mMapDataToRepair.containsKey(PID) == false; k++) {
				PID = listVPID.get(k);
			}

			List<InstanceData> listInst = mMapDataToRepair.get(PID);
			if (listInst != null) {
				for (InstanceData instData : listInst ) {
					// An instance that already carries a new id keeps it and is not propagated a
					// second time.
					if (instData.NewLID.length() ==  0) {
						instData.NewLID = generateUuid();
						
						String refPID2;
						// The anchor itself and references without recorded instances are
						// passed over.
						for ( int i = 0; i < listVPID.size() ; i++) {
							refPID2 = listVPID.get(i);
							if (PID.equals(refPID2)) {
								continue;
							}
							List<String> listRefInst = mMapRefInst.get(refPID2);
							if (listRefInst == null) {
								continue;
							}
							repairSimilarInstance(context, instData, refPID2, listRefInst);
						}	
					}
				}
			}
			cpt++;
			progress.setCharAt(cpt * 20 / nbReference + 1, '=');
			trace(progress.toString());
		}
		traceln("");

	}

	/**
	 * Within another reference of the same version, gives the new id to the instance whose old
	 * logical id and ident both match. Failing a match on ident, it falls back to the last
	 * candidate seen with the same old logical id. Idents come from an MQL lookup and are cached
	 * in InstanceData.ident.
	 */
	private void repairSimilarInstance(Context context, InstanceData instData, String refPID2, List<String> listRefInst) throws Exception {
		
		boolean newlidAssigned = false;
		int nb = -1;
		if (instData.ident.length() == 0) {
			instData.ident = getSimilarInstanceRequest(context, instData.PID);
		}
		
		for (int j = 0; j < listRefInst.size() &&  newlidAssigned == false; j++) {
			String ki = listRefInst.get(j);
			InstanceData instDataInst2 = mMapInstData.get(ki);
			if (instData.LID.equals(instDataInst2.LID) == false) {
				continue;
			}
			// A candidate with the same physical id is passed over only while it has no new id of
			// its own.
			if (instDataInst2.PID.equals(instData.PID) && instDataInst2.NewLID.length() == 0) {
				continue;
			}
			nb = j;
			if (instDataInst2.ident.length() == 0) {
				instDataInst2.ident = getSimilarInstanceRequest(context, instDataInst2.PID);
			}
			if (instDataInst2.ident.equals(instData.ident)) {
				instDataInst2.NewLID = instData.NewLID;
				if (mMapDataToRepair.containsKey(refPID2) == false) {
					mMapDataToRepair.put(refPID2, new ArrayList<InstanceData> ());
				}
				if (mMapDataToRepair.get(refPID2).contains(instDataInst2) == false) {
					mMapDataToRepair.get(refPID2).add(instDataInst2);
				}
				newlidAssigned = true;
			}					
		}
		// Fallback example: candidates at indexes 2 and 5 share the old id but have idents "a" and
		// "b" while the anchor's is "c"; nb ends at 5, so index 5 receives the id. With no same-id
		// candidate, nb stays -1 and nothing changes.
		if (newlidAssigned == false) {
			if (nb >= 0) {
				String ki = listRefInst.get(nb);
				InstanceData instDataInst2 = mMapInstData.get(ki);
				instDataInst2.NewLID = instData.NewLID;
				if (mMapDataToRepair.containsKey(refPID2) == false) {
					mMapDataToRepair.put(refPID2, new ArrayList<InstanceData> ());
				}
				if (mMapDataToRepair.get(refPID2).contains(instDataInst2) == false) {
					mMapDataToRepair.get(refPID2).add(instDataInst2);
				}
			}
		}		
	}

	private String generateUuid()
	{
		// A random UUID prints as 36 characters in lowercase hex with hyphens; removing the 4
		// hyphens and uppercasing leaves 32 uppercase hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
	}

	/**
	 * Turns each queued instance with a non-empty NewLID into one SQL update on mxIdent plus a
	 * rollback line that restores its old id. It also fills the PID maps used later by
	 * updateSRs_Path. Key order follows the HashMap and is not defined.
	 */
	private void runRepairOnIdentifiedData() throws Exception
	{
		String currentID = getCurrentProcessID();	
		String SQLFileContent = "";
		String SQLFileRollbackContent = "";
		String SRLogFileContent = "";
		String SQLFileName = "SQL" + currentID + "_";
		int nbSQLFile = 1;
		int nbLinePerSQLFile = 0;
		SQLFileName += nbSQLFile;

		for (String KR : mMapDataToRepair.keySet())
		{
			for ( InstanceData instData : mMapDataToRepair.get(KR)){	
			  if (instData.NewLID != null && instData.NewLID.isEmpty() == false) {
				// The count is checked before appending, so each of files SQL<pid>_1, SQL<pid>_2
				// and so on holds exactly 1000 lines except the last. Each file has a
				// Rollback-prefixed twin with matching lines.
				if (nbLinePerSQLFile == 1000)
				{
					WriteSQL(SQLFileName, SQLFileContent);
					String RnameSQL = "Rollback" + SQLFileName;
					WriteSQL(RnameSQL, SQLFileRollbackContent);
					nbLinePerSQLFile = 0;
					SQLFileContent = "";
					SQLFileRollbackContent = "";
					nbSQLFile++;
					SQLFileName = "SQL" + currentID + "_";
					SQLFileName +=  nbSQLFile ;
				}
				SQLFileContent += "update mxIdent set mxLogicalId='" + instData.NewLID +"' where mxPhysicalId='" + instData.PID + "';" + newline;
				SQLFileRollbackContent += "update mxIdent set mxLogicalId='" + instData.LID +"' where mxPhysicalId='" + instData.PID + "';" + newline;
				// Log line format: reference PID, instance PID, old logical id and new logical id,
				// separated by "|".
				SRLogFileContent += KR + "|" + instData.PID + "|" + instData.LID + "|" + instData.NewLID + newline;
				lpid.add(instData.PID);
				llid.add(instData.LID);
				lnlid.add(instData.NewLID);
				mMapPIDtoLIDs.put(instData.PID, instData.LID) ;
				mMapPIDtoNLIDs.put(instData.PID, instData.NewLID);
				traceln("instData.PID added = "+instData.PID);
				
				mNumModObj++;
				nbLinePerSQLFile++;

			  }
			}
		}

		// Writes the last partial chunk; WriteSQL skips empty content, so no SQL file appears when
		// nothing was queued.
		WriteSQL(SQLFileName, SQLFileContent);
		String RnameSQL = "Rollback" + SQLFileName;
		WriteSQL(RnameSQL, SQLFileRollbackContent);


		String nameSRLog = "Repair_" + currentID;
		if (SRLogFileContent.length() > 0) {
		  WriteLog(nameSRLog, SRLogFileContent);
		}
	}

	public static void traceln(String iMsg)
	{
		traceln(10, iMsg);
	}

	public static void trace(String iMsg)
	{
		trace(10, iMsg);
	}

	/**
	 * iLogLevel is not consulted; output depends only on mVerbose.
	 */
	public static void traceln(int iLogLevel, String iMsg)
	{
		if (mVerbose)
		{
			System.out.println(iMsg);
		}
	}

	public static void trace(int iLogLevel, String iMsg)
	{
		if (mVerbose)
		{
			System.out.print(iMsg);
		}
	}

	/**
	 * Returns the part of the runtime name before the first "@", or the whole name if there is
	 * none. It goes into context names and output file names so that separate processes do not
	 * reuse them.
	 */
	private static String getCurrentProcessID()
	{
		String ID_jvm_pid = ManagementFactory.getRuntimeMXBean().getName();
		traceln(10, ">> Current Process ID = '" + ID_jvm_pid + "'");
		String ID_PID[] = ID_jvm_pid.split("@");
		return ID_PID[0];
	}

	
	/**
	 * The trailing separator marks the directory as already checked. mkdir creates only the last
	 * path level, so a missing parent makes it fail with an exception.
	 */
	private String getFilesDirectory() throws Exception {
		if (!mFilesDirectory.endsWith(fileSeparator)) {
			File file = new File(mFilesDirectory);
			if (file.exists()) {
				mFilesDirectory = mFilesDirectory + fileSeparator;
			} else {
				boolean res = file.mkdir();
				if (!res) {
					throw new Exception("Unable to create custo files directory '"+mFilesDirectory);
				} else {
					mFilesDirectory = mFilesDirectory + fileSeparator;
				}
			}
		}
		return mFilesDirectory;
	}

	/**
	 * For a "dir" value of "out", this becomes "out" plus separator plus "SqlFiles" plus
	 * separator, and the folder is created on the first call.
	 */
	public String getSqlFilesDirectory() throws Exception {
		if (!mSqlFilesDirectory.endsWith(fileSeparator)) {
			mSqlFilesDirectory = getFilesDirectory();
			mSqlFilesDirectory += "SqlFiles";
			File file = new File(mSqlFilesDirectory);
			if (file.exists())
				mSqlFilesDirectory = mSqlFilesDirectory + fileSeparator;
			else {
				boolean res = file.mkdir();
				if (!res) {
					throw new Exception("Unable to create SQL Files directory '"+mSqlFilesDirectory+"'");
				} else {
					mSqlFilesDirectory = mSqlFilesDirectory + fileSeparator;
				}
			}
		}
		return mSqlFilesDirectory;
	}
	
	public String getMqlFilesDirectory() throws Exception {
		if (!mMqlFilesDirectory.endsWith(fileSeparator)) {
			mMqlFilesDirectory = getFilesDirectory();
			mMqlFilesDirectory+="MqlFiles";
			File file = new File(mMqlFilesDirectory);
			if (file.exists())
				mMqlFilesDirectory = mMqlFilesDirectory + fileSeparator;
			else {
				boolean res = file.mkdir();
				if (!res) {
					throw new Exception("Unable to create MQL Files directory '"+mMqlFilesDirectory+"'");
				} else {
					mMqlFilesDirectory = mMqlFilesDirectory + fileSeparator;
				}
			}
		}
		return mMqlFilesDirectory;
	}
	/**
	 * Empty or null content writes nothing, so no empty SQL file is created.
	 */
	private void WriteSQL(String name, String Content) throws Exception
	{
		if (Content == null) Content = "";
		if (name != null && name.isEmpty() == false && Content.isEmpty() == false) {
			writeToSqlFile(name, Content);
		}
	}
	
	public String writeToSqlFile(String name, String content) throws Exception {
		  String filePath = "";
		    try {
		      filePath = getSqlFilesDirectory()+name;
		        filePath += mSqlFileExt;
		        File file = new File(filePath);

		        Charset encoding = Charset.forName("UTF-8");
		        // An existing file of the same name is overwritten. A failure is printed and
		        // rethrown.
		        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
		            osw.write(content);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		        throw e;
		    }
		    return filePath;
		}
	
	private void WriteMQL(String name, String Content) throws Exception
	{
		WriteMQL(name, Content, true);
	}
	private void WriteMQL(String name, String Content, boolean full) throws Exception
	{
		if (Content == null) Content = "";
		if (name != null && name.isEmpty() == false && Content.isEmpty() == false) {
	        writeToMqlFile(name, Content, full);
		}
	}

	/**
	 * With full set, the content is wrapped between "trigger off; verbose off;" and "trigger on;".
	 * The RunMQL driver is written with full false, so it stays unwrapped.
	 */
	public String writeToMqlFile(String name, String content, boolean full) throws Exception {
	  String filePath = "";
	    String completeContent = "";
	  if (full) {
		  completeContent = "trigger off;"+newline+"verbose off;"+newline + content + "trigger on;"+newline;
		  
	  } else {
		  completeContent = content;
	  }
	    try {
	      filePath = getMqlFilesDirectory() + name  ;
	        filePath += mMqlFileExt;
	        File file = new File(filePath);

	        Charset encoding = Charset.forName("UTF-8");
	        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
	            osw.write(completeContent);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw e;
	    }
	    return filePath;
	}
	
	/**
	 * Unlike WriteSQL, this writes the file even when the content is empty.
	 */
	private void WriteLog(String name, String Content) throws Exception
	{
		if (Content == null) Content = "";
		if (name != null && name.isEmpty() == false) {
	        writeToLogFile(name, Content);
		}
	}

	/**
	 * Log files go into the top-level directory, not into the SQL or MQL subdirectory.
	 */
	public String writeToLogFile(String name, String content) throws Exception {
	  String filePath = "";
	    try {
	      filePath = getFilesDirectory() + name  ;
	        filePath += mLogFileExt ;
	        File file = new File(filePath);

	        Charset encoding = Charset.forName("UTF-8");
	        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
	            osw.write(content);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        throw e;
	    }
	    return filePath;
	}

  /**
   * Scans every SemanticRelation path in "vplm". For each path with elements whose physical id got
   * a new logical id, it writes a "modify path" command setting those elements' logical ids, plus
   * a rollback command restoring the old ones. A RunMQL driver file then runs each chunk inside
   * its own transaction.
   */
  public void updateSRs_Path() throws Exception {
      Context clonedContext = null;
      RelationshipQueryIterator itr = null;

      try{
          String currentID = getCurrentProcessID();

          clonedContext = mainCtx.getFrameContext("RepairManager_Context_SR_" + currentID);
          // The application is set before start so that the context runs under "VPLM".
          clonedContext.setApplication("VPLM");
          clonedContext.start(false);
          PathQuery mainQuery = new PathQuery();
          mainQuery.setPathType("SemanticRelation");
          mainQuery.setVaultPattern("vplm");
            StringList pathSltbl = new StringList();
            pathSltbl.add("id");
            pathSltbl.add("element.physicalid");
            pathSltbl.add("element.type");
            traceln("Looking for SRs to update");

            PathQueryIterator itrPath = mainQuery.getIterator(clonedContext, pathSltbl, PAGE_SIZE_FOR_ITER, null);
            String MQLContent = "";
          String MQLPathSRContent = "";
          String MQLPathSRRollbackContent = "";
            int nbSRfile = 0;
            int nbLinePerSRFile = 0;
          String MQLPathSRFileName = "MQL"+currentID+"_";
          MQLPathSRFileName += nbSRfile;
            StringList elemPidlst = null;
            while (itrPath.hasNext()) {
                PathWithSelect paths = itrPath.next();
                elemPidlst = paths.getSelectDataList("element.physicalid");
                StringList elemTypelst = paths.getSelectDataList("element.type");
                String id = paths.getSelectData("id");
                traceln("id = " + id);
            boolean toModifySR = false;
            int lidIdx = 0;
            // Only even positions of the element lists are examined, and the list index itself is
            // written as the element number in the command.
            for (int i= 0; i < elemPidlst.size(); i += 2) {
              String elemPid = (String)elemPidlst.get(i);
              String elemType = (String)elemTypelst.get(i);
              
              traceln("-> pid = "+ elemPid);
              traceln("-> type = "+ elemType);
              if (mMapPIDtoLIDs.containsKey(elemPid)) {
                  if (toModifySR == false) {
                      nbSRToCorrect++;
                    nbLinePerSRFile ++;
                  MQLPathSRContent += "modify path " + id + " ";
                  MQLPathSRRollbackContent += "modify path " + id +" ";
                }
                toModifySR = true;
                String newLid = mMapPIDtoNLIDs.get(elemPid);
                String oldLid = mMapPIDtoLIDs.get(elemPid);
                MQLPathSRContent += "element "+i+" logicalid "+ newLid +" ";
                MQLPathSRRollbackContent += "element "+i+" logicalid "+ oldLid +" ";
              }
            }
          if ( toModifySR == true) {
            MQLPathSRContent +=  ";" + newline;
            MQLPathSRRollbackContent +=  ";" + newline;
            // Checked after appending, so a chunk reaching 1000 paths is flushed with that last
            // path. Chunk files are numbered from 0 (MQL<pid>_0), unlike the SQL files, which
            // start at 1.
            if (nbLinePerSRFile == 1000)
            {
              WriteMQL(MQLPathSRFileName, MQLPathSRContent);
              // Each driver line starts a transaction, runs one chunk file, commits, and outputs
              // the chunk number. Rollback files are written alongside but are not listed in the
              // driver.
              MQLContent += "start transaction;run \""+MQLPathSRFileName+".mql\";commit transaction;output "+ nbSRfile+ ";" + newline;

              String RnameMQL = "Rollback" + MQLPathSRFileName;
              WriteMQL(RnameMQL, MQLPathSRRollbackContent);
              nbLinePerSRFile = 0;
              MQLPathSRContent = "";
              MQLPathSRRollbackContent = "";
              nbSRfile++;
              MQLPathSRFileName = "MQL" + currentID + "_";
              MQLPathSRFileName +=  nbSRfile ;
            }
          }
        }
            itrPath.close();
            mainQuery.close(clonedContext);

      if (nbLinePerSRFile > 0 ) { 
          WriteMQL(MQLPathSRFileName, MQLPathSRContent); 
        MQLContent += "start transaction;run \""+MQLPathSRFileName+".mql\";commit transaction;output "+ nbSRfile+ ";" + newline;

          String RnameMQL = "Rollback" + MQLPathSRFileName;
          WriteMQL(RnameMQL, MQLPathSRRollbackContent);
        
      }
      if (nbSRToCorrect > 0) {
        String nameMQL_DB = "RunMQL"+currentID;
        MQLContent += newline;
          WriteMQL(nameMQL_DB, MQLContent, false);
      }
      } catch (Exception iExe)
      {
          if ( null != itr ) {
               itr.close() ; 
          }

          if (clonedContext != null)
          {
              try
              {
                  clonedContext.abort();
              }
              catch (Exception ex)
              {

              }
          }
          iExe.printStackTrace();
          throw new Exception("RepairManager: Execution failed."+iExe);
      }
      finally
      {
          if ( null != itr ) {
               itr.close() ; }
          if (clonedContext != null)
          {
              try
              {
                  clonedContext.abort();
                  clonedContext.shutdown();
              }
              catch (Exception iExe)
              {
                  iExe.printStackTrace();
              }
          }
      }

      

  }

	/**
	 * Each line must hold at least five "|"-separated tokens: reference PID, instance PID, old
	 * logical id, a fourth field, and new logical id. StringTokenizer merges adjacent separators,
	 * so "a||b" gives only two tokens. A short or blank line throws NoSuchElementException after
	 * the file is closed.
	 */
	public void analyseRepairFile(String filePath) throws Exception
	{
		BufferedReader file = new BufferedReader(new FileReader(filePath));
		String ligne, father = "", leaf = "", LID = "", verViewId = "";
		InstanceData instData = null;

		try {
			while ((ligne = file.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(ligne, "|");
				father = st.nextToken();
				leaf = st.nextToken();
				LID = st.nextToken();
				verViewId = st.nextToken();
				String NLID = st.nextToken();

				if (mMapDataToRepair.containsKey(father) == false)
				{
					mMapDataToRepair.put(father, new ArrayList<InstanceData>());
					traceln("father added = "+father);

				}
				instData = new InstanceData();
				instData.PID = leaf;
				instData.LID = LID;
				instData.NewLID = NLID;
				mMapDataToRepair.get(father).add(instData);
			}
		}
		finally {
			file.close();
		}
	}
}
