package it.norsatix.mobile.bongard.classes;

/**
 * One document class of the saved documents: its id, its dictionary description and how many
 * documents it holds.
 */
public class ObjFamily {

	private int FamId=0;
	private String FamDescr="";
	private int Count=0;

	public ObjFamily(int famId,String famDescr,int count)
	{
		FamId = famId;
		FamDescr = famDescr;
		Count = count;
	}

	public int getFamId() {
		return FamId;
	}

	public String getFamDescr() {
		return FamDescr;
	}
}
