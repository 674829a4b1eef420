package it.norsatix.mobile.bongard.classes;

/**
 * One document class of the saved documents: its id and its dictionary description. The count of
 * its documents, which selectAllFamily also reads, is not kept: nothing asks for it.
 */
public class ObjFamily {

	private int FamId=0;
	private String FamDescr="";

	public ObjFamily(int famId,String famDescr,int count)
	{
		FamId = famId;
		FamDescr = famDescr;
	}

	public int getFamId() {
		return FamId;
	}

	public String getFamDescr() {
		return FamDescr;
	}
}
