/*
 * Mutable holder of four public string fields, which the constructor sets to empty strings rather
 * than null.
 */
package com.lanvebex.RepairTool;

public class InstanceData
{
   public String  PID;
   public String  LID;
   public String  ident;
   public String  NewLID;

   // Constructor
   public InstanceData()
   {
	   PID = "";
	   LID = "";
	   ident = "";
          NewLID = "";
   }
}
