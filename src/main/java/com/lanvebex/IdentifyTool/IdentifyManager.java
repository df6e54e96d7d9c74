/*
 * Finds objects of one mapping type whose source identifier carries fixed marker bytes at its end
 * and at offsets 47 to 50. It decodes the first target identifier of each from hex into a PLMID
 * and logs every instance relationship whose physical id matches it. runIdentify checks the
 * arguments, prepares the output directory, calls IdentifyLinks and writes logFileContent, which
 * logInstance fills. IdentifyLinks needs the read transaction opened by startReadTransaction and
 * keeps two parallel lists, so a PLMID and its source extract share an index. The static read
 * helpers walk a byte array by offset and return zero or empty values when a read would pass its
 * end.
 */
package com.lanvebex.IdentifyTool;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class IdentifyManager {
	
	/**
	 * Frame context derived from the caller's context in the constructor; it is null when that
	 * failed, and then runIdentify does nothing.
	 */
	Context mContext = null;
	Map<String, String> mMapArguments = null;
	int mNumModObj = 0;
	int mNumModPath = 0;
	String mFilesDirectory = "";
	String mMqlDirectory = "";
	String mMqlFileExt = ".mql";
	String mLogFileExt = ".log";
	boolean mCommitMode = false;
	boolean mVerbose = false;
	String newline = System.getProperty("line.separator");
	String fileSeparator = System.getProperty("file.separator");
	/**
	 * Gets one line per matching instance from logInstance; it is written to the log file only if
	 * it is non-empty when the run ends.
	 */
	String  logFileContent = "" ;

	private final static String mWarning = "<<WARNING!!!>> ";
	private final static String mError = ">>ERROR<< ";
	protected static final short PAGE_SIZE_FOR_ITER = 6000;

	/**
	 * A MatrixException here is printed and leaves mContext null instead of propagating, so the
	 * caller only sees runIdentify return without doing anything.
	 */
	public IdentifyManager (Context context, Map<String, String> arguments) {
		try {
			mContext = context.getFrameContext ("IdentifyManager_Context_" +  getCurrentProcessID() );
	        mContext.setApplication ("VPLM");
		} catch (MatrixException e) {
			e.printStackTrace();
			mContext = null;
		}
		mMapArguments = arguments;
	}

	/**
	 * Needs the 'dir' argument and treats any 'verbose' entry as on. Any failure aborts the
	 * context and is rethrown wrapped in a new Exception, and the frame context is shut down in
	 * every case.
	 */
	public void runIdentify () throws Exception
	{
		if (mContext != null)
		{
			try {
				Map<String, String> m = mMapArguments;
				String strDirectory = m.get("dir");
				if (strDirectory == null || strDirectory.isEmpty()) {
					throw new Exception("A files directory must be used with '-dir' option");
				}
				if (m.get("verbose") != null) {
					mVerbose = true;
					trace("-> verbose mode is enabled !");
				}

				if (strDirectory != null && !strDirectory.isEmpty()) {
					mFilesDirectory = strDirectory;
				}

				// getFilesDirectory creates the directory if needed before anything is queried, so
				// an unusable directory fails the run early.
				trace("-> " + getFilesDirectory() + " will be used !");
				trace("-> Running Request on Mapping  !");
				IdentifyLinks(mContext);
				// For process 4242 this gives Identify_4242.log in the files directory;
				// getCurrentProcessID also prints a trace line.
				String strBaseLogName = "Identify_" + getCurrentProcessID();
				if (logFileContent.length() > 0) {
					// Write logs only if needed
					WriteLog(strBaseLogName, logFileContent);
				}
			} catch (Exception exc) {
				if (mContext != null) {
					try {
						mContext.abort();
					} catch (Exception exc2) {}
				}
				exc.printStackTrace();
				throw new Exception("IdentifyManager: Execution failed." + exc);
			} finally {
				if (mContext != null) {
					try {
						mContext.shutdown();
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Rows are kept only when the decoded source has more than 50 bytes, both marker checks pass,
	 * a target identifier exists and decoding it gives a non-null PLMID. The iterator and query
	 * are closed and the context resumed in finally, even when decoding or logging fails.
	 */
	private void IdentifyLinks(Context context) throws Exception
    {
		QueryIterator itr = null;
		Query busObjQuery = null;
		BusinessObjectWithSelect  busObj = null;
		
		// plmids[i] comes from the target identifier of the same object whose source extract is
		// targets[i].
		ArrayList<PLMID> plmids = new ArrayList<PLMID>();
		ArrayList<String> targets = new ArrayList<String>();
		try
		{			
			if (true == getVerboseMode()) {System.out.println("Starting query ");}															            	
			busObjQuery = new Query();  
			busObjQuery.open(context);

			String busObjType = "CATMpgReference";

			busObjQuery.setExpandType(true);
			busObjQuery.setVaultPattern("vplm");
			busObjQuery.setBusinessObjectType(busObjType);

			if (true == getVerboseMode()) {System.out.println("Adding attr to select ");}
	         
			StringList busSelects = new StringList();
	        busSelects.add( "id" );
	        busSelects.add( "physicalid" );
	        busSelects.add("attribute[CATMpgReference.V_SourceIdentifier]");
	        busSelects.add("attribute[CATMpgReference.V_TargetIdentifier]");

			
	        if (true == getVerboseMode()) {System.out.println("Starting read transaction ");}

			startReadTransaction(context);
			
	        // Second attempt if the transaction is still inactive; if start(false) also fails, a
	        // MatrixException with a resource warning is thrown, and the outer catch rethrows it
	        // as a plain Exception.
	        if (!context.isTransactionActive())
	        {
	        	context.start(false);
	        
	        	if (!context.isTransactionActive())
	        	{
					// Free matrix context resources
					if ((null != context) || (context.isConnected()))
					{
						context.closeContext();
					}
					context = null;
	
					MatrixException excep = new MatrixException();
					excep.addMessage("**************************************************************************\n");
					excep.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
					excep.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
					excep.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
					excep.addMessage("**************************************************************************\n");
					excep.printStackTrace();
					throw excep;
	        	}
	        }
	        
	        
	        if (true == getVerboseMode()) {System.out.println("Getting iterator ");}
			itr = busObjQuery.getIterator(context, busSelects, PAGE_SIZE_FOR_ITER);
			
			int i=0;
		    while ( itr.hasNext()  )
			{
		    	if (true == getVerboseMode()) {System.out.println("in loop ...  nbObjects = " + (++i));}
					 
		    	busObj = itr.next();
				
		    	// get values on business object
				String id = busObj.getSelectData("id");
				String pid = busObj.getSelectData("physicalid");
				String sourceId = busObj.getSelectData("attribute[CATMpgReference.V_SourceIdentifier]");
				StringList targetsId = busObj.getSelectDataList("attribute[CATMpgReference.V_TargetIdentifier]");
				
				if (true == getVerboseMode()) {System.out.println("in loop ...  id="+id);}
				if (true == getVerboseMode()) {System.out.println("in loop ...  SourceID="+sourceId);}
				// BigInteger decoding drops leading zero bytes and adds a 0x00 sign byte when the
				// first byte is 0x80 or more, which shifts the fixed offsets below; an empty value
				// gives null and the object is skipped.
				byte[] bSource = StringToSeq(sourceId);


	 			boolean idtestvpm1 = false;
	 			boolean idtestext = false;

	 			if(bSource != null && bSource.length >= 4 )
	 			{
	 			    // Compares the last four bytes with fixed values; the second test needs more
	 			    // than 50 bytes so that index 50 exists.
	 			    idtestvpm1 = bSource[bSource.length - 4] == 86 && bSource[bSource.length - 3] == 80 && bSource[bSource.length - 2] == 77 && bSource[bSource.length - 1] == 49;
	 			    idtestext = bSource.length > 50 && bSource[47] == 36 && bSource[48] == 69 && bSource[49] == 88 && bSource[50] == 84;
	 			    if(idtestvpm1 && idtestext)
	 			    {
	 			        // Takes 58 bytes from offset 7 as ASCII; this becomes the last field of
	 			        // each log line.
	 			        String vpmId = new String(bSource, 7, 58, "ASCII");
	 			    	if (true == getVerboseMode()) {System.out.println("VPM1 Object found");}
	 			    	if (true == getVerboseMode()) {System.out.println("id:"+id);}
	 			    	if (true == getVerboseMode()) {System.out.println("physicalid:"+pid);}
	 			    	if (true == getVerboseMode()) {System.out.println("source id:"+sourceId);}
	 			    	int nbTargets = targetsId != null ? targetsId.size() : 0;
	 			    	if (true == getVerboseMode()) {System.out.println("nb TargetId:"+nbTargets);}
	 			    	// Only the first target identifier is used; objects without one, or whose
	 			    	// target decodes to no item, are skipped.
	 			    	if(nbTargets >= 1)
	 			        {
	 			            String targetId = (String)targetsId.get(0);
	 			        	if (true == getVerboseMode()) {System.out.println("target id:"+targetId);}
	 			            // The first six characters are dropped before hex decoding; a shorter
	 			            // value throws StringIndexOutOfBoundsException and ends the run.
	 			            PLMID plmid1 = fromShortIDToPLMID(targetId.substring(6));
	 			            if (plmid1 != null)
	 			            {
	 			                plmids.add(plmid1);
	 			                targets.add(vpmId);
	 			            	if (true == getVerboseMode()) {System.out.println("Object added");}
	 			            }
	 			        }
	 			    }
	 			}
			}
		    

			// Nulled so that the finally block does not close it a second time.
			if (null != itr) {itr.close(); itr = null;}

			if (true == getVerboseMode()) {System.out.println("QUERY ON PLMID  = " +  plmids.size());}
	 		try
	 		{
	 			for(int index = 0; index < plmids.size(); index++)
	 			{
	 		        if (true == getVerboseMode()) {System.out.println("Business Object found for i = " + index);}
	
	 				PLMID plmid = plmids.get(index);
	 				String verViewId = targets.get(index);

	 			    logInstance(context,plmid, verViewId);
	 	        }
	 		}
	 		catch(ClassCastException exception)
	 		{
	 			// The RuntimeException is still caught by runIdentify, since it is an Exception.
	 			exception.printStackTrace(System.err);
	 			throw new RuntimeException("This service cannot be used for instance");
	 		}	 
	    } catch (MatrixException exc) {
	    	exc.printStackTrace(System.err);
			throw new Exception(exc.getMessage()); 
	    }  finally {
			// cleaning code (release cursor, close query and resume context)
			if (null != itr) {itr.close(); itr = null;}
			try {
				// A failure while closing or resuming replaces any exception already propagating.
				busObjQuery.close(context); busObjQuery = null;
				if (null != context)	
				{					
					 context.resume();
				}
			}
			catch (MatrixException exc) {
				exc.printStackTrace(System.err);
				throw new Exception(exc.getMessage()); 
			}
		}
    }   
	
	
	/**
	 * Acts on getTransactionType: 3 throws, 0 calls start(false), 1 is left unchanged, and any
	 * other value is resumed and then started. The final isTransactionActive check turns a still
	 * inactive context into an Exception, and a MatrixException from these calls is rethrown the
	 * same way.
	 */
	public  void startReadTransaction(final Context pContext) throws Exception
	{
			try {
			    if (3 == pContext.getTransactionType()) {
					throw new Exception("transaction aborting");
				}

			    if (0 == pContext.getTransactionType())
			    {
			        pContext.start(false);
			    }
			    else 
				{
					if (1 != pContext.getTransactionType())
					   {
						    pContext.resume();
						    pContext.start(false);
					   }
				}

			    // Last check
			    if (!pContext.isTransactionActive())
			    {
				    throw new Exception("startReadTransaction TRANSACTION NOT ACTIVE !!!!!!!!!");
			    }

			} catch (MatrixException exc) {
				exc.printStackTrace(System.err);
				throw new Exception(exc.getMessage()); 
			}
		}
	
	
	/**
	 * Parses a 12-byte header (endian marker, version marker, 4-byte length, version, then a count
	 * read by readULong with the cursor moved five bytes), followed by nbItems records. Each
	 * record replaces LValue, so the last record wins and a count of 0 returns null. ShortID must
	 * be non-empty hex, because a null array fails on the first read.
	 */
	private  PLMID fromShortIDToPLMID(String ShortID) {

			PLMID LValue = null;
	        byte bLenId[] = StringToSeq(ShortID);
	 
	        if (true == getVerboseMode()) {System.out.println("LENGTH ID = " + bLenId.length);}
	        
	        int index = 0;
	        int position = 0;
	        char mEndianMarker = readChar(index, bLenId);
	        index += 1;
	        char mVersionMarker = readChar(index, bLenId);
	        index += 1;
	        int mLength = readInt(index, bLenId);
	        index += 4;
	        
	        char version = readChar(index, bLenId);
	        index += 1;
	        int nbItems = readULong(index, bLenId);
	        index += 5;
	 
	        if (true == getVerboseMode())
	        {
		        System.out.println(" EndianMarker  = " + (int)mEndianMarker );
		        System.out.println(" VersionMarker = " + (int)mVersionMarker );
		        System.out.println(" Length        = " + mLength );
	
		        System.out.println(" Version = " + Integer.toHexString(version) );
		        System.out.println(" nbItems = " + nbItems );
	        }
	
	        for (int i = 0; i < nbItems; i++)
	        {
		        if (true == getVerboseMode()) {System.out.println( " ======= ITEM " + (i + 1) + "===========");}
		    
		        position = index;
		        // A 4-byte little-endian length is followed by that many bytes; the cursor moves
		        // by the length even when readString returns empty.
		        int mLengthRepository = readInt(position, bLenId);
		        position += 4;
		        
		        if (true == getVerboseMode()) {System.out.println(" LengthRepo    = " + mLengthRepository );}
	
		        String mRepositoryName = readString(position, mLengthRepository, bLenId);
		        index = position + mLengthRepository;
		        position = index;
	
		        // Depth uses readULong's flag-byte format and advances the cursor by one byte; a
		        // depth of 4 adds one classification byte after the name.
		        int mDepth = readULong(position, bLenId);
		        index += 1;
		        
		        position = index;
		        // Starting at index 12, a repository length of 3 puts the name at 16..18 and the
		        // depth at 19, so this length is read from 20..23.
		        int mLengthCustomer = readInt(position, bLenId);
		        index += 4;
	
		        if (true == getVerboseMode()) {System.out.println(" LengthCusto    = " + mLengthCustomer );}
	
		        String mCustomer = readString(index,mLengthCustomer, bLenId);
		        index += mLengthCustomer;
		        
		        int mLengthCustoDomain = readInt(index, bLenId);
		        index += 4;
	
		        if (true == getVerboseMode()) {System.out.println(" LengthDomain    = " + mLengthCustoDomain );}
	
		        String mCustoDomain = readString(index, mLengthCustoDomain, bLenId);
		        index += mLengthCustoDomain;
		        
		        int mLengthObjectName = readInt(index, bLenId);
		        index += 4;
	
		        if (true == getVerboseMode()) {System.out.println(" LengthName    = " + mLengthObjectName );}
		
		        String mObjectName = readString(index, mLengthObjectName, bLenId);
		        index += mLengthObjectName;
		        
		        if (mDepth == 4) {
		        	char mClassification = readChar(index, bLenId);
		   	        if (true == getVerboseMode()) {System.out.println("fromTargetIDToPhysical Classification =" + mClassification );}
			    	index += 1;
		        }
	
		        // Each id is a format byte plus 16 bytes, and the cursor skips the 16 bytes even
		        // when readCATPLMID_Any returns empty.
		        char mFormatPID  = readChar(index, bLenId); 
		        index += 1;
		        String mPhysicalID  = readCATPLMID_Any(mFormatPID, index,bLenId);
		        index += 16;

		        char mFormatLID  = readChar(index, bLenId); 
		        index += 1;
		        String mLogicalID  = readCATPLMID_Any(mFormatLID, index,bLenId); 
		        index += 16;
	
		        if (true == getVerboseMode())
		        {
			        System.out.println( " Index =  " + index);
			        System.out.println( " Repo    = " + mRepositoryName);
			        System.out.println( " depth   = " + mDepth);
			        System.out.println( " Custo   = " + mCustomer);
			        System.out.println( " Domain  = " + mCustoDomain);
			        System.out.println( " Name    = " + mObjectName);
	
			        System.out.println( " FormatPID     = " + (int)mFormatPID);
			        System.out.println( " PID     = " + mPhysicalID);  
			        System.out.println( " FormatLID     = " + (int)mFormatLID);
			        System.out.println( " LID     = " + mLogicalID);
		        } 
		        
		        // An empty logical id, which comes from a format other than 1, falls back to the
		        // physical id.
		        if (mLogicalID.length() == 0) {
			        	mLogicalID = mPhysicalID;
			    }

		        String mType = "VPLMtyp/" + mObjectName;
		        // The physical id is passed as both pid and mid; only pid is read later, in
		        // logInstance's where clause.
		        LValue  = new PLMID(mType, mPhysicalID, mLogicalID, mPhysicalID);
		        }
	        return LValue;
	}

	/**
	 * Only version 0x01 copies 16 bytes and renders them as 32 uppercase hex characters; any other
	 * version returns an empty string without reading the array.
	 */
	private static String readCATPLMID_Any(final char iIdentifierVersion, int iBuffPosition, final byte[] binaryArray)
	    {
	        String LValue = "";
	        switch (iIdentifierVersion) {
	            case 0x01:
	                int iLengthOfPID = 16;
	                int jDx = 0;
	                byte bPID[] =  new byte[iLengthOfPID];
	                for (int i=iBuffPosition; i<(iBuffPosition+iLengthOfPID); i++)
	                {
	                	bPID[jDx]=binaryArray[i];
		         	    jDx++;
	                } 
	                LValue = seqToString(bPID).toUpperCase();
	                break;
	        }

	        return LValue;
	  }
	 
	/**
	 * Parses the whole string as one hex number, so "00ff" gives {0x00, 0xff} and "0001" gives
	 * {0x01}; null or empty input returns null.
	 */
	private static byte[] StringToSeq (String iString)
	   {
	        if ((iString != null) && (iString.length() != 0))
	        {
	            return new BigInteger(iString, 16).toByteArray();
	        }
	        return null;
	   }
	
	/**
	 * Returns an empty string instead of throwing when iLen bytes from iPosition would pass the
	 * end; otherwise it maps each byte to one ISO-8859-1 character.
	 */
	private static String readString(int iPosition, int iLen, byte[] binaryArray)
	    {
				String LValue = "";
		        if (binaryArray.length >= (iPosition + iLen))
		        {
		            LValue = arr2String(binaryArray, iPosition, iLen);
		        }
		        return LValue;
	  }
	 
	/**
	 * Returns 0 past the end; the cast sign-extends, so byte 0x80 becomes char 0xFF80, not 0x80.
	 */
	private static char readChar(int iPosition, byte[] binaryArray)
	    {
				char LValue = 0;
		        if (binaryArray.length > iPosition)
		        {
		            LValue = (char)binaryArray[iPosition];
		        }
		        return LValue;
	   }
	
	private static int readInt(int iPosition, byte[] binaryArray)
	    {
	        int LValue = 0;
	        if (binaryArray.length >= (iPosition + 4))
	        {
	            LValue = arr2int(binaryArray, iPosition) ;
	        }
	        return LValue;
	   }

	/**
	 * Needs five bytes available even for the one-byte form, else it returns 0. With bit 0x80 set
	 * the value is the low seven bits, so 0x85 gives 5; otherwise bits 0x08, 0x10, 0x20 and 0x40
	 * each place the next byte at little-endian position 0 to 3, so flag 0x18 followed by 0x02,
	 * 0x01 gives 0x0102 = 258.
	 */
	private static int readULong(int iPosition, byte[] binaryArray)
	    {
	        int LValue = 0;
	        if (binaryArray.length >= (iPosition + 5))
	        {
		        byte bVal = binaryArray[iPosition];
		        byte bValUlong[] =  new byte[4];
		        bValUlong[3]=0;
		        bValUlong[2]=0;
		        bValUlong[1]=0;
		        bValUlong[0]=0;
		        if((bVal &	0x80) != 0) {
		        	bValUlong[0]=(byte)(bVal &	0x7F);   
		        }
		        else {
		        	if((bVal &	0x08) != 0) {bValUlong[0]= binaryArray[iPosition+1];}
		        	if((bVal &	0x10) != 0) {bValUlong[1]= binaryArray[iPosition+2];}
		        	if((bVal &	0x20) != 0) {bValUlong[2]= binaryArray[iPosition+3];}
		        	if((bVal &	0x40) != 0) {bValUlong[3]= binaryArray[iPosition+4];}		        	
		        }
	            LValue = arr2int(bValUlong, 0) ;
	        }
	        return LValue;
	   }
	 

	/**
	 * Little-endian, each byte masked to 0..255: bytes 01 02 00 00 give 513, and a last byte of
	 * 0x80 or more makes the int negative.
	 */
	private static int arr2int(byte arr[], int iBuffPosition)
	   {
			    int iLengthOfInt = 4;
			    int jDx = 0;
			    long lTempLocal = 0;
			    byte bInt[] =  new byte[iLengthOfInt];
			    for (int i=iBuffPosition; i<(iBuffPosition+iLengthOfInt); i++)
			    {
			     	 bInt[jDx]=arr[i];
			    	 jDx++;
			    } 
			    int iShifBy = 0;
			    for(int i=0; i<32; i+=8)
			    {
			    	lTempLocal |= ((long)(bInt[iShifBy++] & 0xff)) << i;
			    }
			    return (int)lTempLocal;
	   }
	
	private static String arr2String(byte arPtr[], int iBuffPosition,  int iLen)
	   {

			    int jDx = 0;
			    byte bStr[] =  new byte[iLen];
			    for (int i=iBuffPosition; i<(iBuffPosition+iLen); i++)
			    {
			     	 bStr[jDx]=arPtr[i];
			    	 jDx++;
			    } 
			    
	            String str = null;
	            try {
	                str = new String(bStr, "8859_1");
	            }
	            catch (Throwable runtimeexception) {
			    	runtimeexception.printStackTrace();
				}

	            return str;
	   }
	
	/**
	 * Adding 256 gives a non-negative byte three hex digits, whose leading 1 is dropped (5 gives
	 * 105, kept as 05), and a negative byte exactly two (-1 gives ff), so every byte yields two
	 * lowercase digits.
	 */
	public static String seqToString(byte m_str[])
	    {

			 StringBuffer strBuffer = new StringBuffer();
		        int count = 0;
		        while (count  < m_str.length)
		        {
		            String val =  Integer.toHexString(m_str[count] + 256);

		            if (val.length() == 1) {
		                val = '0' + val;
		            }

		            if (val.length() == 3) {
		                strBuffer.append(val.substring(1, 3));
		            }
		            else {
		                strBuffer.append(val);
		            }
		            count++;
		        }
		        return strBuffer.toString();
	    }
	
	/**
	 * Both trace paths ignore the level; trace prints without a line break, so consecutive trace
	 * calls share a line.
	 */
	public static void traceln(String iLogText )
	{
		traceln( 10, iLogText );
	}
	
	public static void trace(String iLogText )
	{
		trace( 10, iLogText );
	}
	public static void traceln(int iLogLevel, String iLogText)
	   {
				System.out.println(iLogText);
	   }
	
	public static void trace(int iLogLevel, String iLogText )
	   {
			    System.out.print(iLogText);
	   }
	
	
	 /**
	  * Keeps the part of the runtime MXBean name before '@', which is the process ID on common
	  * JVMs.
	  */
	 private static String  getCurrentProcessID() {
		    String jvm_name = ManagementFactory.getRuntimeMXBean().getName();
		    traceln( 10,">> Current Process ID = '" + jvm_name + "'");
		    return jvm_name.split("@")[0];
	 }

	 /**
	  * The directory is checked only while the path lacks a trailing separator. mkdir creates one
	  * level, not parents, and the separator is then appended, so later calls return the stored
	  * path at once.
	  */
	 private  String getFilesDirectory() throws Exception {
	    	// Create custon directory, if it does not already exist
	    	if (!mFilesDirectory.endsWith(fileSeparator))
	    	{
	    		File custoDir = new File(mFilesDirectory);
	    		if ((custoDir).exists())
	    		{
	    			mFilesDirectory = mFilesDirectory + fileSeparator;
	    		}
	    		else if ((custoDir).mkdir())
	    		{
	    			mFilesDirectory = mFilesDirectory + fileSeparator;
	    		}
	    		else
	    		{
	    			throw new Exception("Unable to create custo files directory '" + mFilesDirectory);
	    		}
	    	}
	    	return mFilesDirectory;
		}

		private  boolean getVerboseMode() {
				return mVerbose;
		}
	    
		/**
		 * Appends one line per relationship of the queried type whose physicalid equals the
		 * PLMID's pid: from.physicalid, physicalid, logicalid and verViewId, separated by '|'. Any
		 * failure is rethrown as a MatrixException.
		 */
		private  void logInstance(Context context, PLMID plmid, String verViewId) throws MatrixException
		{
			String whereClause = "physicalid  ==  " + "'" + plmid.getPid() + "'";

			RelationshipQueryIterator InstanceIter = null;
		    try
		    {
		        RelationshipQuery query = new RelationshipQuery();
		        query.setRelationshipType("LPAbstractInstance");
		        query.setVaultPattern("vplm");

		        StringList objSelects = new StringList();
		        objSelects.addElement("physicalid");
		        objSelects.addElement("logicalid");
		        objSelects.addElement("from.physicalid");
		        query.setWhereExpression(whereClause);
		        // Uses mContext, which is the same frame context that IdentifyLinks passes in as
		        // context.
		        InstanceIter = query.getIterator( mContext, objSelects, PAGE_SIZE_FOR_ITER);

		        while(InstanceIter.hasNext())
		        {
		        	RelationshipWithSelect inst = InstanceIter.next();
		        	String pidOfInstance = inst.getSelectData("physicalid");
		        	String lidOfInstance = inst.getSelectData("logicalid");
		        	String pidOfRepInst = inst.getSelectData("from.physicalid");
		        	logFileContent += pidOfRepInst+"|"+pidOfInstance+"|"+lidOfInstance+"|"+verViewId+newline;
		        }
		    }
      		catch(Exception exception)
		    {
       			if (null != InstanceIter) {InstanceIter.close(); } 
		        exception.printStackTrace();
		        throw new MatrixException("logInstance : Execution failed." + exception);
		    }
      		finally 
      		{
          		if (null != InstanceIter) {InstanceIter.close(); } 
      		}
		}  
	 
	 
	 
	 
	 /**
	  * A null log becomes empty text, and a null or empty name writes nothing.
	  */
	 private void WriteLog(String filename, String logs) throws Exception {
	        
			if (logs == null) {
				logs = "";
			}
			if (filename != null && filename.isEmpty() == false) {
				writeToLogFile(filename, logs);
			}
		}
	 /**
	  * Writes UTF-8 and replaces any existing file. Errors are printed and rethrown.
	  */
	 public String writeToLogFile(String pFileName, String textToWrite) throws Exception {
		 
		 String filename = "";
			Charset encoding = null;
			 
		 try {
			 // Returns the full path: the files directory, then the name, then .log.
			 filename = getFilesDirectory() + pFileName;
			 filename = filename + mLogFileExt;
			 File log = new File(filename);
				 
			encoding = Charset.forName("UTF-8");
				FileOutputStream out = new FileOutputStream(log);
				// closes the stream even if the writer cannot be created
				Closeable toClose = out;
				try {
					OutputStreamWriter writer = new OutputStreamWriter(out, encoding);
					// Closing the writer flushes its text and also closes out; before this line
					// only out would be closed.
					toClose = writer;
					writer.write(textToWrite);
				}
				finally {
					toClose.close();
				}
		 }
		 catch (Exception e) {
				e.printStackTrace();
				throw e;
		 }
		 return filename;
	 }
}
