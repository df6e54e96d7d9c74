/*
 * Holds a type name and physical id fixed at construction plus logical and major ids that stay
 * assignable. The constructor stores all four strings unchanged, and getPid is the only accessor.
 */
package com.lanvebex.IdentifyTool;

public class PLMID
{
    protected final String                                              pid  ;
    protected          String                                              lid  ;
    protected          String                                              mid  ;
    protected final String                                              typename ;

    public static final int                                             PID_SIZE = 32 ;
    /**
     * Select names for the physical, logical and major ids.
     */
    public static final String MX_PID_SELECTABLE = "physicalid";
    public static final String MX_LID_SELECTABLE = "logicalid";
    public static final String MX_MID_SELECTABLE = "majorid";

    public PLMID (String typename, String pid, String lid, String mid)
    {
    	this.typename = typename;
        this.pid    = pid    ;
        this.lid = lid;
        this.mid = mid;
        
    }
    
    public String getPid ()
    {
        return pid ;
    }

}
