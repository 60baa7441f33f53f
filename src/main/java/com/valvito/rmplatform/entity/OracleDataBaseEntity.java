/*
 * Mutable holder for five string values (SPID, SID, SERIAL, OracleServer, OuserName), each with a
 * plain getter and setter and no checks; every field starts as null until its setter is called.
 */
package com.valvito.rmplatform.entity;

public class OracleDataBaseEntity {
    private String SPID;
    private String SID;
    private String SERIAL;
    private String OracleServer;
    private String OuserName;

    public String getSPID() {
        return SPID;
    }
    public void setSPID(String sPID) {
        this.SPID = sPID;
    }
    public String getSID() {
        return SID;
    }
    public void setSID(String sID) {
        this.SID = sID;
    }
    public String getSERIAL() {
        return SERIAL;
    }
    public void setSERIAL(String sERIAL) {
        this.SERIAL = sERIAL;
    }
    public String getOracleServer() {
        return OracleServer;
    }
    public void setOracleServer(String oracleServer) {
        // This works without this. because the parameter name differs from the field only in the
        // case of its first letter.
        OracleServer = oracleServer;
    }
    public String getOuserName() {
        return OuserName;
    }
    public void setOuserName(String ouserName) {
        OuserName = ouserName;
    }

}
