/*
 * Mutable holder of two public string fields, both starting as empty strings.
 */
package com.lanvebex.RepairTool;

public class ReferenceData
{
   public String  PID;
   public String  VID;
   
   // Constructor
   public ReferenceData()
   {
	   PID = "";
	   VID = "";
   }
}
